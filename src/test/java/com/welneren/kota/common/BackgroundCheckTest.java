/*
 * Tests the background check. Stopping the first screen schedules a repeating alarm aimed at
 * AlarmReceiver, and starting the screen again cancels it. The alarm broadcast leads, through
 * CheckNewContentService, to one notification that counts the new notices and opens MainActivity.
 */
package com.welneren.kota.common;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welneren.kota.main.MainActivity;
import com.welneren.kota.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import wtp.WithWTPServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest extends WithWTPServer {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void stoppedScreenSchedulesTheCheckAndStartedScreenCancelsIt() {
        // setup runs create, start and resume, so a started screen has no alarm yet.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        controller.pause().stop();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // 3 * 60 * 1000 = 180000 ms, a check every three minutes on the elapsed-time clock, which
        // does not wake a sleeping device.
        assertEquals(3 * 60 * 1000, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        controller.start();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmBroadcastPostsTheNewNoticesNotification() throws InterruptedException {
        // WithWTPServer makes a new server for each test, so both notices are new to this install.
        server.publish(APP_KEY, "https://mobile.appcast.example/1", "First");
        server.publish(APP_KEY, "https://mobile.appcast.example/2", "Second");

        application.sendBroadcast(new Intent(application, AlarmReceiver.class));
        // Idling delivers the broadcast to AlarmReceiver; the service start it makes is recorded
        // rather than run.
        shadowOf(Looper.getMainLooper()).idle();
        // The service that AlarmReceiver started runs the check on its own worker, as on the device.
        Intent started = shadowOf(application).getNextStartedService();
        Robolectric.buildService(CheckNewContentService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits up to 100 x 50 ms = 5 s for notification id 1. If none appears, the next line
        // fails with NullPointerException rather than an assertion message.
        for (int wait = 0; wait < 100 && notifications.getNotification(1) == null; wait++) {
            Thread.sleep(50);
        }
        Notification notification = notifications.getNotification(1);
        assertEquals("Notices", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 new Notices", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent can carry a back stack of intents; the last one is the screen that
        // opens on top.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }
}
