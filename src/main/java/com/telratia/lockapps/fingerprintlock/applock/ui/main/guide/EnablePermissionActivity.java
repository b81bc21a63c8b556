/*
 * Runs an onboarding screen that asks the user to grant usage access and draw-over-apps
 * permission. On one device manufacturer it also asks for a vendor background-start permission.
 * Each button opens a settings screen under a request code (1, 2 or 21). onActivityResult passes
 * each of these to proceedIfPermissionsGranted, which opens MainActivity once the required checks
 * pass. onResume hides the button of each permission already held, so the screen reflects changes
 * made in Settings. Help is shown alongside each settings screen: a guide activity above API 28,
 * or a custom Toast on older versions. Read-external-storage permission is also requested on
 * create and again before each button's action when missing.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main.guide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PermissionUtils;

import java.lang.reflect.Method;

public class EnablePermissionActivity extends AppCompatActivity {
    /**
     * Each button is hidden in onResume once its permission is held.
     */
    private Button accessibility;
    private Button overlay;
    private Button run_background;

    /**
     * checkOpNoThrow(int, int, String) is reached by reflection. Any failure, such as a missing
     * method or a null service, counts as allowed, so devices without this op are never held on
     * this screen.
     */
    public static boolean canBackgroundStart(Context context) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Integer.TYPE is int.class, so this looks up the method taking two ints and a String.
            Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            // The op number is passed to checkOpNoThrow unchanged. Any mode other than
            // MODE_ALLOWED returns false.
            if (!((Integer) method.invoke(appOpsManager, 10021, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // If the check cannot be performed, background start is assumed allowed
            return true;
        }
    }

    /**
     * True only when READ_EXTERNAL_STORAGE is granted to this app.
     */
    public boolean checkReadExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The checks are nested, and each hides its button as it passes. A failed check stops the
     * chain, so later buttons keep their visibility and no navigation happens. Only the
     * manufacturer string checked below is also tested with canBackgroundStart; other devices go
     * on after the overlay check.
     */
    public void proceedIfPermissionsGranted() {
        if (PermissionUtils.isStatAccessPermissionSet(this)) {
            this.accessibility.setVisibility(View.GONE);
            if (Settings.canDrawOverlays(this)) {
                this.overlay.setVisibility(View.GONE);
                if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    if (canBackgroundStart(this)) {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }

    public void showAccessibilityGuide() {
        // With a non-null root, inflate attaches the layout and returns that root. If this
        // activity's layout has no R.id.guide_layout, the root is null and the new layout itself
        // is returned; the Switch is then looked up from whichever view came back.
        View guideView = getLayoutInflater().inflate(R.layout.accessibility_guide, findViewById(R.id.guide_layout));
        ((Switch) guideView.findViewById(R.id.text)).setChecked(true);
        // The inflated view becomes a custom Toast spanning the bottom edge for LENGTH_LONG.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(guideView);
        toast.show();
    }

    public void showRunBackgroundGuide() {
        View guideView = getLayoutInflater().inflate(R.layout.run_background_guide, findViewById(R.id.guide_layout));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(guideView);
        toast.show();
    }

    /**
     * Looks up this app's uid and package name, then asks AppOpsManager about the usage-stats op.
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT returns false.
     */
    @SuppressLint({"WrongConstant"})
    public boolean isAccessGranted() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            // If the package's own info cannot be found, this counts as not granted.
            if (((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1, 2 and 21 match the usage-access, overlay and vendor-editor launches in
        // onCreate. All three re-run the same check, and resultCode is not read.
        if (requestCode == 1) {
            proceedIfPermissionsGranted();
        }
        if (requestCode == 2) {
            proceedIfPermissionsGranted();
        }
        if (requestCode == 21) {
            proceedIfPermissionsGranted();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enable_permission_layout);
        // Storage permission is requested at once, before the buttons are bound.
        requestReadExternalStoragePermission();
        this.accessibility = findViewById(R.id.button1);
        this.overlay = findViewById(R.id.button2);
        this.run_background = findViewById(R.id.button4);
        this.accessibility.setOnClickListener(view -> {
            if (!checkReadExternalStoragePermission()) {
                requestReadExternalStoragePermission();
            }
            // Settings are opened only while usage access is missing. An ActivityNotFoundException
            // is logged, and the guide is still shown afterwards.
            if (!isAccessGranted()) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
                } catch (ActivityNotFoundException e) {
                    Log.e("EnablePermissionActivity", "startActivityForResult USAGE_ACCESS_SETTINGS: " + e);
                }
                // SDK_INT above P means API 29 or newer gets AccessibilityGuideActivity, while API
                // 28 and below get the Toast guide.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    startActivity(new Intent(getApplicationContext(), AccessibilityGuideActivity.class));
                } else {
                    showAccessibilityGuide();
                }
            }
        });
        this.overlay.setOnClickListener(view -> {
            if (!checkReadExternalStoragePermission()) {
                requestReadExternalStoragePermission();
            }
            // When overlays are already allowed, this button goes straight to MainActivity without
            // running the usage or background checks in proceedIfPermissionsGranted.
            if (Settings.canDrawOverlays(this)) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            try {
                // The package: URI points the overlay settings screen at this app. Its result
                // comes back under code 2.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 2);
            } catch (ActivityNotFoundException e) {
                Log.e("EnablePermissionActivity", "startActivityForResult MANAGE_OVERLAY_PERMISSION: " + e);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                startActivity(new Intent(getApplicationContext(), AccessibilityGuideActivity.class));
            } else {
                showAccessibilityGuide();
            }
        });
        this.run_background.setOnClickListener(view -> {
            // The vendor permission editor is named by explicit package and class. extra_pkgname
            // carries this app's package name, and the result returns under code 21.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(intent, 21);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                startActivity(new Intent(getApplicationContext(), RunBackgroundGuideActivity.class));
            } else {
                showRunBackgroundGuide();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Visibility is recomputed on every resume, such as on return from a settings screen. The
     * background button shows only on the matching manufacturer, and only while canBackgroundStart
     * returns false.
     */
    public void onResume() {
        if (isAccessGranted()) {
            this.accessibility.setVisibility(View.GONE);
        } else {
            this.accessibility.setVisibility(View.VISIBLE);
        }
        if (Settings.canDrawOverlays(this)) {
            this.overlay.setVisibility(View.GONE);
        } else {
            this.overlay.setVisibility(View.VISIBLE);
        }
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            this.run_background.setVisibility(View.GONE);
        } else if (canBackgroundStart(this)) {
            this.run_background.setVisibility(View.GONE);
        } else {
            this.run_background.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Uses request code 23. Runtime permission results arrive in onRequestPermissionsResult, not
     * onActivityResult.
     */
    public void requestReadExternalStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Both branches send the same request, under code 23.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
    }
}
