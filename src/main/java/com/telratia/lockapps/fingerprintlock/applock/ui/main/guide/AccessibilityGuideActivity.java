package com.telratia.lockapps.fingerprintlock.applock.ui.main.guide;

import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.telratia.lockapps.fingerprintlock.applock.R;

/**
 * Shows the permission guide over the system settings screen that EnablePermissionActivity just
 * opened, with the switch shown on. A tap closes it.
 */
public class AccessibilityGuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_guide);
        ((Switch) findViewById(R.id.text)).setChecked(true);
        findViewById(R.id.guide_layout).setOnClickListener(view -> finish());
    }
}
