/*
 * PIN lock screen. Digit keys fill userEntered up to four digits, and at four digits click
 * compares them with the saved "pin". A match and a recognised fingerprint both go through
 * unlock(), which records the unlock through PreferenceUtils and finishes the screen. A wrong
 * entry locks the keypad for a moment, clears the dots through the main-thread handler and counts
 * toward exit(). onResume prepares the fingerprint icon each time the screen comes forward and
 * onPause cancels any listening, while the banner loads once in onCreate.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.bumptech.glide.Glide;
import com.safedk.android.internal.special.SpecialsBridge;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.SettingsActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * PIN lock screen, the counterpart of PatternWithFingerprintActivity: the saved 4-digit "pin"
 * unlocks the app in "pkgname" (or, with "confirm_pass", confirms turning app lock off), five wrong
 * entries send the user home, and an enrolled fingerprint unlocks the same way.
 */
public class PinWithFingerprintActivity extends AppCompatActivity implements MaxAdViewAdListener {

    private static final String TAG = "PinWithFingerprintActivity";
    private static final int PIN_LENGTH = 4;
    /** Wrong entries allowed before the user is sent home, as in the pattern screen. */
    private static final int MAX_INCORRECT = 5;

    private String packageName;
    private boolean isConfirmPass;
    private SharedPreferences pref;

    private TextView mLockTextInfo;
    private LinearLayout pinshake;
    private final ImageView[] pinBoxArray = new ImageView[PIN_LENGTH];
    private String userEntered = "";
    private boolean keyPadLockedFlag = false;
    private int mIncorrectCount;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SoundPool soundPool;
    private int soundSP;
    private Vibrator vib;

    private FingerprintHandler helper;
    private ImageView iconFingerprint;
    private FrameLayout guideFingerprint;
    private boolean shouldRemoveFingerprintPopup = false;

    private MaxAdView adView;

    /**
     * Opens the launcher and closes this screen. If starting the launcher throws
     * SecurityException, the error is only logged and this screen is not finished.
     */
    private void exit() {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (SecurityException e) {
            Log.e(TAG, "Exit: " + e);
        }
    }

