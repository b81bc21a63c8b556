/*
 * Bare base activity that only forwards onCreate to AppCompatActivity and declares a protected
 * PatternWidgetView field that nothing here assigns.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.view.PatternWidgetView;

public class PatternBaseActivity extends AppCompatActivity {
    protected PatternWidgetView patternView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
