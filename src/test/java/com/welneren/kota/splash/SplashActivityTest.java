/*
 * Tests SplashActivity. It is the launcher activity and has the WTP key set up once created. It
 * opens MainActivity and finishes only after 2.5 seconds. A state save before then drops the
 * pending start, and the next resume schedules it again.
 */
package com.welneren.kota.splash;

import android.content.Intent;
import android.os.Bundle;

import com.welneren.kota.KotaApplication;
import com.welneren.kota.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import wtp.WithWTPServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends WithWTPServer {

    @Test
    public void launcherSetsUpWTPAndOpensMainAfterTwoAndAHalfSeconds() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welneren.kota");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(APP_KEY, ((KotaApplication) splash.getApplication()).getWTPManager().getAppKey());

        // Nothing starts before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void stateSaveDropsThePendingStart() {
        // Pause, saveInstanceState and stop come in the order Android uses, before the delay runs
        // out.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup().pause().saveInstanceState(new Bundle()).stop();
        SplashActivity splash = controller.get();
        // 3 s is longer than the 2.5 s delay, so a start still pending would have fired here.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // restart and resume bring the screen back, and a full 2.5 s then finishes it.
        controller.restart().resume();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }
}
