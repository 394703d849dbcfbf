/*
 * Full-screen splash that makes sure the WTP manager is set up, then opens MainActivity after 2.5
 * seconds and finishes itself. The pending jump is removed when state is saved and posted again
 * with a fresh 2500 ms delay in onRestart, so coming back to the splash restarts the full wait.
 */
package com.welneren.kota.splash;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.welneren.kota.KotaApplication;
import com.welneren.kota.R;
import com.welneren.kota.common.BaseActivity;
import com.welneren.kota.main.MainActivity;

public class SplashActivity extends BaseActivity {

    private Handler handler;
    /**
     * A single Runnable instance, so removeCallbacks can find the exact one that was posted.
     */
    private Runnable showNext = new Runnable() {
        @Override
        public void run() {
            showNextView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ((KotaApplication) getApplication()).setupWTP();

        handler = new Handler();
        handler.postDelayed(showNext, 2500);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("SplashActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        handler.removeCallbacks(showNext);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(showNext, 2500);
    }

    private void showNextView() {
        System.out.println("SplashActivity showNextView");
        startActivity(MainActivity.makeIntent(this));
        // Finishing removes the splash, so Back from MainActivity does not return here.
        finish();
    }

}
