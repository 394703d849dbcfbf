/*
 * Runs the app's launch path end to end under Robolectric and prints what happens. It starts the
 * launcher activity, lets the splash delay pass and opens the activity the splash started. It then
 * stops that activity, publishes notices on the test server and fires the alarm that the stop
 * scheduled. Finally it runs the service the alarm leads to and waits for the notification.
 */
package com.welneren.kota;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.welneren.kota.common.CheckNewContentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import wtp.WithWTPServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, under Robolectric, its host here, against the WTP server
 * stand-in, and prints what it did; it asserts nothing. Run it with -Dtest=KotaStart; -Dnotices
 * gives how many notices are published after the user leaves (2 unless given).
 */
@RunWith(RobolectricTestRunner.class)
public class KotaStart extends WithWTPServer {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ActivityController<?> splash = start(application.getPackageManager().getLaunchIntentForPackage("com.welneren.kota"));
        // 2.5 seconds of main-looper time covers the splash delay; SplashActivityTest checks the
        // same figure.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        ActivityController<?> main = start(shadowOf(splash.get()).getNextStartedActivity());
        splash.pause().stop().destroy();
        WebView webView = main.get().findViewById(R.id.webView);
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());

        // Stopping the main screen schedules the background-check alarm, and the notices published
        // after it are what that check will find.
        main.pause().stop();
        // Integer.getInteger reads -Dnotices; when it is absent, notices 1 and 2 are published.
        for (int notice = 1; notice <= Integer.getInteger("notices", 2); notice++) {
            server.publish(APP_KEY, "https://mobile.appcast.example/notice/" + notice, "Notice " + notice);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm sends the broadcast, and idling the main looper delivers it. The
        // service it starts is only recorded, so the next started intent is built into the service
        // and given one start command.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(CheckNewContentService.class, shadowOf(application).getNextStartedService())
                .create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The check finishes outside this thread, so this polls up to 350 times 100 ms (35
        // seconds) for notification id 1 before printing none.
        for (int wait = 0; wait < 350 && shadowOf(notifications).getNotification(1) == null; wait++) {
            Thread.sleep(100);
        }
        Notification notification = shadowOf(notifications).getNotification(1);
        System.out.println("Notification: " + (notification == null ? "none"
                : notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT)));
    }

    private ActivityController<?> start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so whichever activity the intent names gets
        // built. setup takes it through create, start and resume.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started: " + activity.getSimpleName());
        return Robolectric.buildActivity(activity, intent).setup();
    }
}
