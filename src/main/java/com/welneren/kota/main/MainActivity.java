/*
 * Shows the WTP mobile view in a WebView and routes tapped links. YouTube, Instagram, Facebook,
 * Twitter and other outside links go to apps or the browser through ACTION_VIEW intents, while the
 * app's own site loads in place. onCreate ensures the application's WTPManager is set up, takes
 * it, and loads its index URL; onDestroy disposes it. Back walks the WebView history before
 * leaving the screen.
 */
package com.welneren.kota.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welneren.kota.KotaApplication;
import com.welneren.kota.R;
import com.welneren.kota.common.BaseActivity;

import java.util.List;

import welneren.com.sdk.implementation.WTPManager;
import welneren.com.sdk.implementation.WTPUUID;

public class MainActivity extends BaseActivity {

    private final static String WEB_CATALOGUE_URL = "https://mobile.appcast.example/webcatalogue";

    /**
     * Set to GONE in onPageFinished; nothing here shows it again.
     */
    private View progressBar;

    private WebView webView;
    private WTPManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        progressBar = findViewById(R.id.progressBar);
        setupWebView();

        ((KotaApplication) getApplication()).setupWTP();
        // Must follow setupWTP, since getWTPManager returns null before it and loadMobileViewIndex
        // needs the manager.
        manager = ((KotaApplication) getApplication()).getWTPManager();
        loadMobileViewIndex();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((KotaApplication) getApplication()).disposeWTP();
    }

    private void setupWebView() {
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Returns true when the link was handed to another app or the browser. For the app's
            // own site it loads the URL into this view and returns false. Prefixes are tested in
            // order, so any outside URL matching none of the named services falls to
            // startExternalWeb.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result = true;
                Log.d("webview", "shouldOverrideURLLoading " + url);
                if (url.startsWith("https://www.youtube.com")) {
                    startYoutube(url);
                } else if (url.startsWith("https://www.instagram.com")) {
                    if (canLaunchInstagram(url)) {
                        startInstagram(url);
                    } else {
                        startExternalWeb(url);
                    }
                } else if (url.startsWith("https://www.facebook.com") || url.startsWith("https://m.facebook.com")) {
                    if (facebookInstalled()) {
                        startFacebook(url);
                    } else {
                        startExternalWeb(url);
                    }
                } else if (url.startsWith("https://twitter.com")) {
                    startTwitter(url);
                } else if (!url.startsWith("https://mobile.appcast.example")) {
                    // links outside the app's own site open externally
                    startExternalWeb(url);
                } else {
                    result = false;
                }
                if (result == false) {
                    view.loadUrl(url);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress view after any page finishes, including later in-site
                // navigations.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    private void startYoutube(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void startInstagram(String url) {
        // For a path with exactly one segment, such as /name, the result is the /_u/ prefix plus
        // name; with any other segment count the bare prefix is opened.
        String instagram = "https://www.instagram.com/_u/";
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();

        if (segments.size() == 1) {
            instagram = instagram + segments.get(0);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram));
        startActivity(intent);
    }

    private void startFacebook(String url) {
        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void startTwitter(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Counts as installed only when the com.facebook.katana package exists with versionCode of at
     * least 3002850. A missing package throws NameNotFoundException, which leaves false.
     */
    private boolean facebookInstalled() {
        boolean installed = false;
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    private boolean canLaunchInstagram(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();

        // The same one-segment test that startInstagram uses to build its deep link, so the two
        // agree.
        return segments.size() == 1;
    }

    private void startExternalWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Used by SplashActivity to open this screen.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }


    /**
     * Appends userKey from WTPUUID and appkey from the manager, each encoded by the Uri builder,
     * so manager must already be set.
     */
    private void loadWebCatalogueIndex() {

        Uri uri = Uri.parse(WEB_CATALOGUE_URL).buildUpon()
                .appendQueryParameter("userKey", WTPUUID.uniqueIdentifier(this))
                .appendQueryParameter("appkey", manager.getAppKey())
                .build();
        webView.loadUrl(uri.toString());

    }

    private void loadMobileViewIndex() {

        webView.loadUrl(manager.mobileViewIndexURL());
    }

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
