/*
 * Keeps one app-wide WTPManager for the activities: setupWTP creates and enables it only on the
 * first call after start or after disposeWTP, and getWTPManager returns null before any setup.
 */
package com.welneren.kota;

import android.app.Application;

import welneren.com.sdk.implementation.WTPManager;

public class KotaApplication extends Application {

    private final static  String APP_KEY = "YOUR_WTP_APP_KEY";
    private WTPManager manager;
    private boolean setuped;

    public void setupWTP() {
        if (!setuped) {
            manager = new WTPManager(this);
            manager.enableWTPApplication(APP_KEY);
            setuped = true;
        }
    }

    public WTPManager getWTPManager() {
        return manager;
    }

    public void disposeWTP() {
        if (null != manager) {
            manager.disableWTPApplication(APP_KEY);
            setuped = false;
        }
    }
}
