/*
 * Answers each alarm broadcast by starting CheckNewContentService with this receiver's app key,
 * which the service reads back from the intent extra.
 */
package com.welneren.kota.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    private static String APP_KEY = "YOUR_WTP_APP_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        CheckNewContentService.start(context, APP_KEY);
    }
}
