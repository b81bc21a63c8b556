/*
 * Shows a launch screen. On a normal start it counts down five seconds, then asks the application
 * to show an ad and opens StartLaunchActivity once the ad reports complete. When the skip-splash
 * flag or the settings-screen flag is set, it opens StartLaunchActivity at once with no countdown.
 * In the app's own process it also starts the AppLovin SDK with the "max" mediation provider. In
 * any other process it gives WebView a per-process data directory suffix instead.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.telratia.lockapps.fingerprintlock.applock.AppLockApplication;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.safedk.android.utils.Logger;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    private static final String LOG_TAG = "SplashActivity";
    /**
     * Counted in seconds; createTimer multiplies it by 1000 for the timer.
     */
    private static final long COUNTER_TIME = 5;
    int animDuration;
    LinearLayout appNameLayout;
    int timeoutMillis;
    private long secondsRemaining;
    private CountDownTimer countDownTimer;

    /**
     * The timer fires every 1000 ms over seconds*1000 ms. Its reference is kept in a field so
     * onDestroy can cancel it.
     */
    private void createTimer(long seconds) {
        TextView counterTextView = findViewById(R.id.timer);
        countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {

                    @Override
                    public void onFinish() {
                        secondsRemaining = 0;
                        counterTextView.setText(getString(R.string.done));

                        Application application = getApplication();

                        // If the application object is not AppLockApplication, the ad step is
                        // skipped and the next screen opens directly.
                        if (!(application instanceof AppLockApplication)) {
                            Log.e(LOG_TAG, "Failed to cast application to AppLockApplication.");
                            startMainActivity();
                            return;
                        }

                        ((AppLockApplication) application)
                                .showAdIfAvailable(
                                        SplashActivity.this,
                                        new AppLockApplication.OnShowAdCompleteListener() {
                                            @Override
                                            public void onShowAdComplete() {
                                                startMainActivity();
                                            }
                                        });
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up to whole seconds for display. For example, 4300 ms left gives
                        // 4300/1000 = 4, plus 1 = 5.
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);
                        counterTextView.setText(getString(R.string.app_loading_time, secondsRemaining));
                    }
                };
        countDownTimer.start();
    }

    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the splash window lay out beyond the normal screen bounds, so the layout can fill
        // the whole display.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);

        appNameLayout = findViewById(R.id.app_name);

        if (!PreferenceUtils.isSkipSplash(this) && !PreferenceUtils.isSettingsScreen(this)) {
            String processName = getApplicationInfo().processName;
            Log.d("AppLockApplication Splash", "onCreate: processName : " + processName);
            // setDataDirectorySuffix throws if called too late or with a bad suffix. Such errors
            // are only logged and the splash carries on.
            if (!getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (IllegalStateException | IllegalArgumentException ex) {
                    Log.d("AppLockApplication Splash", "Exception: " + ex);
                }
            } else {
                AppLovinSdk ins = AppLovinSdk.getInstance(this);
                ins.setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        Log.d("AppLockApplication Splash", "onSdkInitialized: ");
                    }
                });
            }
            animDuration = 600;
            timeoutMillis = 5000;
            createTimer(COUNTER_TIME);
            if (appNameLayout != null) {
                appNameLayout.setVisibility(View.VISIBLE);
                appNameLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
            }
        } else {
            animDuration = 0;
            timeoutMillis = 0;
            startMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // A rotated or closed splash must not reach the next screen from its old countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Used by both the countdown path and the immediate path; starts StartLaunchActivity with this
     * activity as context.
     */
    public void startMainActivity() {
        safeStartActivity(this, new Intent(this, StartLaunchActivity.class));
    }
}
