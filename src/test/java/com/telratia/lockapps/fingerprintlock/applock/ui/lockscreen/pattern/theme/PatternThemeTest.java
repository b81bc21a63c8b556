/*
 * Checks the pattern theme grid and the screen that applies a theme. The picker loads its grid
 * only after the saved delay has passed, opens the apply screen with the tapped position as
 * "pattern_type", and applying saves that type and switches LockType to the pattern lock. Without
 * a saved pattern, the picker sends the user to pattern creation instead.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.theme;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.idle;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.CreatePatternActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The pattern theme grid and applying a theme. */
@RunWith(RobolectricTestRunner.class)
public class PatternThemeTest {

    @Test
    public void pickedThemeIsAppliedAsPatternLock() {
        // Runs AsyncTask work inline, so the only wait before the grid fills is the delay moved
        // through by idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A saved "pass" keeps the picker from redirecting, and LockType 0 lets the check below
        // show that applying switches the type to 1.
        prefs().edit().putString("pass", "saved").putInt("LockType", 0).commit();
        // With the delay at 1000 ms, the grid is still empty at first and filled after idle(1000).
        PreferenceUtils.setDelayTime(app(), 1000);
        PatternThemeActivity themes = Robolectric.setupActivity(PatternThemeActivity.class);
        GridView grid = themes.findViewById(R.id.gv_pattern_theme);
        assertNull(grid.getAdapter());
        idle(1000);
        assertEquals(45, grid.getAdapter().getCount());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Clicking position 7 must put 7 into the "pattern_type" extra, which applying then saves
        // as PatternType.
        grid.performItemClick(grid.getChildAt(7), 7, 0);
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(ApplyPatternThemeActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(7, pick.getIntExtra("pattern_type", -1));

        ApplyPatternThemeActivity apply = Robolectric.buildActivity(ApplyPatternThemeActivity.class, pick).setup().get();
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals(7, prefs().getInt("PatternType", -1));
        assertEquals(1, prefs().getInt("LockType", -1));
        assertEquals(app().getString(R.string.apply_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
    }

    @Test
    public void withoutSavedPatternAsksToCreateOne() {
        // Preferences hold no "pass" here, so the picker redirects at once.
        Robolectric.setupActivity(PatternThemeActivity.class);
        Intent create = shadowOf(app()).getNextStartedActivity();
        assertEquals(CreatePatternActivity.class.getName(), create.getComponent().getClassName());
        // Both extras must be true, which puts creation into change-pass mode for a request that
        // comes from the theme picker.
        assertTrue(create.getBooleanExtra("change_pass", false) && create.getBooleanExtra("add_pass_from_theme", false));
    }
}
