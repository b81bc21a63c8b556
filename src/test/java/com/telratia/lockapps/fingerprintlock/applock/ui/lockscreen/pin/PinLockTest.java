/*
 * Drives the PIN creation and PIN lock screens by typing on the keypad through
 * AppTestSupport.typePin. Creation asks for the same PIN twice and saves it under "pin" with
 * LockType 0 only when both entries match. It then opens the permission guide or the main screen,
 * or just finishes when "change_pass" is set. The lock screen compares input with the stored
 * "pin"; five wrong entries send the user home, as does Back. Keypad work goes through AsyncTask,
 * so every test runs that work inline.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.CreatePatternActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.SettingsActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.guide.EnablePermissionActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Creating a PIN and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Before
    public void runKeypadPauseInline() {
        // Makes the keypad's pause after a complete entry run on the spot, so each typePin call
        // has its full effect before it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Activity create(boolean changePass) {
        Intent intent = new Intent(app(), CreatePinActivity.class);
        // The extra is left out entirely when false, not set to false.
        if (changePass) {
            intent.putExtra("change_pass", true);
        }
        return Robolectric.buildActivity(CreatePinActivity.class, intent).setup().get();
    }

    private static Activity lock(String pkg, boolean confirm) {
        // Rewritten on each call, so every lock screen accepts exactly "1234".
        prefs().edit().putString("pin", "1234").commit();
        Intent intent = new Intent(app(), PinWithFingerprintActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("pkgname", pkg).putExtra("confirm_pass", confirm);
        return Robolectric.buildActivity(PinWithFingerprintActivity.class, intent).setup().get();
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.lock_info)).getText().toString();
    }

    private static void assertWentHome() {
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void pinEnteredTwiceIsSavedAndOpensGuide() {
        Activity activity = create(false);
        typePin(activity, "1234");
        // The first entry is only held for confirmation and is not saved yet.
        assertNull(prefs().getString("pin", null));
        typePin(activity, "1234");
        assertEquals("1234", prefs().getString("pin", null));
        assertEquals(0, prefs().getInt("LockType", -1));
        assertTrue(prefs().getBoolean("LockSetup", false) && prefs().getBoolean("LockSetupPin", false));
        assertEquals(EnablePermissionActivity.class, nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mismatchSavesNothingThenBackspaceCorrectedConfirmationOpensMain() {
        grantPermissions();
        Activity activity = create(false);
        // Backspace removes the 5, leaving "12", and "34" completes "1234" as the first entry;
        // "4321" then fails to confirm it.
        typePin(activity, "125");
        activity.findViewById(R.id.btn_backspace).performClick();
        typePin(activity, "34");
        typePin(activity, "4321");
        assertEquals(activity.getString(R.string.pin_not_match), info(activity));
        assertNull(prefs().getString("pin", null));
        assertNull(nextStartedActivity());
        assertFalse(activity.isFinishing());

        // The first entry survives the mismatch, so a matching "1234" now saves it, and the
        // granted permissions lead to the main screen.
        typePin(activity, "1234");
        assertEquals("1234", prefs().getString("pin", null));
        assertEquals(MainActivity.class, nextStartedActivity());
    }

    @Test
    public void changePassHidesPatternSwitchAndFinishesWithoutAd() {
        Activity activity = create(true);
        // The pattern switch is INVISIBLE here, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_pattern).getVisibility());
        typePin(activity, "1234");
        typePin(activity, "1234");
        assertEquals("1234", prefs().getString("pin", null));
        assertNull(nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternButtonSwitchesToCreatePattern() {
        Activity activity = create(false);
        activity.findViewById(R.id.btn_pattern).performClick();
        assertEquals(CreatePatternActivity.class, nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedPinUnlocksAfterWrongOne() {
        Activity activity = lock("com.example.chat", false);
        // A wrong PIN shows the message and keeps the app locked; the correct one then unlocks and
        // finishes without starting anything.
        typePin(activity, "1111");
        assertEquals(activity.getString(R.string.wrong_pin), info(activity));
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceUtils.isUnlocked(app()));

        typePin(activity, "1234");
        assertTrue(PreferenceUtils.isUnlocked(app()));
        assertTrue(activity.isFinishing());
        assertNull(nextStartedActivity());
    }

    @Test
    public void fifthWrongPinSendsHome() {
        Activity activity = lock("com.example.chat", false);
        // Four wrong entries neither go home nor finish; the fifth one does, the same limit as the
        // pattern screen.
        for (int i = 0; i < 4; i++) {
            typePin(activity, "1111");
        }
        assertNull(nextStartedActivity());
        assertFalse(activity.isFinishing());
        typePin(activity, "1111");
        assertWentHome();
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtils.isUnlocked(app()));
    }

    @Test
    public void confirmFromSettingsTurnsLockOffAndReturnsToSettings() {
        PreferenceUtils.setIsSettingsScreen(app(), true);
        // Set true first so the false read after unlocking shows the screen turned the lock off.
        prefs().edit().putBoolean("enable_applock", true).commit();
        Activity activity = lock(app().getPackageName(), true);
        typePin(activity, "1234");
        assertFalse(prefs().getBoolean("enable_applock", true));
        assertEquals(SettingsActivity.class, nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSendsHome() {
        Activity activity = lock("com.example.chat", false);
        // Back sends the user home without unlocking the app.
        activity.onBackPressed();
        assertWentHome();
        assertFalse(PreferenceUtils.isUnlocked(app()));
    }
}
