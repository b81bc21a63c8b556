/*
 * Robolectric tests for SettingsActivity, run over shared preferences that @Before seeds with a
 * ready PIN lock. Each check clicks a control, then reads a preference key, the next started
 * intent or a view's visibility. open rebuilds the screen so saved state can be read back, and it
 * clears launches made while opening. LockType 0 goes with the PIN screens and 1 with the pattern
 * screens, and the LockSetup flags decide whether picking a type starts its create screen.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.nextStartedActivity;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.CreatePatternActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The state CreatePinActivity leaves: PIN 1234 set up and the app just unlocked. */
    @Before
    public void pinSetUp() {
        // LockType 0 is the PIN type; LockSetupPin marks the PIN as already created.
        prefs().edit().putString("pin", "1234").putInt("LockType", 0).putBoolean("LockSetup", true)
                .putBoolean("LockSetupPin", true).commit();
        // Clearing the screen-off flag keeps open from jumping to the lock screen.
        PreferenceUtils.setUnlockPackageScreenOff(app(), app().getPackageName(), false);
    }

    private static Activity open() {
        Activity a = Robolectric.buildActivity(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).setup().get();
        shadowOf(app()).clearNextStartedActivities();
        return a;
    }

    private static CompoundButton button(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void switchesAreSavedAndReadBack() {
        int[] ids = {R.id.vibration, R.id.sound, R.id.pattern_visible, R.id.lock_uninstall_app, R.id.relock};
        String[] keys = {"vibration", "sound", "pattern_visible", "lock_uninstall", "relock_screen_on"};
        Activity a = open();
        // Defaults are not assumed: each switch's starting state is recorded, and the click must
        // flip it.
        boolean[] was = new boolean[5];
        for (int i = 0; i < 5; i++) {
            was[i] = button(a, ids[i]).isChecked();
            button(a, ids[i]).performClick();
            // Reading with was[i] as the default means a missing key fails the check, so the click
            // must write the key; the key name is the failure message.
            assertEquals(keys[i], !was[i], prefs().getBoolean(keys[i], was[i]));
        }
        // A fresh screen must show the flipped states read back from preferences.
        a = open();
        for (int i = 0; i < 5; i++) {
            assertEquals(keys[i], !was[i], button(a, ids[i]).isChecked());
        }
    }

    @Test
    public void turningAppLockOffAsksForThePinFirst() {
        // Turning app lock off saves nothing yet; it starts the PIN lock screen in confirm mode
        // for this app.
        button(open(), R.id.app_lock).performClick();
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(PinWithFingerprintActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("confirm_pass", false));
        assertEquals(app().getPackageName(), lock.getStringExtra("pkgname"));
        // Read with true as the default, so the key is absent or still true until the PIN is
        // confirmed.
        assertTrue(prefs().getBoolean("enable_applock", true));

        // Entering the saved PIN on that lock screen completes the change.
        typePin(Robolectric.buildActivity(PinWithFingerprintActivity.class, lock).setup().get(), "1234");
        assertFalse(prefs().getBoolean("enable_applock", true));

        // With the pattern type, the same switch opens the pattern lock screen.
        prefs().edit().putInt("LockType", 1).putBoolean("enable_applock", true).commit();
        Activity a = open();
        shadowOf(app()).clearNextStartedActivities();
        button(a, R.id.app_lock).performClick();
        assertEquals(PatternWithFingerprintActivity.class, nextStartedActivity());
    }

    @Test
    public void lockTypeRadiosSetUpOrSwitchTheType() {
        Activity a = open();
        // No pattern exists yet, so picking pattern starts its create screen with change_pass and
        // leaves LockType at 0.
        button(a, R.id.pattern_radio).performClick();
        Intent create = shadowOf(app()).getNextStartedActivity();
        assertEquals(CreatePatternActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("change_pass", false));
        assertEquals(0, prefs().getInt("LockType", 1));

        // Once a pattern exists, the radios only switch LockType and start nothing.
        prefs().edit().putBoolean("LockSetupPattern", true).commit();
        a = open();
        button(a, R.id.pattern_radio).performClick();
        assertEquals(1, prefs().getInt("LockType", 0));
        button(a, R.id.pin_radio).performClick();
        assertEquals(0, prefs().getInt("LockType", 1));
        assertNull(nextStartedActivity());

        // After the clear no PIN exists, so picking PIN from a pattern lock starts the PIN create
        // screen.
        prefs().edit().clear().putInt("LockType", 1).putBoolean("LockSetupPattern", true).commit();
        button(open(), R.id.pin_radio).performClick();
        assertEquals(CreatePinActivity.class, nextStartedActivity());
    }

    @Test
    public void fingerprintRowOnlyWithUsableFingerprint() {
        assertEquals(View.GONE, open().findViewById(R.id.layout_use_fingerprint).getVisibility());
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        // The row shows once hardware, an enrolled fingerprint, a secure keyguard and the
        // permission are all present.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        assertEquals(View.VISIBLE, open().findViewById(R.id.layout_use_fingerprint).getVisibility());
    }

    @Test
    public void openingAfterScreenOffShowsLockScreenOnce() {
        // With the flag set, opening settings starts the plain lock screen without confirm_pass
        // and clears the flag, so the next opening starts nothing.
        PreferenceUtils.setUnlockPackageScreenOff(app(), app().getPackageName(), true);
        Robolectric.buildActivity(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).setup();
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(PinWithFingerprintActivity.class.getName(), lock.getComponent().getClassName());
        assertFalse(lock.hasExtra("confirm_pass"));
        Robolectric.buildActivity(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).setup();
        assertNull(nextStartedActivity());
    }
}
