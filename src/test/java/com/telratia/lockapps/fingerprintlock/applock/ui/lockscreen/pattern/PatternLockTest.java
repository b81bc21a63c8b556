/*
 * Drives the pattern creation and pattern lock screens by drawing cells on the 3×3 widget, with
 * cells numbered 0 to 8 row by row as the hash comment implies. Creation asks for the same pattern
 * twice and then saves its hash under "pass" with LockType 1. Where it goes next depends on the
 * permissions and the "change_pass" extra. The lock screen compares a drawn pattern with the
 * stored hash; five wrong attempts in a row send the user to the home screen. Tests share
 * preferences through AppTestSupport, so each one sets the keys it relies on.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.drawPattern;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.grantPermissions;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.nextStartedActivity;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.SettingsActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.guide.EnablePermissionActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Creating a pattern and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /** SHA-1 of the bytes 6, 4, 2: cells drawn bottom-left, centre, top-right. */
    private static final String SHA_642 = "6ef41d9fb1a2cdfdea8163fda2080aed003245b3";
    private static final String CHAT = "com.example.chat";

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void draw(Activity activity, int... cells) {
        drawPattern(activity.findViewById(R.id.pattern_widget_view), cells);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With "change_pass" true, a saved pattern finishes the screen without starting another
     * activity, as the second test shows.
     */
    private static CreatePatternActivity create(boolean changePass) {
        return start(CreatePatternActivity.class,
                new Intent(app(), CreatePatternActivity.class).putExtra("change_pass", changePass));
    }

    private static PatternWithFingerprintActivity lock(String pkg, boolean confirm) {
        // Rewritten on every call, so each lock screen accepts exactly the cells 6, 4, 2.
        prefs().edit().putString("pass", SHA_642).putInt("LockType", 1).commit();
        return start(PatternWithFingerprintActivity.class, new Intent(app(), PatternWithFingerprintActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("pkgname", pkg).putExtra("confirm_pass", confirm));
    }

    @Test
    public void drawnTwiceSavesPatternAndAsksForPermissions() {
        CreatePatternActivity activity = start(CreatePatternActivity.class, new Intent(app(), CreatePatternActivity.class));
        // The first draw is kept as the pattern to confirm; once the repeated 6 is dropped it is
        // 6, 4, 2.
        draw(activity, 6, 4, 6, 2); // the repeated dot counts once
        assertEquals(app().getString(R.string.redraw_pattern_to_confirm), text(activity, R.id.lock_info));
        // The same set of cells in the reverse order is rejected, so order counts; nothing is
        // saved and the screen stays open.
        draw(activity, 2, 4, 6); // same dots, other order
        assertEquals(app().getString(R.string.pattern_not_match), text(activity, R.id.lock_info));
        assertFalse(prefs().contains("pass"));
        assertFalse(activity.isFinishing());

        draw(activity, 6, 4, 2);
        assertEquals(SHA_642, prefs().getString("pass", null));
        assertEquals(1, prefs().getInt("LockType", -1));
        assertTrue(prefs().getBoolean("LockSetup", false) && prefs().getBoolean("LockSetupPattern", false));
        // No permissions were granted in this test, so setup goes on to the permission guide.
        assertEquals(EnablePermissionActivity.class, nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createdPatternOpensMainWithPermissionsOrReturnsToCaller() {
        grantPermissions();
        CreatePatternActivity activity = create(false);
        // A two-cell pattern is accepted, and with permissions granted, setup opens the main
        // screen.
        draw(activity, 0, 1);
        draw(activity, 0, 1);
        assertEquals(MainActivity.class, nextStartedActivity());

        // Clears the first run's saved pattern and type so the change-pass run starts from empty
        // preferences.
        prefs().edit().clear().commit();
        activity = create(true);
        draw(activity, 0, 1);
        draw(activity, 0, 1);
        assertEquals(1, prefs().getInt("LockType", -1));
        assertNull(nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinButtonSwitchesToCreatePin() {
        create(false).findViewById(R.id.btn_pin).performClick();
        assertEquals(CreatePinActivity.class, nextStartedActivity());
    }

    @Test
    public void savedPatternUnlocksLockedApp() {
        PreferenceUtils.setUnlockPackageScreenOff(app(), CHAT, true);
        PatternWithFingerprintActivity activity = lock(CHAT, false);
        draw(activity, 6, 4, 2);
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceUtils.isUnlocked(app()));
        // A successful unlock clears the package's screen-off flag, which was set true above.
        assertFalse(PreferenceUtils.isUnlockedPackageScreenOff(app(), CHAT));
        // Unlocking another app starts nothing; finishing the lock screen is enough.
        assertNull(nextStartedActivity());
    }

    @Test
    public void wrongPatternKeepsLockAndFifthGoesHome() {
        PatternWithFingerprintActivity activity = lock(CHAT, false);
        draw(activity, 2, 4, 6);
        assertEquals(app().getString(R.string.incorrect_pattern_drawn), text(activity, R.id.pattern_guide_text));
        // Attempts two to four keep the screen locked; the fifth wrong draw below sends the user
        // home.
        for (int i = 2; i <= 4; i++) {
            draw(activity, 2, 4, 6);
            assertFalse(activity.isFinishing() || PreferenceUtils.isUnlocked(app()));
        }
        assertNull(nextStartedActivity());
        draw(activity, 2, 4, 6);
        // Read as a raw intent because only its action and category identify the home screen.
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtils.isUnlocked(app()));
    }

    @Test
    public void appItselfConfirmOnSettingsTurnsLockOffElseOpensMain() {
        // Confirming on the app's own package while the settings screen is flagged turns the lock
        // off and returns to settings; without the flag it opens the main screen and leaves the
        // lock on.
        PreferenceUtils.setIsSettingsScreen(app(), true);
        draw(lock(app().getPackageName(), true), 6, 4, 2);
        assertFalse(prefs().getBoolean("enable_applock", true));
        assertEquals(SettingsActivity.class, nextStartedActivity());

        // Set back to true so the check after the second draw shows the lock was left on.
        prefs().edit().putBoolean("enable_applock", true).commit();
        PreferenceUtils.setIsSettingsScreen(app(), false);
        draw(lock(app().getPackageName(), false), 6, 4, 2);
        assertTrue(prefs().getBoolean("enable_applock", false));
        assertEquals(MainActivity.class, nextStartedActivity());
    }

    @Test
    public void hiddenPatternDrawsNoPath() {
        for (boolean visible : new boolean[] {true, false}) {
            prefs().edit().putBoolean("pattern_visible", visible).commit();
            View view = lock(CHAT, false).findViewById(R.id.pattern_widget_view);
            long t = SystemClock.uptimeMillis();
            // w is one column wide and y is half the top row's height, so the down event lands in
            // the middle of cell 0 and the move at 1.5w reaches the middle of cell 1.
            float w = view.getWidth() / 3f, y = view.getHeight() / 6f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, w * 1.5f, y, 0));
            Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(canvas); // legacy graphics: the canvas records what is drawn
            // A visible drag from cell 0 into cell 1 records two lines; a hidden pattern records
            // none.
            assertEquals(visible ? 2 : 0, shadowOf(canvas).getLinePaintHistoryCount());
        }
    }
}
