/*
 * Previews one pattern theme over its wallpaper and stores it as the chosen pattern theme.
 * onCreate reads the "pattern_type" extra, binds the info text and the pattern widget, and creates
 * the interstitial only when PreferenceUtils.isShownAdAfter30s allows it. The Apply click writes
 * LockType and PatternType to the "AppLockPreferences" file, refreshes PatternThemeActivity's
 * static adapter, and hands the interstitial to AppLovinHelper. The listener callbacks record load
 * times, retry failed loads and end the screen. onDestroy resets theme_index, the key
 * PatternThemeActivity writes just before starting this screen.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.view.PatternWidgetView;
import com.telratia.lockapps.fingerprintlock.applock.utils.AppLovinHelper;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.StatusBarUtils;

import java.util.concurrent.TimeUnit;

/**
 * Previews one pattern theme. Apply saves the choice, and the screen closes with a toast only once
 * the interstitial is dismissed or fails to show, in onAdHidden.
 */
public class ApplyPatternThemeActivity extends AppCompatActivity implements MaxAdListener {
    protected PatternWidgetView patternView;
    protected TextView infoText;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private LinearLayout actionLayout;
    private Button btnApply;
    /**
     * Counts load failures since the last successful load; onAdLoaded puts it back to 0.
     */
    private int retryAttempt;


    /**
     * Stays null when onCreate skips createInterstitialAd, and the Apply handler passes it on as
     * it is.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * The listener is registered before loadAd so that the load callbacks reach this activity.
     */
    void createInterstitialAd() {

        interstitialAd = new MaxInterstitialAd(getString(R.string.max_inter),this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }
    public void cancelButtonAction(View view) {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Preview drawing runs without haptics; call it only after setContentView, because
     * findViewById needs the inflated layout.
     */
    protected void bindPatternView(int id) {
        this.patternView = this.findViewById(id);
        this.patternView.setTactileFeedbackEnabled(false);
    }

    protected void bindInfoText(int id) {
        this.infoText = this.findViewById(id);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("monk_ads", "onAdLoaded: ");

        // Saves the wall-clock time of this load to preferences.
        PreferenceUtils.setLastTimeLoadAd(this, System.currentTimeMillis());
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

        // Shows the success toast and finishes; onAdDisplayFailed calls this too, so both outcomes
        // end the same way.
        MainUtils.showToast(this, getString(R.string.apply_successfully));
        finish();

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("monk_ads", "onAdLoadFailed: " + error);
        retryAttempt++;
        // The delay is a flat 30 000 ms whatever retryAttempt holds, so the third failure waits as
        // long as the first.
        long delayMillis = TimeUnit.SECONDS.toMillis(30L);

        // A closed screen stops retrying.
        new Handler().postDelayed(() -> {
            if (!isDestroyed()) {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Starts a new load so the interstitial object has a fresh ad for any later show.
        interstitialAd.loadAd();
        // No onAdHidden follows an ad that failed to show, so the apply flow ends here.
        onAdHidden(ad);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        // The same file name is opened by PatternThemeActivity and PatternThemeAdapter, so the
        // keys written here are the ones they read.
        this.pref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        this.editor = this.pref.edit();
        setContentView(R.layout.activity_apply_pattern);

        // Defaults to 0, the first entry, when the extra is missing; it must be a valid index into
        // CONST.mWallpaperIds, and PatternThemeActivity passes the tapped grid position.
        int patternType = this.getIntent().getIntExtra("pattern_type", 0);
        if (PreferenceUtils.isShownAdAfter30s(this,"time")) {
            createInterstitialAd();
        }

        ImageView previewImage = this.findViewById(R.id.bg_theme_pattern);
        // A missing resource or an out-of-memory error is only logged, and the preview then shows
        // without its background image.
        try {
            previewImage.setImageResource(CONST.mWallpaperIds[patternType]);
        } catch (Resources.NotFoundException | OutOfMemoryError error) {
            Log.e("ApplyPatternThemeActivity", "onCreate setImageResource: " + error);
        }
        bindInfoText(R.id.lock_info);
        bindPatternView(R.id.lock_pattern_view);
        actionLayout = findViewById(R.id.action_layout);
        // Bottom padding equal to the navigation height from LockService keeps the action buttons
        // clear of the navigation bar.
        actionLayout.setPaddingRelative(0,0,0, LockService.getNavigationHeight());
        infoText.setText(R.string.try_draw_pattern_to_preview);
        RelativeLayout btnCancel = this.findViewById(R.id.back);
        btnApply = this.findViewById(R.id.btn_apply);

        btnCancel.setOnClickListener(this::cancelButtonAction);
        btnApply.setOnClickListener(view -> {
            // Both values are committed synchronously before the adapter refresh, so
            // PatternThemeAdapter.getView reads the new PatternType and moves its highlight.
            this.editor.putInt("LockType", 1);
            this.editor.commit();
            this.editor.putInt("PatternType", patternType);
            this.editor.commit();
            // The adapter stays null until PatternThemeActivity's background load has finished.
            if (PatternThemeActivity.adapter != null) {
                PatternThemeActivity.adapter.notifyDataSetChanged();
            }
            AppLovinHelper.getInstance().showInterAdsThemeBeforeFinish(this, interstitialAd);

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the grid position that PatternThemeActivity stored when the theme was tapped.
        this.editor.putInt("theme_index", -1);
        this.editor.commit();
    }
}
