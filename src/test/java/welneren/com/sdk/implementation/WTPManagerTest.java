/*
 * Tests WTPManager against the test server. An enabled key posts the network location, and the
 * listener receives the count of new notices. A key the server does not know, or one disabled
 * before its answers arrive, hands nothing on. Notices are collected in a blocking queue because
 * the callbacks arrive asynchronously.
 */
package welneren.com.sdk.implementation;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import welneren.com.sdk.webservice.WTPResponse;
import wtp.WithWTPServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WTPManagerTest extends WithWTPServer {

    private final Application application = RuntimeEnvironment.getApplication();
    private final BlockingQueue<WTPResponse> notices = new LinkedBlockingQueue<>();

    @Test
    public void enabledKeySendsTheLocationAndHandsNewNoticesOn() throws InterruptedException {
        server.publish(APP_KEY, "https://mobile.appcast.example/1", "First");
        server.publish(APP_KEY, "https://mobile.appcast.example/2", "Second");
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // These coordinates are compared exactly (delta 0) with the values the server parsed back
        // from the request.
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        assertEquals(APP_KEY, enable(APP_KEY).getAppKey());
        assertEquals(2, notices.poll(5, TimeUnit.SECONDS).getNotices());
        assertArrayEquals(new double[]{60.17, 24.94}, server.position(WTPUUID.uniqueIdentifier(application)), 0);
    }

    @Test
    public void refusedOrDisabledChecksReachNoListener() throws InterruptedException {
        server.publish(APP_KEY, "https://mobile.appcast.example/1", "First");
        // An unregistered key, so its listener must never be called.
        enable("UNKNOWN");
        WTPManager disabled = enable(APP_KEY);
        // Disabled straight after enable, so the callbacks find the key cleared and stop.
        disabled.disableWTPApplication(APP_KEY);
        assertNull(disabled.getAppKey());
        // A full second with no notice covers both managers above.
        assertNull(notices.poll(1, TimeUnit.SECONDS));

        // A fresh manager with the known key still receives the one published notice.
        enable(APP_KEY);
        assertEquals(1, notices.poll(5, TimeUnit.SECONDS).getNotices());
    }

    private WTPManager enable(String appKey) {
        WTPManager manager = new WTPManager(application);
        manager.enableWTPApplication(appKey);
        // Setting the listener after enable works because it is read only in the location
        // callback, which follows two network answers.
        manager.setOnNoticeListener(notices::add);
        return manager;
    }
}
