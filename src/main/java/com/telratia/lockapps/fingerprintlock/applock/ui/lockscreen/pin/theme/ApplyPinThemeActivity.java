/*
 * Previews a PIN lock-screen theme picked by index and, on apply, saves it as the active lock type
 * and theme, then closes behind an interstitial ad. onCreate reads the "pin_type" extra and paints
 * the wallpaper and keypad cells from the CONST arrays at that index. It loads an interstitial
 * only when PreferenceUtils.isShownAdAfter30s allows. The apply button writes LockType and PinType
 * to AppLockPreferences, refreshes the static adapter on PinThemeActivity, and hands the ad to
 * AppLovinHelper. The ad callbacks end the flow: onAdHidden shows a success toast and closes, and
 * a display failure is routed through it.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.service.LockService;
import com.telratia.lockapps.fingerprintlock.applock.utils.AppLovinHelper;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.StatusBarUtils;

import java.util.concurrent.TimeUnit;

/**
 * Implements MaxAdListener itself, so the interstitial's callbacks arrive here and decide when the
 * screen closes after apply.
 */
public class ApplyPinThemeActivity extends AppCompatActivity implements MaxAdListener {

    private TextView mLockTextInfo;
    private ImageView bg;
    private LinearLayout actionLayout;
    /**
     * Number of consecutive failed loads; it is reset to 0 whenever a load succeeds.
     */
    private int retryAttempt;
    /**
     * Ten keypad digit cells, all given the same theme background in onCreate.
     */
    private FrameLayout button1, button2, button3, button4, button5, button6, button7, button8,
            button9, button0;
    private Button btnApply;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Assigned only in loadInterstitialAd, so it stays null when onCreate skips the ad load.
     */
    private MaxInterstitialAd interstitialAd;


    /**
     * The ad unit ID comes from the max_inter string, and the listener is set before loading so
     * the first result reaches this activity.
     */
    void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd( getString(R.string.max_inter), this );
        interstitialAd.setListener(this);

        // Load the first ad
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("monk_ads", "onAdLoaded: ");
        // Stores the load time in preferences through PreferenceUtils.
        PreferenceUtils.setLastTimeLoadAd(this, System.currentTimeMillis());
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("monk_ads", "onAdLoadFailed: " + error);
        retryAttempt++;
        // Every retry waits a fixed 30 s (30 × 1000 = 30000 ms), whatever retryAttempt holds.
        long delayMillis = TimeUnit.SECONDS.toMillis( 30 );

        // The pending retry holds a reference to this activity until the delay has run; a closed
        // screen stops retrying.
        new Handler().postDelayed(() -> {
            // Skips the reload if the activity was destroyed during the 30 s wait.
            if (!isDestroyed()) {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Reached either after the user closes the ad or from onAdDisplayFailed; both paths show
        // the toast and then close the preview.
        MainUtils.showToast(this, getString(R.string.apply_successfully));
        finish();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Starts a fresh load before the flow ends.
        interstitialAd.loadAd();
        // No onAdHidden follows an ad that failed to show, so the apply flow ends here.
        onAdHidden(ad);
    }

    @Override
    public void onBackPressed() {
        // Closes with a fade transition, as the on-screen back button does.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(ApplyPinThemeActivity.this);
        setContentView(R.layout.activity_apply_pin);

        // Falls back to theme 0 when the extra is missing. The index is used in both
        // CONST.mWallpaperIds and CONST.pinBgIds, so it must be a valid position in each.
        int themeIndex = getIntent().getIntExtra("pin_type", 0);

        // The ad is requested only when this check on the "time" key passes; otherwise no
        // interstitial is created.
        if (PreferenceUtils.isShownAdAfter30s(this, "time")) {
            loadInterstitialAd();
        }

        actionLayout = findViewById(R.id.action_layout);
        // Bottom padding equals the navigation bar height reported by LockService, which keeps the
        // action row above the system bar.
        actionLayout.setPaddingRelative(0, 0, 0, LockService.getNavigationHeight());
        pref = getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = pref.edit();
        mLockTextInfo = findViewById(R.id.lock_info);
        mLockTextInfo.setText(R.string.pin_theme_preview);
        bg = findViewById(R.id.bg_theme_pin);
        Log.d("apply_theme", "themeIndex: " + themeIndex);
        // A missing resource or out-of-memory decode of a large wallpaper is logged, and the
        // screen still opens with the layout's default image.
        try {
            bg.setImageResource(CONST.mWallpaperIds[themeIndex]);
        } catch (Resources.NotFoundException | OutOfMemoryError e) {
            Log.e("ApplyPinThemeActivity", "onCreate setImageResource: " + e);
        }
        button0 = findViewById(R.id.btn0);
        button1 = findViewById(R.id.btn1);
        button2 = findViewById(R.id.btn2);
        button3 = findViewById(R.id.btn3);
        button4 = findViewById(R.id.btn4);
        button5 = findViewById(R.id.btn5);
        button6 = findViewById(R.id.btn6);
        button7 = findViewById(R.id.btn7);
        button8 = findViewById(R.id.btn8);
        button9 = findViewById(R.id.btn9);
        btnApply = findViewById(R.id.btn_apply);
        RelativeLayout back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        // A missing background stops at the first failing call, so the remaining cells keep their
        // layout background.
        try {
            button0.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button1.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button2.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button3.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button4.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button5.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button6.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button7.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button8.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button9.setBackgroundResource(CONST.pinBgIds[themeIndex]);
            button0.setBackgroundResource(CONST.pinBgIds[themeIndex]);
        } catch (Resources.NotFoundException e) {
            Log.e("ApplyPinThemeActivity", "init: " + e);
        }

        btnApply.setOnClickListener(view -> {
            // Each value is written with a synchronous commit before the ad step runs.
            editor.putInt("LockType", 0);
            editor.commit();
            editor.putInt("PinType", themeIndex);
            editor.commit();
            // Null when the grid screen has not built its adapter yet. Refreshing it moves the
            // grid's selection mark, because PinThemeAdapter reads PinType on every bind.
            if (PinThemeActivity.adapter != null)
                PinThemeActivity.adapter.notifyDataSetChanged();
            // The interstitial may be null here. The toast-and-close path in this activity runs
            // only through onAdHidden.
            AppLovinHelper.getInstance().showInterAdsThemeBeforeFinish(this, interstitialAd);
        });
    }
}
