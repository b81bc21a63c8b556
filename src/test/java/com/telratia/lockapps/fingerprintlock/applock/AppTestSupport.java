package com.telratia.lockapps.fingerprintlock.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.view.PatternWidgetView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/** What several tests do the way a user or the system does it. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The "AppLockPreferences" file the app keeps its lock settings in. */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);
    }

    /** Usage access and drawing over other apps, as the user grants them in system settings. */
    public static void grantPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid,
                app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Runs the main looper's work that is due within the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The class of the next activity the app started, or null. */
    public static Class<?> nextStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            return intent == null || intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the keypad keys btn0..btn9 of a PIN screen. */
    public static void typePin(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            int id = activity.getResources().getIdentifier("btn" + digit, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        idle(500);
    }

    /** Draws a pattern through the given cells (numbered 0..8, row by row) with one finger. */
    public static void drawPattern(PatternWidgetView view, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            view.dispatchTouchEvent(touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i], time + i));
        }
        view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_UP, cells[cells.length - 1], time + cells.length));
        idle(500);
    }

    private static MotionEvent touch(View view, int action, int cell, long time) {
        float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float y = view.getPaddingTop() + (cell / 3 + 0.5f) * (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        return MotionEvent.obtain(time, time, action, x, y, 0);
    }
}
