/*
 * Screen where the user sets a pattern lock. The grid view reports each finished drag to
 * doCreatePattern, which hashes it with LockPatternUtils. The first draw is cached, and the second
 * draw is compared against it. A match saves the hash and the lock flags to AppLockPreferences,
 * then goes on through an interstitial or on to the permission guide or the main screen. The
 * extras change_pass and add_pass_from_theme, read in onCreate, decide whether an ad loads,
 * whether the PIN button shows, and where back and ad closing lead.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.base.PatternBaseActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.theme.PatternThemeActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.view.PatternWidgetView;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.SettingsActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.guide.EnablePermissionActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.AppLovinHelper;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;
import com.telratia.lockapps.fingerprintlock.applock.utils.PermissionUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.StatusBarUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CreatePatternActivity extends PatternBaseActivity implements MaxAdListener {

    private static final String TAG = "CreatePatternActivity";
    private TextView mLockTextInfo;
    private SoundPool soundPool;
    private int soundSP;
    private Vibrator vib;
    private int retryAttempt;
    private Animation shake;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Hex SHA-1 of the first draw. It is null until that draw and is kept across mismatches, so
     * every retry is compared with the same first pattern.
     */
    private String firstPattern = null;
    private ImageView bg;
    private boolean isAddedPassFromTheme;
    private boolean isChangedPass;
    /**
     * Created only when one of the two extras is set; otherwise it stays null.
     */
    private MaxInterstitialAd interstitialAd;

    private final PatternWidgetView.OnPatternListener mPatternViewListener = new PatternWidgetView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Puts the grid back to the normal display mode at the start of each new drag.
            patternView.setDisplayMode(PatternWidgetView.DisplayMode.Correct);
        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<PatternWidgetView.Cell> pattern) {

        }

        @Override
        public void onPatternCellAdded(List<PatternWidgetView.Cell> pattern, MotionEvent event) {
            // Sound is off and vibration on unless the user changed these settings.
            if (pref.getBoolean("sound", false)) {
                soundPool.play(soundSP, 1, 1, 0, 0, 1);
            }

            if (pref.getBoolean("vibration", true)) {
                vib.vibrate(10L);
            }
        }

        @Override
        public void onPatternDetected(List<PatternWidgetView.Cell> pattern) {
            doCreatePattern(pattern);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        setContentView(R.layout.activity_create_pattern);
        isChangedPass = getIntent().getBooleanExtra("change_pass", false);
        isAddedPassFromTheme = getIntent().getBooleanExtra("add_pass_from_theme", false);
        if (isChangedPass || isAddedPassFromTheme) {
            // Loading starts this early so the ad can be ready by the time the pattern is
            // confirmed.
            setupInterstitialAd();
        }
        pref = getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = pref.edit();
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundSP = soundPool.load(getApplicationContext(), R.raw.sound, 1);

        mLockTextInfo = findViewById(R.id.lock_info);
        mLockTextInfo.setText(R.string.draw_pattern);

        bg = findViewById(R.id.bg);

        // A "bg" value of 0 means a user picture stored as a Base64 string under "bgg". Any other
        // value, with 1 as the default, picks a bundled wallpaper by the "PatternType" index.
        if (pref.getInt("bg", 1) == 0) {
            try {
                byte[] b = Base64.decode(pref.getString("bgg", ""), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                Glide.with(getApplicationContext())
                        .load(bitmap)
                        .thumbnail()
                        .into(bg);
            } catch (Exception ignored) { }
        } else {
            try {
                bg.setImageResource(CONST.mWallpaperIds[pref.getInt("PatternType", 0)]);
            } catch (Resources.NotFoundException | OutOfMemoryError e) {
                Log.e(TAG, "" + e);
            }
        }

        patternView = findViewById(R.id.pattern_widget_view);
        // The view's own haptic feedback is off; the listener vibrates instead, subject to the
        // vibration preference.
        patternView.setTactileFeedbackEnabled(false);
        patternView.setOnPatternListener(mPatternViewListener);

        RelativeLayout pin = findViewById(R.id.btn_pin);
        if (isChangedPass) {
            // When an existing password is being changed, the switch to a PIN is hidden but still
            // takes up its space in the layout.
            pin.setVisibility(View.INVISIBLE);
        }
        // Switching to PIN creation finishes this screen, so any cached first draw is dropped.
        pin.setOnClickListener(v -> {
            startActivity(new Intent(this, CreatePinActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        RelativeLayout back = findViewById(R.id.back);
        back.setOnClickListener(view -> {
            if (pref.getBoolean("sound", false)) {
                soundPool.play(soundSP, 1, 1, 0, 0, 1);
            }
            if (pref.getBoolean("vibration", true)) {
                vib.vibrate(10);
            }
            handleBackClick();
        });
    }

    @Override
    public void onBackPressed() {
        handleBackClick();
        super.onBackPressed();
    }

    /**
     * Goes back to the screen that opened this one: the main screen for the theme flow, settings
     * for a password change. Otherwise it just closes.
     */
    private void handleBackClick() {
        if (isAddedPassFromTheme) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (isChangedPass) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void doCreatePattern(final List<PatternWidgetView.Cell> pattern) {
        // Because of the hashing, both the cached first draw and the saved "pass" are hex strings,
        // never lists of cells.
        final String patternSha1 = LockPatternUtils.patternToSha1(pattern);

        if (firstPattern == null) { //when a pattern has not yet been drawn
            firstPattern = patternSha1; //cache the user's first drawn pattern
            // Both the view and the copied list are cleared, so the confirming draw starts on an
            // empty grid.
            patternView.clearPattern();
            pattern.clear();
            mLockTextInfo.setText(R.string.redraw_pattern_to_confirm);
            return;
        }

        // check if the pattern drawn matches the one the user had previously drawn
        if (patternSha1.equals(firstPattern)) { // WHEN USER SUCCESSFULLY CONFIRMS THE PATTERN
            patternView.clearPattern();
            pattern.clear();
            // Each value is committed synchronously, one after another. LockType 1 is the value
            // this screen stores for a pattern lock.
            editor.putString("pass", patternSha1);
            editor.commit();
            editor.putInt("LockType", 1);
            editor.commit();
            editor.putBoolean("LockSetup", true);
            editor.commit();
            editor.putBoolean("LockSetupPattern", true);
            editor.commit();
            // In the two ad flows the interstitial comes first, and onAdHidden does the navigation
            // once it closes.
            if (isChangedPass || isAddedPassFromTheme) {
                AppLovinHelper.getInstance()
                        .showInterAdsBeforeFinish(this, interstitialAd);
            } else {
                // On devices whose Build.MANUFACTURER matches this name,
                // PermissionUtils.canBackgroundStart is also required. Any missing permission
                // routes to EnablePermissionActivity; otherwise MainActivity opens.
                if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {

                    if (!Settings.canDrawOverlays(this)
                            || !PermissionUtils.isAccessGranted(this)
                            || !PermissionUtils.canBackgroundStart(this)) {
                        startActivity(
                                new Intent(getApplicationContext(),
                                        EnablePermissionActivity.class));
                    } else {
                        // Clears the screen-off unlock state for this app's own package before the
                        // main screen opens.
                        PreferenceUtils.setUnlockPackageScreenOff(this, getPackageName(), false);
                        startActivity(
                                new Intent(getApplicationContext(), MainActivity.class));
                        return;
                    }
                } else {
                    if (!Settings.canDrawOverlays(this)
                            || !PermissionUtils.isAccessGranted(this)) {
                        startActivity(
                                new Intent(getApplicationContext(),
                                        EnablePermissionActivity.class));
                    } else {
                        PreferenceUtils.setUnlockPackageScreenOff(this, getPackageName(), false);
                        startActivity(
                                new Intent(getApplicationContext(), MainActivity.class));
                    }
                }
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            // firstPattern is left in place so the next draw is checked against it again. The
            // confirm prompt comes back after 1000 ms.
            patternView.setDisplayMode(PatternWidgetView.DisplayMode.Wrong);
            mLockTextInfo.setText(R.string.pattern_not_match);
            mLockTextInfo.startAnimation(shake);
            patternView.clearPattern();
            pattern.clear();
            new Handler().postDelayed(() -> mLockTextInfo.setText(R.string.redraw_pattern_to_confirm), 1000);
        }
    }

    /**
     * This activity is the listener, so load results and closing arrive in the callbacks below.
     */
    void setupInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.max_inter), this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool created in onCreate.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d("monk_ads", "onAdLoaded: ");
        // retryAttempt goes back to zero on a successful load and grows by one for each failed
        // load.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        Log.d("monk_ads", "onAdLoadFailed: " + error);
        retryAttempt++;
        // Each failed load schedules one new attempt 30 s later.
        long delayMillis = TimeUnit.SECONDS.toMillis(30);

        // A closed screen stops retrying.
        new Handler().postDelayed(() -> {
            if (!isDestroyed()) {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // A failed show starts a new load and stays on this screen.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) { }

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Leaves once the ad is closed. This mirrors handleBackClick, except that the theme flow
        // returns to PatternThemeActivity instead of MainActivity.
        if (isAddedPassFromTheme) {
            startActivity(new Intent(this, PatternThemeActivity.class));
        } else if (isChangedPass) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
