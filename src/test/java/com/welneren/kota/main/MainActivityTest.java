/*
 * Tests MainActivity after a full setup against a fresh test server. The web view loads this
 * install's mobile view URL with JavaScript on and hides the progress bar once the page finishes.
 * Link clicks are sent by host either to outside apps or kept in the view. Back steps through web
 * history before finishing, and destroying the activity clears the WTP key until the application
 * sets it up again.
 */
package com.welneren.kota.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.welneren.kota.KotaApplication;
import com.welneren.kota.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import welneren.com.sdk.implementation.WTPUUID;
import wtp.WithWTPServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithWTPServer {

    private KotaApplication application;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        application = (KotaApplication) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    @Test
    public void loadsTheMobileViewAndHidesTheProgressBarWhenFinished() {
        String url = shadowOf(webView).getLastLoadedUrl();
        // The expected URL is built as mobileViewIndexURL builds it, from the server URL that
        // WithWTPServer put in the wtp.url property.
        assertEquals(server.url() + "mobileview/index?userKey=" + WTPUUID.uniqueIdentifier(activity) + "&appkey=" + APP_KEY, url);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void routesLinksByHost() {
        assertOpens("https://www.youtube.com/watch?v=1", "https://www.youtube.com/watch?v=1");
        assertOpens("https://twitter.com/kota", "https://twitter.com/kota");
        // Instagram profile links gain an _u segment, while post links under /p/ pass unchanged.
        assertOpens("https://www.instagram.com/kota", "https://www.instagram.com/_u/kota");
        assertOpens("https://www.instagram.com/p/1", "https://www.instagram.com/p/1");
        assertOpens("https://www.facebook.com/kota", "https://www.facebook.com/kota");
        installFacebook(3002849);
        assertOpens("https://www.facebook.com/kota", "https://www.facebook.com/kota");
        installFacebook(3002850);
        assertOpens("https://m.facebook.com/kota", "fb://facewebmodal/f?href=https://m.facebook.com/kota");
        assertOpens("https://example.org/page", "https://example.org/page");

        String ownSite = "https://mobile.appcast.example/page";
        // A link on mobile.appcast.example returns false, so the web view loads it itself and no
        // activity starts.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ownSite));
        assertEquals(ownSite, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backWalksTheHistoryBeforeLeaving() {
        ShadowWebView shadowWebView = shadowOf(webView);
        // setCanGoBack fakes web history: the back press then calls goBack once and the activity
        // stays open.
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyDisablesTheKeyUntilTheNextSetup() {
        // After recreate, which destroys the activity and creates it again, the key is present.
        // The final destroy below is the one that leaves it cleared.
        controller.recreate();
        assertEquals(APP_KEY, application.getWTPManager().getAppKey());
        controller.pause().stop().destroy();
        assertNull(application.getWTPManager().getAppKey());

        // Calling setupWTP on the application sets the key again without a new activity.
        application.setupWTP();
        assertEquals(APP_KEY, application.getWTPManager().getAppKey());
    }

    /**
     * Asserts that the client takes over the link and starts an ACTION_VIEW activity whose data is
     * the expected, possibly rewritten, address. The url doubles as the failure message.
     */
    private void assertOpens(String url, String opened) {
        assertTrue(url, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(opened, intent.getDataString());
    }

    /**
     * Registers the package with Robolectric's package manager, so the activity sees Facebook
     * installed with the given version code.
     */
    private void installFacebook(int versionCode) {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
    }
}
