/*
 * Makes an activity's window draw its content under a transparent status bar.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Lets the screen's background show through the status bar. Call before setContentView.
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        // Without this flag the window ignores the status bar color set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Layout flags let the content extend beneath the status bar, so the transparent color
        // reveals the screen's own background.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
