/*
 * Lets the user pick a four-digit PIN by typing it twice on a themed keypad, then saves it as the
 * app's lock. Each key press goes through click, which fills the dots, keeps the first entry in
 * pin and compares the second entry against it. The fields userEntered, pin and keyPadLockedFlag
 * are shared with LockKeyPadOperation, which clears the entry on the UI thread after a short
 * delay. When the screen is opened to change a PIN or from the theme screen, an interstitial ad is
 * loaded at start and shown after saving, and onAdHidden routes onward. Otherwise, after saving,
 * the user goes to the permission guide or to the main screen, depending on which permissions are
 * granted.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.bumptech.glide.Glide;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.CreatePatternActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.theme.PinThemeActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.SettingsActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.guide.EnablePermissionActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.AppLovinHelper;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;
import com.telratia.lockapps.fingerprintlock.applock.utils.PermissionUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.StatusBarUtils;

import java.util.concurrent.TimeUnit;

public class CreatePinActivity extends AppCompatActivity implements MaxAdListener {

    private static final String TAG = "PinWithFingerprintActivity";
    private TextView mLockTextInfo;
    private SoundPool soundPool;
    private int soundSP;
    private Vibrator vib;
    /**
     * Counts ad load failures since the last successful load; it is only incremented and reset,
     * and the retry delay does not depend on it.
     */
    private int retryAttempt;
    private ImageView pinBox0, pinBox1, pinBox2, pinBox3;
    private Animation shake;
    /**
     * True while a first-entry reset is pending; click then ignores digits but still animates and
     * gives feedback.
     */
    private boolean keyPadLockedFlag = false;
    /**
     * Digits of the current attempt, from zero to four characters; its length picks the dot to
     * fill or clear.
     */
    private String userEntered;
    private LinearLayout pinshake;
    /**
     * Dots in on-screen order, so index i shows the state of digit i+1.
     */
    private 	ImageView pinBoxArray[];
    private FrameLayout button1, button2, button3, button4, button5, button6, button7,
            button8, button9, button0;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Stays empty until the first four digits are entered; a length of four marks the confirmation
     * phase.
     */
    private String pin = "";
    private ImageView bg;
    private boolean isAddedPassFromTheme;
    private boolean isChangedPass;
    private MaxInterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        setContentView(R.layout.activity_create_pin);
        // Both extras default to false, so a plain launch neither loads an ad nor returns to the
        // settings or theme screens.
        isChangedPass = getIntent().getBooleanExtra("change_pass", false);
        isAddedPassFromTheme = getIntent().getBooleanExtra("add_pass_from_theme", false);
        if (isChangedPass || isAddedPassFromTheme) {
            // The ad is requested up front so it has time to load before the PIN is confirmed.
            setupInterstitialAd();
        }
        pref = getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = pref.edit();
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        userEntered = "";
        pinBoxArray = new ImageView[4];
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads asynchronously, so a key pressed before loading finishes may play no
        // sound.
        soundSP = soundPool.load(getApplicationContext(), R.raw.sound, 1);

        mLockTextInfo = findViewById(R.id.lock_info);
        mLockTextInfo.setText(R.string.enter_your_pin);

        bg = findViewById(R.id.bg);

        // A value of 0 means a custom picture stored as Base64 text under "bgg"; any other value,
        // 1 by default, uses a built-in wallpaper picked by PinType.
        if (pref.getInt("bg", 1) == 0) {
            try {
                // Any failure while decoding or loading is swallowed, which leaves the layout's
                // own image in the view.
                byte[] b = Base64.decode(pref.getString("bgg", ""), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                Glide.with(getApplicationContext())
                        .load(bitmap)
                        .thumbnail()
                        .into(bg);
            } catch (Exception ignored) { }
        } else {
            try {
                // PinType indexes the same theme as the key backgrounds below; the caught errors
                // are only logged and the background stays as it is.
                bg.setImageResource(CONST.mWallpaperIds[pref.getInt("PinType", 0)]);
            }catch(Resources.NotFoundException | OutOfMemoryError e){
                Log.e("CreatePin",""+e);
            }
        }

        RelativeLayout pattern = findViewById(R.id.btn_pattern);
        if (isChangedPass) {
            // INVISIBLE keeps the button's space, so the layout does not shift when pattern
            // creation is hidden during a change.
            pattern.setVisibility(View.INVISIBLE);
        }
        // Switching to pattern creation finishes this screen, so any half-typed PIN is discarded.
        pattern.setOnClickListener(v -> {
            startActivity(new Intent(this, CreatePatternActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        //get the linearlayout containing the pin textboxes so that we can shake them in case the pins don't match
        pinshake = findViewById(R.id.pin_circle_layout);

        // get the pin boxes
        pinBox0 = findViewById(R.id.pinCircle0);
        pinBox1 = findViewById(R.id.pinCircle1);
        pinBox2 = findViewById(R.id.pinCircle2);
        pinBox3 = findViewById(R.id.pinCircle3);

        pinBoxArray[0] =pinBox0;
        pinBoxArray[1] =pinBox1;
        pinBoxArray[2] =pinBox2;
        pinBoxArray[3] =pinBox3;

        button0 = findViewById(R.id.btn0);
        // Each key passes its digit as a one-character string, which click appends to userEntered.
        button0.setOnClickListener(view -> click(view,"0"));
        button1 = findViewById(R.id.btn1);
        button1.setOnClickListener(view -> click(view,"1"));
        button2 = findViewById(R.id.btn2);
        button2.setOnClickListener(view -> click(view,"2"));
        button3 = findViewById(R.id.btn3);
        button3.setOnClickListener(view -> click(view,"3"));
        button4 = findViewById(R.id.btn4);
        button4.setOnClickListener(view -> click(view,"4"));
        button5 = findViewById(R.id.btn5);
        button5.setOnClickListener(view -> click(view,"5"));
        button6 = findViewById(R.id.btn6);
        button6.setOnClickListener(view -> click(view,"6"));
        button7 = findViewById(R.id.btn7);
        button7.setOnClickListener(view -> click(view,"7"));
        button8 = findViewById(R.id.btn8);
        button8.setOnClickListener(view -> click(view,"8"));
        button9 = findViewById(R.id.btn9);
        button9.setOnClickListener(view -> click(view,"9"));

        RelativeLayout back = findViewById(R.id.back);
        // Gives the same sound and vibration feedback as the digit keys before leaving through
        // handleBackClick.
        back.setOnClickListener(view -> {
            if (pref.getBoolean("sound", false)) {
                soundPool.play(soundSP, 1, 1, 0, 0, 1);
            }
            if (pref.getBoolean("vibration", true)) {
                vib.vibrate(10);
            }
            handleBackClick();
        });

        try
        {
            // Every key gets the same background drawable, chosen from the theme table by PinType.
            button0.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button1.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button2.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button3.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button4.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button5.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button6.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button7.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button8.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button9.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
            button0.setBackgroundResource(CONST.pinBgIds[pref.getInt("PinType", 0)]);
        }catch (Resources.NotFoundException e){
            Log.e(TAG, "init: "+e);
        }

    }


    @Override
    public void onBackPressed() {
        handleBackClick();
        super.onBackPressed();
    }

    /**
     * From the theme flow it opens the main screen, and from the change flow the settings screen.
     * A plain setup only finishes, which returns to whatever started it.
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

    public void click(View view, String number) {
        // The press animation and feedback run even while the keypad is locked; only the digit
        // itself is dropped.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.larger);
        view.startAnimation(animation);
        if (pref.getBoolean("sound", false)) {
            soundPool.play(soundSP, 1, 1, 0, 0, 1);
        }
        if (pref.getBoolean("vibration", true)) {
            vib.vibrate(10);
        }
        if (!keyPadLockedFlag) {
            if(userEntered.length() < 4) {
                userEntered += number;
                // The new length minus one is the position just filled; for example "37" fills dot
                // index 1, the second dot.
                pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.ic_filled_dot);
                if (userEntered.length() == 4) {
                    // For example, a first entry of 1234 sets pin to "1234", locks the keypad and
                    // asks for re-entry; the dots clear about 200 ms later.
                    if(pin.length()!=4) { //when a pin has not yet been created
                        keyPadLockedFlag = true; //while pin is being reentered to confirm, disable keypad
                        new LockKeyPadOperation().execute("");
                        mLockTextInfo.setText(R.string.re_enter_password);
                        // userEntered still holds the four digits here, because the task clears it
                        // later in onPostExecute on this same thread.
                        pin = userEntered; //cache the user's first entered pin
                    }else{
                        // check if the pin entered matches the one the user had previously entered
                        if (userEntered.equals(pin)) { // WHEN USER SUCCESSFULLY PROVIDES PIN
                            // Four separate synchronous commits store the PIN, LockType 0 and both
                            // setup flags before any navigation.
                            editor.putString("pin", pin);
                            editor.commit();
                            editor.putInt("LockType", 0);
                            editor.commit();
                            editor.putBoolean("LockSetup", true);
                            editor.commit();
                            editor.putBoolean("LockSetupPin", true);
                            editor.commit();
                            // In the change and theme flows, the helper receives the loaded ad;
                            // once the ad closes, onAdHidden chooses the next screen.
                            if (isChangedPass || isAddedPassFromTheme) {
                                AppLovinHelper.getInstance()
                                        .showInterAdsBeforeFinish(this, interstitialAd);
                            } else {
                                // For this one manufacturer string, the background-start
                                // permission is also required; if any check fails, the permission
                                // guide opens instead of the main screen.
                                if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {

                                    if (!Settings.canDrawOverlays(this)
                                            || !PermissionUtils.isAccessGranted(this)
                                            || !PermissionUtils.canBackgroundStart(this)) {
                                        startActivity(
                                                new Intent(getApplicationContext(),
                                                        EnablePermissionActivity.class));
                                    } else {
                                        // Passes false for this app's own package before opening
                                        // the main screen.
                                        PreferenceUtils.setUnlockPackageScreenOff(this, getPackageName(), false);
                                        startActivity(
                                                new Intent(getApplicationContext(), MainActivity.class));
                                        // The early return skips the finish and fade below, so on
                                        // this branch this screen is not finished here.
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
                                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                            }
                        } else {
                            // On a mismatch, pin is kept so that only the confirmation has to be
                            // retried. The task clears the dots, and the prompt returns after one
                            // second.
                            pinshake.startAnimation(shake);
                            mLockTextInfo.setText(R.string.pin_not_match);
                            new LockKeyPadOperation().execute("");
                            new Handler().postDelayed( () -> mLockTextInfo.setText(R.string.re_enter_password), 1000);
                        }
                    }
                }
            }else{ //this blocks the user from entering more than 4 keys
                // Reached only when four digits are already held and the keypad is unlocked; the
                // old entry is dropped and a new one starts with the pressed digit.
                pinBoxArray[0].setImageResource(R.drawable.ic_empty_dot);
                pinBoxArray[1].setImageResource(R.drawable.ic_empty_dot);
                pinBoxArray[2].setImageResource(R.drawable.ic_empty_dot);
                pinBoxArray[3].setImageResource(R.drawable.ic_empty_dot);
                userEntered = ""; //this empties out the value in memory so it doesnt persist and add with
                // what the user enters next time, basically emptying what he entered
                userEntered += number; //then add the number the user pressed to what is now an empty
                //string to store in the variable
                Log.v("PinView", "User entered=" + userEntered); //then print it to check
                pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.ic_filled_dot); //then color the
                // UI for the user showing he has plugged in one key
            }

            // The backspace handler is attached here on each unlocked digit press, so it takes
            // effect only after the first such press.
            View backspace = findViewById(R.id.btn_backspace);
            backspace.setOnClickListener(view1 -> {
                if (pref.getBoolean("sound", false)) {
                    soundPool.play(soundSP, 1, 1, 0, 0, 1);
                }

                if (pref.getBoolean("vibration", true)) {
                    vib.vibrate(10);
                }

                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.larger);
                view1.startAnimation(animation1);
                if (!keyPadLockedFlag) {
                    if (userEntered.length() > 0) {
                        // Dropping the last digit makes the new length equal to the index of the
                        // dot to clear; for example "123" becomes "12" and clears dot index 2.
                        userEntered = userEntered.substring(0, userEntered.length() - 1);
                        pinBoxArray[userEntered.length()].setImageResource(R.drawable.ic_empty_dot);
                    }
                }
            });

        }


    }

    /**
     * Waits about 200 ms on a background thread, then on the UI thread empties the dots and
     * userEntered and unlocks the keypad. As an inner class it reaches the activity's fields
     * directly.
     */
    public class LockKeyPadOperation extends AsyncTask<String, Void, String> {
        private LockKeyPadOperation() {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        public String doInBackground(String... params) {

            // Two sleeps of 100 ms each; an interrupt is ignored and the loop simply continues.
            for(int i=0;i<2;i++){

                try {

                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

            }
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {
            //restore pinbox attributes to default
            pinBoxArray[0].setImageResource(R.drawable.ic_empty_dot);
            pinBoxArray[1].setImageResource(R.drawable.ic_empty_dot);
            pinBoxArray[2].setImageResource(R.drawable.ic_empty_dot);
            pinBoxArray[3].setImageResource(R.drawable.ic_empty_dot);
            // Clearing the entry here, and not in click, keeps the fourth dot visible until the
            // delay ends.
            userEntered="";
            //unlock keypad
            keyPadLockedFlag = false;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * The ad unit id comes from a string resource and this activity is the listener; loadAd
     * returns at once and reports through onAdLoaded or onAdLoadFailed.
     */
    void setupInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.max_inter), this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Frees the sound resources held by the pool; it must come before the superclass call so
        // it runs on every destroy.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d("monk_ads", "onAdLoaded: ");
        // A successful load resets the failure count.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        Log.d("monk_ads", "onAdLoadFailed: " + error);
        retryAttempt++;
        // The retry delay is a fixed 30 seconds, whatever the value of retryAttempt.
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
        // When display fails, a new load is requested; this method does not navigate anywhere.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) { }

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdHidden(final MaxAd ad) {
        if (isAddedPassFromTheme) {
            startActivity(new Intent(this, PinThemeActivity.class));
        } else if (isChangedPass) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
