/*
 * Shows a lock screen over another app and unlocks it when the user draws the stored pattern or
 * touches an enrolled fingerprint. onCreate reads which package is locked, then sets up the
 * background, the app icon, the banner ad and the pattern widget. Each drawn pattern goes through
 * checkPattern, which compares its hash with the saved one. onResume checks that fingerprint
 * unlock is possible, generates a keystore key and, if a cipher can be initialised with it, shows
 * a fingerprint icon that starts listening when tapped. Both successful paths record the unlock in
 * PreferenceUtils and finish; five wrong patterns send the user to the home screen instead.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Vibrator;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.bumptech.glide.Glide;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.base.PatternBaseActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.view.PatternWidgetView;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.SettingsActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.safedk.android.internal.special.SpecialsBridge;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class PatternWithFingerprintActivity extends PatternBaseActivity implements MaxAdViewAdListener {

    /**
     * Package of the app being guarded, taken from the launching intent or, failing that, from the
     * "pk" preference.
     */
    private String packageName;
    /**
     * Set from the "confirm_pass" extra; when true, unlocking into Settings also turns off
     * "enable_applock".
     */
    private boolean isConfirmPass;
    private RelativeLayout relativeLayout;
    private Drawable icon = null;
    protected TextView guideText;
    private ImageView imageView;

    /**
     * Copy of the last drawn pattern, taken before the widget's list is cleared so it can still be
     * hashed.
     */
    private List<PatternWidgetView.Cell> lastPattern;
    /**
     * Wrong pattern attempts since onCreate; reaching 5 ends the screen.
     */
    private int mIncorrectCount;

    private SoundPool soundPool;
    private int soundSP;
    private Vibrator vib;

    private FingerprintHandler helper;
    private ImageView iconFingerprint;
    private FrameLayout guideFingerprint;
    /**
     * Becomes true once the fingerprint icon has been tapped and a listening session started, so
     * later code knows there is a session to cancel.
     */
    private Boolean shouldRemoveFingerprintPopup = false;

    private SharedPreferences pref;

    private MaxAdView adView;

    /**
     * Opens the home screen as a new task and finishes this activity, so the locked app stays
     * covered rather than being shown behind the lock; a SecurityException from starting the
     * launcher is only logged.
     */
    private void exit(){
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (SecurityException e){
            Log.e("PatternWithFingerprintActivity", "Exit: " + e);
        }
    }


    /**
     * Builds a full-width banner whose height comes from the banner_height dimension, adds it to
     * the layoutBannerAdsPattern container and starts loading; load results arrive at this
     * activity's listener methods.
     */
    public void createBannerAdPattern() {
        adView = new MaxAdView(getString(R.string.max_banner_lockscreen), this);
        adView.setListener(this);

        final int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));

        ViewGroup rootView = findViewById(R.id.layoutBannerAdsPattern);

        rootView.addView(adView);
        adView.loadAd();

    }

    /**
     * Widget callbacks: starting a stroke resets the display to the correct state, each added cell
     * gives optional sound and vibration, and a finished pattern is passed to checkPattern.
     */
    private final PatternWidgetView.OnPatternListener mPatternViewListener = new PatternWidgetView.OnPatternListener() {


        @Override
        public void onPatternStart() {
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
            // Sound is off unless the "sound" preference was turned on, while vibration is on
            // unless "vibration" was turned off; each added cell gives a 10 ms pulse.
            if (pref.getBoolean("sound", false)) {
                soundPool.play(soundSP, 1, 1, 0, 0, 1);
            }

            if (pref.getBoolean("vibration", true)) {
                vib.vibrate(10L);
            }
        }

        @Override
        public void onPatternDetected(List<PatternWidgetView.Cell> pattern) {
            checkPattern(pattern);
        }
    };


    /**
     * Hashes the drawn pattern and compares it with the "pass" preference; a match unlocks and
     * finishes, and a mismatch shakes the text and icon, clears the widget and counts the failure.
     */
    public void checkPattern(final List<PatternWidgetView.Cell> pattern){
        // The wrong mode is set first and only cleared by clearPattern on a match, so the widget
        // shows the wrong state until the result is known.
        patternView.setDisplayMode(PatternWidgetView.DisplayMode.Wrong);

        // A copy is needed because the caller's list is cleared further down in both branches.
        lastPattern = new ArrayList<>();
        lastPattern.addAll(pattern);

        final String patternSha1 = LockPatternUtils.patternToSha1(lastPattern);

        if (patternSha1.equals(pref.getString("pass", "1"))) {
            patternView.clearPattern();
            pattern.clear();

            try {
                // Any fingerprint session still listening is cancelled before finishing, so it
                // cannot fire a second unlock; failures are ignored because the pattern has
                // already unlocked.
                if (shouldRemoveFingerprintPopup){
                    helper.removeFingerprint();
                }
            } catch (Exception ignored){

            }

            // When the guarded package is this app itself, the user is sent on to Settings or
            // MainActivity rather than just dismissing the lock.
            if (MainUtils.isCurrentApp(this, packageName)) {
                if (PreferenceUtils.isSettingsScreen(this)) {
                    // A confirm-password request from Settings turns app locking off by writing
                    // "enable_applock" as false to the same preference file.
                    if (isConfirmPass){
                        final SharedPreferences pref = getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("enable_applock", false);
                        editor.apply();
                    }
                    Intent intent = new Intent(getApplicationContext(),SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            // Records the package as unlocked and the session as unlocked before finishing, so the
            // lock is not shown again straight away.
            PreferenceUtils.setUnlockPackageScreenOff(this, packageName, false);
            PreferenceUtils.setUnlocked(this, true);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else {
            guideText.setText(R.string.incorrect_pattern_drawn);
            guideText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

            imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

            patternView.setDisplayMode(PatternWidgetView.DisplayMode.Wrong);

            patternView.clearPattern();

            // For example, after four wrong patterns the count is 4; the fifth makes it 5, exit
            // runs and the method returns before the delayed text reset is scheduled.
            mIncorrectCount++;

            if (mIncorrectCount == 5){
                exit();
                return;
            }

            // The guide text goes back to the drawing prompt after 2000 ms, leaving the error
            // message visible for that long.
            new Handler().postDelayed(() -> {
                guideText.setText(R.string.draw_unlock_pattern);
            }, 2000);

            pattern.clear();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The task id is stored and the unlocked flag is cleared before anything else, so an
        // unlock recorded earlier does not carry over to this screen.
        PreferenceUtils.setTaskId(this, getTaskId());
        PreferenceUtils.setUnlocked(this, false);

        // Lets the window extend past the screen decorations so the lock layout can cover the full
        // display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mIncorrectCount = 0;

        pref = getApplication().getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);

        packageName = getIntent().getStringExtra("pkgname");

        isConfirmPass = getIntent().getBooleanExtra("confirm_pass", false);

        // Without the "pkgname" extra, the package saved under "pk" is used instead.
        if (packageName == null) {
            packageName = pref.getString("pk", "");
        }

        // An unknown package leaves the icon null, and the image view then shows no icon.
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = null;
        }

        setContentView(R.layout.activity_pattern_fingerprint_lock);

        relativeLayout = findViewById(R.id.pattern_layout);
        guideText = findViewById(R.id.pattern_guide_text);

        createBannerAdPattern();

        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        soundSP = soundPool.load(getApplicationContext(), R.raw.sound, 1);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        ImageView bg = findViewById(R.id.bg);
        imageView = findViewById(R.id.img_app);

        try {
            imageView.setImageDrawable(icon);
        } catch (Exception ignored) {

        }

        // A "bg" value of 0 means a custom background stored as a Base64 string under "bgg"; any
        // other value picks a built-in wallpaper by the "PatternType" index.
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
                // An out-of-range index would throw ArrayIndexOutOfBoundsException, which this
                // catch does not cover; only a missing resource or running out of memory is
                // logged.
                bg.setImageResource(CONST.mWallpaperIds[pref.getInt("PatternType", 0)]);
            } catch (Resources.NotFoundException | OutOfMemoryError e) {
                Log.e("CreatePattern", "" + e);
            }
        }

        ImageView forgetPass = findViewById(R.id.img_forget_pass);
        forgetPass.setVisibility(View.GONE);

        shouldRemoveFingerprintPopup = false;

        patternView = findViewById(R.id.pattern_widget_view);
        patternView.setTactileFeedbackEnabled(false);
        patternView.setOnPatternListener(mPatternViewListener);

        // When the user turned pattern visibility off, the widget is switched to stealth mode.
        if (!pref.getBoolean("pattern_visible", true)) {
            patternView.setInStealthMode(true);
        }
    }

    @Override
    public void onBackPressed() {
        exit();
        super.onBackPressed();
    }

    /**
     * Destroys the banner through SpecialsBridge and releases the SoundPool loaded in onCreate.
     */
    @Override
    public void onDestroy() {
        SpecialsBridge.maxAdViewDestroy(adView);
        soundPool.release();
        super.onDestroy();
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
     * Cancels any fingerprint session and hides its guide while the screen is not in front, so the
     * sensor is not left listening in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (shouldRemoveFingerprintPopup){
            helper.removeFingerprint();
            guideFingerprint.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Fingerprint unlock is offered only when there is hardware, USE_FINGERPRINT is granted, at
     * least one fingerprint is enrolled, the device lock is secure and "use_fingerprint" is not
     * off. A key is generated on each resume, and the icon only appears if a cipher can be
     * initialised with it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            Context context = getApplicationContext();
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {

                    //check that the user has registered at least 1 fingerprint
                    if (fingerprintManager.hasEnrolledFingerprints()) {

                        //check that the lockscreen is secured
                        if (keyguardManager.isKeyguardSecure()) {

                            if (pref.getBoolean("use_fingerprint", true)) {
                                helper = new FingerprintHandler(this);
                                helper.generateKey();

                                if (helper.cipherInit()) {
                                    iconFingerprint = findViewById(R.id.img_fingerprint);
                                    guideFingerprint = findViewById(R.id.guide_fingerprint);

                                    iconFingerprint.setVisibility(View.VISIBLE);
                                    // Each tap cancels any session still running before starting a
                                    // new one, so only one listening session is open at a time.
                                    iconFingerprint.setOnClickListener(view -> {
                                        if (shouldRemoveFingerprintPopup){
                                            helper.removeFingerprint();
                                        }
                                        helper.startAuth(fingerprintManager, new FingerprintManager.CryptoObject((Cipher) null));
                                        iconFingerprint.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.larger));

                                        guideFingerprint.setVisibility(View.VISIBLE);
                                        guideFingerprint.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.larger));

                                        shouldRemoveFingerprintPopup = true;
                                    });

                                    guideFingerprint.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }

        } catch (SecurityException | IllegalArgumentException e){
            Log.e("PatternWithFingerprintActivity", "onResume: " + e);
        }
    }

    /**
     * Read once when the activity is created; the KITKAT check below depends on it.
     */
    private int currentApiVersion = Build.VERSION.SDK_INT;

    /**
     * Immersive flags are applied again each time the window gains focus, so the status and
     * navigation bars stay hidden after interruptions such as dialogs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("finger", "onWindowFocusChanged: ");
        if (this.currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Inner class, so it can use the activity's packageName and isConfirmPass and start or finish
     * activities. It holds the keystore, the cipher and the cancellation signal of the current
     * authentication.
     */
    class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

        private Context context;
        private CancellationSignal cancellation_signal;
        private Cipher cipher;

        private KeyStore keyStore;


        /**
         * The context must be an Activity, because a successful match casts it to Activity to
         * finish it.
         */
        public FingerprintHandler(Context mContext) {
            this.context = mContext;
        }

        /**
         * Loads the "App lock" key from the keystore and initialises an AES/CBC/PKCS7 cipher for
         * encryption with it; false means fingerprint unlock should not be offered. The keystore
         * must already have been obtained by generateKey.
         */
        public boolean cipherInit() {

            try {
                this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

                try {
                    keyStore.load(null);
                    SecretKey key = (SecretKey) keyStore.getKey("App lock", null);
                    this.cipher.init(Cipher.ENCRYPT_MODE, key);
                    return true;
                } catch (KeyPermanentlyInvalidatedException e) {
                    return false;
                } catch (IOException | InvalidKeyException | KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException | CertificateException ex) {
                    Log.e("PatternWithFingerprintActivity", "Failed to init Cipher: "+ex);
                    return false;
                }

            } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                Log.e("PatternWithFingerprintActivity", "Failed to get Cipher: "+ex);
                return false;
            }
        }

        /**
         * Gets the Android keystore and generates an AES key under the alias "App lock" for
         * encrypt and decrypt in CBC mode with PKCS7 padding. The key can only be used after user
         * authentication, and any failure is only logged.
         */
        public void generateKey() {
            //Get the reference to the key store
            //Key generator to generate the key

            try {
                // A failure here is ignored and leaves keyStore unset, so the load calls below and
                // in cipherInit depend on this succeeding.
                this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (Exception ignored) {

            }

            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");

                try {
                    this.keyStore.load(null);
                    keyGenerator.init(new KeyGenParameterSpec.Builder("App lock",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
                    keyGenerator.generateKey();
                } catch (IOException | InvalidAlgorithmParameterException | ProviderException | NoSuchAlgorithmException | CertificateException ex) {
                    Log.e("PatternWithFingerprintActivity", "KeyGenerator: "+ex);
                }

            }
            catch (NoSuchAlgorithmException | NoSuchProviderException | ProviderException ex) {
                Log.e("PatternWithFingerprintActivity", "Failed to get KeyGenerator instance: "+ex);
            }
        }

        /**
         * Errors and unmatched fingerprints are only logged; the pattern stays available and
         * nothing is counted against mIncorrectCount.
         */
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            Log.e("Fingerprint", "Error");
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.e("Fingerprint", "Fail");
        }


        /**
         * Follows the same unlock path as a correct pattern: optional routing to Settings or
         * MainActivity for this app, then recording the unlock and finishing the activity with a
         * fade.
         */
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            Log.e("Fingerprint", "Succeeded");

            if (MainUtils.isCurrentApp(context, packageName)) {
                if (PreferenceUtils.isSettingsScreen(context)) {
                    if (isConfirmPass){
                        final SharedPreferences pref = getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("enable_applock", false);
                        editor.apply();
                    }
                    Intent intent = new Intent(context,SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                else{
                    Intent intent = new Intent(context,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            PreferenceUtils.setUnlockPackageScreenOff(context, packageName, false);
            PreferenceUtils.setUnlocked(context, true);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Cancels the current signal only if it is still live, then drops it, so repeated calls
         * after a cancel do nothing.
         */
        public void removeFingerprint(){
            try {
                if (cancellation_signal != null){
                    if (!cancellation_signal.isCanceled()) {
                        cancellation_signal.cancel();
                        cancellation_signal = null;
                    }
                }
            } catch (SecurityException | IllegalArgumentException | NullPointerException e){
                Log.e("Pattern FingerprintHandler", "Fail to removeFingerPrint: " + e);
            }
        }

        /**
         * Checks the permission again, then starts listening with a fresh CancellationSignal kept
         * in the field so removeFingerprint can stop it. With a null handler, results arrive on
         * the main thread.
         */
        public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                try {
                    cancellation_signal = new CancellationSignal();
                    manager.authenticate(cryptoObject, cancellation_signal, 0, this, null);
                } catch (SecurityException | IllegalArgumentException | NullPointerException e){
                    Log.e("Pattern FingerprintHandler", "Fail to startAuth: " + e);
                }
            }
        }
    }
}