    /**
     * Adds the banner to the layoutBannerAdsPin container, so it must run after setContentView;
     * the ad callbacks below only log.
     */
    public void createBannerAdPin() {
        adView = new MaxAdView(getString(R.string.max_banner_lockscreen), this);
        adView.setListener(this);

        final int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));

        ViewGroup rootView = findViewById(R.id.layoutBannerAdsPin);
        rootView.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records this task and clears the unlocked flag first, so PreferenceUtils shows the
        // screen as up and not yet passed.
        PreferenceUtils.setTaskId(this, getTaskId());
        PreferenceUtils.setUnlocked(this, false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mIncorrectCount = 0;

        pref = getApplication().getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);

        // Without "pkgname", the package stored under "pk" is used instead.
        packageName = getIntent().getStringExtra("pkgname");
        isConfirmPass = getIntent().getBooleanExtra("confirm_pass", false);
        if (packageName == null) {
            packageName = pref.getString("pk", "");
        }

        setContentView(R.layout.activity_pin_fingerprint_lock);

        createBannerAdPin();

        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundSP = soundPool.load(getApplicationContext(), R.raw.sound, 1);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ImageView imageView = findViewById(R.id.img_app);
        try {
            // getApplicationIcon throws NameNotFoundException for an unknown package, and the icon
            // is then left empty.
            imageView.setImageDrawable(getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            imageView.setImageDrawable(null);
        }

        ImageView bg = findViewById(R.id.bg);
        if (pref.getInt("bg", 1) == 0) {
            try {
                byte[] decodedString = Base64.decode(pref.getString("bgg", ""), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                Glide.with(getApplicationContext())
                        .load(decodedByte)
                        .thumbnail()
                        .into(bg);
            } catch (Exception ignored) {

            }
        } else {
            try {
                bg.setImageResource(CONST.mWallpaperIds[pref.getInt("PinType", 0)]);
            } catch (Resources.NotFoundException | OutOfMemoryError e) {
                Log.e(TAG, "background: " + e);
            }
        }

        mLockTextInfo = findViewById(R.id.lock_info);
        mLockTextInfo.setText(R.string.enter_your_pin);

        pinshake = findViewById(R.id.pin_circle_layout);
        pinBoxArray[0] = findViewById(R.id.pinCircle0);
        pinBoxArray[1] = findViewById(R.id.pinCircle1);
        pinBoxArray[2] = findViewById(R.id.pinCircle2);
        pinBoxArray[3] = findViewById(R.id.pinCircle3);

        final int[] buttonIds = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
                R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        // Index i of buttonIds is digit i, so btn7 adds "7".
        for (int digit = 0; digit < buttonIds.length; digit++) {
            final String number = String.valueOf(digit);
            FrameLayout button = findViewById(buttonIds[digit]);
            button.setOnClickListener(view -> click(view, number));
            try {
                // Key backgrounds use the same "PinType" index as the wallpaper.
                button.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "init: " + e);
            }
        }

        findViewById(R.id.btn_backspace).setOnClickListener(view -> {
            feedback(view);
            // Ignored while a wrong PIN is showing or nothing has been entered. After the last
            // digit is removed, the new length is the dot to empty: "123" becomes "12" and dot 2
            // is cleared.
            if (!keyPadLockedFlag && userEntered.length() > 0) {
                userEntered = userEntered.substring(0, userEntered.length() - 1);
                pinBoxArray[userEntered.length()].setImageResource(R.drawable.ic_empty_dot);
            }
        });

        iconFingerprint = findViewById(R.id.img_fingerprint);
        guideFingerprint = findViewById(R.id.guide_fingerprint);
        shouldRemoveFingerprintPopup = false;
    }

    /** Key animation, sound and vibration, as the settings ask. */
    private void feedback(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.larger));
        if (pref.getBoolean("sound", false)) {
            soundPool.play(soundSP, 1, 1, 0, 0, 1);
        }
        if (pref.getBoolean("vibration", true)) {
            vib.vibrate(10);
        }
    }

    public void click(View view, String number) {
        feedback(view);
        // Keys still animate and sound, but add nothing while the keypad is locked or four digits
        // are already in.
        if (keyPadLockedFlag || userEntered.length() >= PIN_LENGTH) {
            return;
        }
        userEntered += number;
        // The dot index is the new length minus one, so the first digit fills dot 0.
        pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.ic_filled_dot);
        if (userEntered.length() < PIN_LENGTH) {
            return;
        }

        // Checked only at exactly four digits, against the string saved as "pin".
        if (userEntered.equals(pref.getString("pin", ""))) {
            unlock();
            return;
        }

        // The lock blocks further input until resetPin runs 200 ms later.
        keyPadLockedFlag = true;
        pinshake.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        mLockTextInfo.setText(R.string.wrong_pin);

        // Like CreatePinActivity's LockKeyPadOperation: a short pause, then empty dots and an
        // open keypad again.
        handler.postDelayed(this::resetPin, 200);
        handler.postDelayed(() -> mLockTextInfo.setText(R.string.enter_your_pin), 1000);

        // This screen never resets the count. The fifth wrong entry calls exit() while the reset
        // callbacks are still queued, and onDestroy then drops them.
        mIncorrectCount++;
        if (mIncorrectCount == MAX_INCORRECT) {
            exit();
        }
    }

    /**
     * Empties every dot and the entry, then reopens the keypad.
     */
    private void resetPin() {
        for (ImageView pinBox : pinBoxArray) {
            pinBox.setImageResource(R.drawable.ic_empty_dot);
        }
        userEntered = "";
        keyPadLockedFlag = false;
    }

    /** The one unlock path, for the right PIN and for a recognised fingerprint. */
    private void unlock() {
        // Stops fingerprint listening if a tap had started it.
        if (shouldRemoveFingerprintPopup && helper != null) {
            helper.removeFingerprint();
        }

        // When MainUtils.isCurrentApp holds for packageName, one of this app's own screens opens:
        // settings or the main screen, as PreferenceUtils.isSettingsScreen says.
        if (MainUtils.isCurrentApp(this, packageName)) {
            Intent intent;
            if (PreferenceUtils.isSettingsScreen(this)) {
                // A password confirmation made from settings turns app lock off before settings
                // opens again.
                if (isConfirmPass) {
                    pref.edit().putBoolean("enable_applock", false).apply();
                }
                intent = new Intent(getApplicationContext(), SettingsActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), MainActivity.class);
            }
            // NEW_TASK is needed because the start goes through the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Clears the screen-off relock state for this package and marks it unlocked before
        // finishing.
        PreferenceUtils.setUnlockPackageScreenOff(this, packageName, false);
        PreferenceUtils.setUnlocked(this, true);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Only home: letting the default back finish this screen would uncover the locked app
        // whenever exit() could not start the launcher.
        exit();
    }

    @Override
    public void onDestroy() {
        // Drops the pending reset and message callbacks so they do not touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        SpecialsBridge.maxAdViewDestroy(adView);
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // helper is set here, since only the icon click that uses it sets this flag. Listening and
        // the guide stop whenever the screen leaves the foreground, and a new tap starts them
        // again.
        if (shouldRemoveFingerprintPopup) {
            helper.removeFingerprint();
            guideFingerprint.setVisibility(View.INVISIBLE);
            shouldRemoveFingerprintPopup = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hardware, permission, an enrolled finger and a secure keyguard, then the user's setting.
        if (!MainUtils.isShowFingerprint(this) || !pref.getBoolean("use_fingerprint", true)) {
            // The "use_fingerprint" setting is on by default.
            iconFingerprint.setVisibility(View.GONE);
            return;
        }
        try {
            final FingerprintManager fingerprintManager =
                    (FingerprintManager) getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
            // A new helper and a new key under the same alias on every resume.
            helper = new FingerprintHandler();
            helper.generateKey();
            // With no usable cipher there is no fingerprint option, and the PIN keys still work.
            if (!helper.cipherInit()) {
                iconFingerprint.setVisibility(View.GONE);
                return;
            }
            iconFingerprint.setVisibility(View.VISIBLE);
            iconFingerprint.setOnClickListener(view -> {
                // A repeated tap cancels the earlier request before starting a new one.
                if (shouldRemoveFingerprintPopup) {
                    helper.removeFingerprint();
                }
                helper.startAuth(fingerprintManager);
                iconFingerprint.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.larger));

                guideFingerprint.setVisibility(View.VISIBLE);
                guideFingerprint.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.larger));

                shouldRemoveFingerprintPopup = true;
            });
            // The guide appears only after a tap.
            guideFingerprint.setVisibility(View.INVISIBLE);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "onResume: " + e);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("monk_ads", "onAdLoaded: ");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // A failed banner load is only logged here, with no retry.
        Log.d("monk_ads", "onAdLoadFailed: " + error);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    /**
     * The pattern screen's fingerprint helper in short: an AndroidKeyStore key that needs the user,
     * a cipher on it, and a success that runs unlock().
     */
    class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

        /**
         * Alias of the AES key in AndroidKeyStore.
         */
        private static final String KEY_NAME = "App lock";
        private CancellationSignal cancellationSignal;
        private Cipher cipher;

        void generateKey() {
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // The key can only be used after the user authenticates, which ties the cipher to
                // a fingerprint match.
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            } catch (Exception e) {
                // Errors are only logged; cipherInit then finds no usable key and returns false.
                Log.e(TAG, "generateKey: " + e);
            }
        }

        /** False when the key is missing or was invalidated (for example by a new enrolment). */
        boolean cipherInit() {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore is opened with load(null), since it takes no stream.
                keyStore.load(null);
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // The cipher is only handed to authenticate, wrapped in a CryptoObject.
                cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
                return true;
            } catch (Exception e) {
                Log.e(TAG, "cipherInit: " + e);
                return false;
            }
        }

        void startAuth(FingerprintManager manager) {
            // Without the USE_FINGERPRINT permission nothing starts and no callback arrives.
            if (ContextCompat.checkSelfPermission(PinWithFingerprintActivity.this, Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                cancellationSignal = new CancellationSignal();
                // cancellationSignal is kept so removeFingerprint can stop this request.
                manager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, this, null);
            } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                Log.e(TAG, "startAuth: " + e);
            }
        }

        void removeFingerprint() {
            if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
            // Cleared so that a later call does not cancel an ended request again.
            cancellationSignal = null;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Errors and fingers that don't match are only logged; the keypad remains the way to
            // unlock.
            super.onAuthenticationError(errMsgId, errString);
            Log.e("Fingerprint", "Error");
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.e("Fingerprint", "Fail");
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // Same path as a correct PIN.
            unlock();
        }
    }
}
