/*
 * Checks the PIN theme grid, the screen that applies a theme, and how the theme shows on the next
 * PIN lock. The picker fills its grid after a short wait and passes the tapped position as
 * "pin_type". Applying saves it as PinType, switches LockType to the PIN lock, and makes the lock
 * screen draw each digit button with the matching background from CONST.pinBgIds. Without a saved
 * PIN, the picker opens PIN creation instead.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.theme;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Picking and applying a PIN theme. */
@RunWith(RobolectricTestRunner.class)
public class PinThemeTest {

    @Test
    public void appliedThemeShapesTheNextPinLock() {
        // Runs AsyncTask work inline, so idle(100) is enough for the grid to get its adapter.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // LockType 1 lets the check below show that applying switches the type to 0.
        prefs().edit().putString("pin", "1234").putInt("LockType", 1).commit();
        Activity themes = Robolectric.setupActivity(PinThemeActivity.class);
        idle(100);
        GridView grid = themes.findViewById(R.id.gv_pin_theme);
        assertNotNull(grid.getAdapter());
        assertNull(nextStartedActivity());
        // The item view is built straight from the adapter, so the click does not depend on the
        // grid having laid out its children.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
        Intent apply = shadowOf(app()).getNextStartedActivity();
        assertEquals(ApplyPinThemeActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(4, apply.getIntExtra("pin_type", -1));

        Activity preview = Robolectric.buildActivity(ApplyPinThemeActivity.class, apply).setup().get();
        preview.findViewById(R.id.btn_apply).performClick();
        assertEquals(4, prefs().getInt("PinType", -1));
        assertEquals(0, prefs().getInt("LockType", -1));
        assertTrue(preview.isFinishing());
        assertEquals(preview.getString(R.string.apply_successfully), ShadowToast.getTextOfLatestToast());

        Activity lock = Robolectric.buildActivity(PinWithFingerprintActivity.class,
                new Intent(app(), PinWithFingerprintActivity.class).putExtra("pkgname", "com.example.chat")).setup().get();
        // Themes 0 and 4 must use different backgrounds, or the check below could not tell that
        // the theme was applied.
        assertNotEquals(CONST.pinBgIds[0], CONST.pinBgIds[4]);
        for (int digit = 0; digit < 10; digit++) {
            // The digit buttons are looked up by name, btn0 to btn9.
            int id = lock.getResources().getIdentifier("btn" + digit, "id", lock.getPackageName());
            assertEquals((int) CONST.pinBgIds[4], shadowOf(lock.findViewById(id).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void withoutSavedPinOpensCreatePin() {
        // Preferences hold no "pin" here, so the picker redirects at once.
        Robolectric.setupActivity(PinThemeActivity.class);
        assertEquals(CreatePinActivity.class, nextStartedActivity());
    }
}
