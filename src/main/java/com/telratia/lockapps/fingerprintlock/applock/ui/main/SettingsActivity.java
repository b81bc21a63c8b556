/*
 * Shows the app-lock settings screen and keeps every switch and the lock-type choice in the
 * private "AppLockPreferences" store, committing each change at once through one shared editor.
 * onCreate finds the views and opens the store, and only then calls handleOnCheckedChangeListener,
 * which loads the stored values into the controls and attaches their listeners. The "LockType" int
 * picks the credential: 1 means pattern, 0 means PIN, and 1 is the default when unset.
 * PreferenceUtils marks the settings screen as open from onCreate until onDestroy, and
 * SplashActivity reads that mark to skip its countdown.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.CreatePatternActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.safedk.android.utils.Logger;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {
    boolean enabled = true;
    RelativeLayout fingerprintLayout;
    View fingerprintLine;
    SwitchCompat fingerprintSwitch;
    /**
     * Opened in onCreate; every listener below reads from it, so it must be set before
     * handleOnCheckedChangeListener runs.
     */
    private SharedPreferences pref;
    /**
     * One editor is shared by all listeners, and each change is written with a synchronous commit
     * right away.
     */
    private SharedPreferences.Editor editor;
    private TextView lockType;
    private RadioButton pin;
    private RadioButton pattern;
    private RadioGroup radioGroup;


    /**
     * Each switch gets its stored value before its listener is attached, so loading the value does
     * not write it back or start a screen.
     */
    private void handleOnCheckedChangeListener() {
        final SwitchCompat enabledSwitch = findViewById(R.id.app_lock);
        enabledSwitch.setChecked(pref.getBoolean("enable_applock", true));
        enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("enable_applock", true);
                editor.commit();

            } else {
                // Turning the lock off writes nothing here. It opens the lock screen for the
                // current type with confirm_pass and this package name. If LockType is neither 1
                // nor 0, nothing opens.
                if (pref.getInt("LockType", 1) == 1) {
                    Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), PatternWithFingerprintActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("pkgname", SettingsActivity.this.getPackageName());
                    intent.putExtra("confirm_pass", true);
                    safeStartActivity(this, intent);
                } else if (pref.getInt("LockType", 1) == 0) {
                    Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), PinWithFingerprintActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("pkgname", SettingsActivity.this.getPackageName());
                    intent.putExtra("confirm_pass", true);
                    safeStartActivity(this, intent);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener((radioGroup, checkId) -> {
            // Choosing pattern before a pattern exists opens pattern creation in change mode and
            // leaves LockType untouched. LockType becomes 1 only when LockSetupPattern is already
            // true.
            if (checkId == R.id.pattern_radio) {
                if (!pref.getBoolean("LockSetupPattern", false)) {
                    Intent intent = new Intent(SettingsActivity.this, CreatePatternActivity.class);
                    intent.putExtra("change_pass", true);
                    safeStartActivity(this, intent);
                } else {
                    editor.putInt("LockType", 1);
                    editor.commit();
                    lockType.setText(getString(R.string.change_pattern));
                }
            } else if (pref.getString("pin", null) == null) {
                safeStartActivity(this, new Intent(this, CreatePinActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                // A stored PIN that is not marked set up opens creation in change mode. Otherwise
                // LockType becomes 0 and the label switches to the change-PIN text.
                if (!pref.getBoolean("LockSetupPin", false)) {
                    Intent intent = new Intent(SettingsActivity.this, CreatePinActivity.class);
                    intent.putExtra("change_pass", true);
                    safeStartActivity(this, intent);
                } else {
                    editor.putInt("LockType", 0);
                    editor.commit();
                    lockType.setText(getString(R.string.change_pin));
                }
            }
        });
        // Tapping the label re-creates the current credential. LockType 1 opens the pattern
        // screen, and any other value opens the PIN screen.
        lockType.setOnClickListener(v -> {
            if (pref.getInt("LockType", 1) == 1) {
                Intent intent = new Intent(this, CreatePatternActivity.class);
                intent.putExtra("change_pass", true);
                safeStartActivity(this, intent);
            } else {
                Intent intent = new Intent(this, CreatePinActivity.class);
                intent.putExtra("change_pass", true);
                safeStartActivity(this, intent);
            }
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        // This and the switches below each mirror one boolean key. The defaults are:
        // pattern_visible true, use_fingerprint true, vibration true, sound false, lock_uninstall
        // true, relock_screen_on false.
        final SwitchCompat patternVisibleSwitch = findViewById(R.id.pattern_visible);
        patternVisibleSwitch.setChecked(pref.getBoolean("pattern_visible", true));
        patternVisibleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("pattern_visible", true);
                editor.commit();
            } else {
                editor.putBoolean("pattern_visible", false);
                editor.commit();
            }
        });
        // The fingerprint switch is loaded and wired even when onCreate has hidden its row.
        fingerprintSwitch.setChecked(pref.getBoolean("use_fingerprint", true));
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("use_fingerprint", true);
                editor.commit();
            } else {
                editor.putBoolean("use_fingerprint", false);
                editor.commit();
            }
        });
        final SwitchCompat vibrationSwitch = findViewById(R.id.vibration);
        vibrationSwitch.setChecked(pref.getBoolean("vibration", true));
        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("vibration", true);
                editor.commit();
            } else {
                editor.putBoolean("vibration", false);
                editor.commit();
            }
        });
        final SwitchCompat soundSwitch = findViewById(R.id.sound);
        soundSwitch.setChecked(pref.getBoolean("sound", false));
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("sound", true);
                editor.commit();
            } else {
                editor.putBoolean("sound", false);
                editor.commit();
            }
        });
        final SwitchCompat uninstallSwitch = findViewById(R.id.lock_uninstall_app);
        uninstallSwitch.setChecked(pref.getBoolean("lock_uninstall", true));
        uninstallSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("lock_uninstall", true);
                editor.commit();
            } else {
                editor.putBoolean("lock_uninstall", false);
                editor.commit();
            }
        });
        final SwitchCompat relockSwitch = findViewById(R.id.relock);
        relockSwitch.setChecked(pref.getBoolean("relock_screen_on", false));
        relockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("relock_screen_on", true);
                editor.commit();
            } else {
                editor.putBoolean("relock_screen_on", false);
                editor.commit();
            }
        });
        // The group listener is already attached, so checking a radio here runs it. For example,
        // with LockType 1 and LockSetupPattern true, it re-commits 1 and sets the change-pattern
        // label.
        if (pref.getInt("LockType", 1) == 1) {
            pattern.setChecked(true);
            lockType.setText(getString(R.string.change_pattern));
        } else {
            pin.setChecked(true);
            lockType.setText(getString(R.string.change_pin));
        }
        Log.d("settings_screen", "getNavigationBarInteractionMode: " + MainUtils.getNavigationBarInteractionMode(this));
    }

    /**
     * Logs a fixed line, returns quietly on a null intent, and otherwise starts the intent from
     * the given context. Callers pass this activity, so the intent needs no new-task flag.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Same routing as the lock-off path but without confirm_pass. A LockType other than 1 or 0
     * starts nothing. It is called from onResume.
     */
    private void startLockScreen() {
        Log.d("settings_screen", "LOCK_TYPE: " + pref.getInt("LockType", 1));
        if (pref.getInt("LockType", 1) == 1) {
            Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), PatternWithFingerprintActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pkgname", SettingsActivity.this.getPackageName());
            safeStartActivity(this, intent);
        } else if (pref.getInt("LockType", 1) == 0) {
            Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), PinWithFingerprintActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pkgname", SettingsActivity.this.getPackageName());
            safeStartActivity(this, intent);
        }
    }

    /**
     * Back always opens MainActivity explicitly, instead of relying on whatever lies below this
     * screen.
     */
    @Override
    public void onBackPressed() {
        safeStartActivity(this, new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        // Throws if the toolbar set above yields no action bar, since the up arrow depends on it.
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        pref = getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = pref.edit();
        fingerprintSwitch = findViewById(R.id.fingerprint);
        fingerprintLayout = findViewById(R.id.layout_use_fingerprint);
        fingerprintLine = findViewById(R.id.line_use_fingerprint);

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // When MainUtils says fingerprint should not be shown, both the row and its divider line
        // are removed from layout.
        if (!MainUtils.isShowFingerprint(this)) {
            fingerprintLayout.setVisibility(View.GONE);
            fingerprintLine.setVisibility(View.GONE);
        } else {
            fingerprintManager.hasEnrolledFingerprints();
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintLine.setVisibility(View.VISIBLE);
        }
        lockType = findViewById(R.id.locktype_title);
        pin = findViewById(R.id.pin_radio);
        pattern = findViewById(R.id.pattern_radio);
        radioGroup = findViewById(R.id.locktype_radio_group);
        // Must come after every findViewById above, because the listener setup uses lockType, pin,
        // pattern, radioGroup and fingerprintSwitch.
        handleOnCheckedChangeListener();
        PreferenceUtils.setIsSettingsScreen(this, true);
    }

    @Override
    protected void onDestroy() {
        Log.d("settings_screen", "onDestroy: ");
        PreferenceUtils.setIsSettingsScreen(this, false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled here. It behaves like back but returns true instead
        // of calling super.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        safeStartActivity(this, new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("settings_screen", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the radio and label on each resume, because the creation screens may have
        // changed LockType. Checking the radio also runs the group listener.
        if (pref.getInt("LockType", 1) == 1) {
            pattern.setChecked(true);
            lockType.setText(getString(R.string.change_pattern));
        } else {
            pin.setChecked(true);
            lockType.setText(getString(R.string.change_pin));
        }
        // The unlocked-before-screen-off mark for this package is cleared before the lock screen
        // starts, so the next resume does not lock again.
        if (PreferenceUtils.isUnlockedPackageScreenOff(this, getPackageName())) {
            PreferenceUtils.setUnlockPackageScreenOff(this, getPackageName(), false);
            startLockScreen();
        }
    }
}
