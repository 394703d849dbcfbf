/*
 * Checks for new notices in the background when started through start. onHandleIntent builds a
 * fresh WTPManager for the passed app key, registers Callback, then parks the worker thread on
 * lock for up to 30 seconds. Callback posts a notification and calls notifyAll on the same lock,
 * so the wait can end early.
 */
package com.welneren.kota.common;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.welneren.kota.R;
import com.welneren.kota.main.MainActivity;

import welneren.com.sdk.implementation.WTPManager;
import welneren.com.sdk.webservice.WTPResponse;

public class CheckNewContentService extends IntentService {

    /**
     * Monitor shared by the waiting worker thread and Callback; wait and notifyAll pair up only
     * because both synchronize on this object.
     */
    private Object lock = new Object();

    public CheckNewContentService() {
        super("CheckNewContentService");
    }

    public static void start(Context context, String appKey) {
        Intent intent = new Intent(context, CheckNewContentService.class);
        // The extra name must match the one onHandleIntent reads, or appKey comes back null.
        intent.putExtra("APP_KEY", appKey);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String appKey = intent.getStringExtra("APP_KEY");

        WTPManager wtpManager = new WTPManager(this);
        wtpManager.enableWTPApplication(appKey);
        wtpManager.setOnNoticeListener(new Callback());
        synchronized (lock) {
            try {
                // Keeps onHandleIntent from returning, and the service from stopping, before a
                // notice arrives; the limit is 30 × 1000 = 30000 ms.
                lock.wait(30 * 1000);
            } catch (InterruptedException e) {
                System.out.println("xxy interrupted");
            }
        }
    }

    private class Callback implements WTPManager.OnNoticeListener {

        @Override
        public void onNewNotice(WTPResponse wtpResponse) {

            // The text shows the notice count, so 3 gives "3 new Notices".
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(CheckNewContentService.this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("Notices")
                            .setContentText(wtpResponse.getNotices() + " new Notices");
            Intent resultIntent = new Intent(CheckNewContentService.this, MainActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(CheckNewContentService.this);

            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 1 makes each new notice replace the previous notification instead of
            // stacking.
            mNotificationManager.notify(1, mBuilder.build());

            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
