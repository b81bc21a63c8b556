package com.telratia.lockapps.fingerprintlock.applock.ui.main.guide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telratia.lockapps.fingerprintlock.applock.R;

/**
 * Shows the background-start guide over the vendor's permission screen. A tap closes it.
 */
public class RunBackgroundGuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.run_background_guide);
        findViewById(R.id.guide_layout).setOnClickListener(view -> finish());
    }
}
