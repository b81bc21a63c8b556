/*
 * Routes each app launch. It ensures the lock service is running and the alarm is scheduled, then
 * picks the next screen and finishes itself. Without a completed setup ("LockSetup" false) it
 * opens PIN creation. Otherwise it needs overlay permission and usage access, plus one extra
 * app-op check on one manufacturer's devices. Only when all pass does it show the lock screen for
 * the stored type; else it opens the permission guide.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.telratia.lockapps.fingerprintlock.applock.AppLockApplication;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.service.BackgroundManager;
import com.telratia.lockapps.fingerprintlock.applock.service.LockService;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.guide.EnablePermissionActivity;
import com.safedk.android.utils.Logger;

public class StartLaunchActivity extends AppCompatActivity {
    SharedPreferences preferences;

    // Checks the hidden app op 10021 via reflection; any failure counts as allowed.
    public static boolean canBackgroundStart(Context context) {
        try {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED returns true from the mode check. Default or ignored modes return
            // false, and only an exception falls through to true.
            int mode = (Integer) appOpsMgr.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsMgr, 10021, android.os.Process.myUid(), context.getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Checks the usage-stats op for this app's own uid and package. MODE_DEFAULT counts as not
     * granted, and a missing package record gives false.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Opens the pattern screen for LockType 1 or the PIN screen for 0, passing this package name.
     * Any other value opens nothing, yet this activity still finishes.
     */
    void launchLockScreen() {
        if (preferences.getInt("LockType", 1) == 1) {
            Intent intent = new Intent(getApplicationContext(), PatternWithFingerprintActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pkgname", getPackageName());
            safeStartActivity(this, intent);

        } else if (preferences.getInt("LockType", 1) == 0) {
            Intent intent = new Intent(getApplicationContext(), PinWithFingerprintActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pkgname", getPackageName());
            safeStartActivity(this, intent);
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init is called before each use of the singleton. The service is started only when not
        // already running, while the alarm is scheduled on every launch.
        if (!BackgroundManager.getInstance().init(AppLockApplication.getAppContext()).isServiceRunning(LockService.class))
            BackgroundManager.getInstance().init(AppLockApplication.getAppContext()).startService(LockService.class);
        BackgroundManager.getInstance().init(AppLockApplication.getAppContext()).startAlarmManager();
        preferences = getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        // LockSetup defaults to false, so a first run always goes to PIN creation.
        if (!preferences.getBoolean("LockSetup", false)) {
            safeStartActivity(this, new Intent(getApplicationContext(), CreatePinActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // The manufacturer string is compared case-insensitively. Only these devices also
            // require the background-start check.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (Settings.canDrawOverlays(this) && isAccessGranted() && canBackgroundStart(this)) {
                    launchLockScreen();
                } else {
                    safeStartActivity(this, new Intent(getApplicationContext(), EnablePermissionActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
                // Other devices need only overlay permission and usage access.
                if (Settings.canDrawOverlays(this) && isAccessGranted()) {
                    launchLockScreen();
                } else {
                    safeStartActivity(this, new Intent(getApplicationContext(), EnablePermissionActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }
}
