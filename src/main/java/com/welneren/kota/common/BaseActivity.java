/*
 * Base for the app's activities: it wraps each context with CalligraphyContextWrapper and keeps a
 * repeating AlarmReceiver alarm only while the activity is stopped. onStart cancels the alarm and
 * onStop schedules it again.
 */
package com.welneren.kota.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * 3 × 60 × 1000 = 180000 ms, used as both the first trigger time and the repeat interval.
     */
    private static final long INTERVAL_THREE_MINUTES = 3 * 60 * 1000;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        cancelAlarm();
    }

    @Override
    protected void onStop() {
        super.onStop();
        scheduleAlarm();
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent());
    }

    private void scheduleAlarm() {
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, INTERVAL_THREE_MINUTES, INTERVAL_THREE_MINUTES, createPendingIntent());
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Each call yields a matching PendingIntent, with the same component and request code 0,
        // so cancelAlarm clears the one that scheduleAlarm set.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
