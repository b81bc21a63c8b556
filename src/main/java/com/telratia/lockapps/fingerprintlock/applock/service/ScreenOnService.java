/*
 * Does all its work in onCreate and then stops itself. It clears the lmg string and sets eight
 * boolean keys, each a package name with screen appended. It also sets the screen-off unlock flag
 * for every locked package and for this app; LockService's tick reads that flag to relock an app.
 * onStartCommand adds nothing beyond the default.
 */
package com.telratia.lockapps.fingerprintlock.applock.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.ArrayList;

public class ScreenOnService extends Service{
    private SharedPreferences mPref;
    private SharedPreferences.Editor editor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopForeground(false);
        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        // Each block uses the same AppLockPreferences file. commit writes synchronously, so every
        // value is stored before the next block starts.
        editor = mPref.edit();
        editor.putString("lmg", "");
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.android.systemuiscreen", true);
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.google.android.packageinstallerscreen", true);
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.android.packageinstallerscreen", true);
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.miui.securitycenterscreen", true);
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.coloros.safecenterscreen", true);
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.vivo.permissionmanagerscreen", true);
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.letv.android.letvsafescreen", true);
        editor.commit();

        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean("com.huawei.systemmanagerscreen", true);
        editor.commit();

        // A missing locked list becomes an empty one, so this app's own package, added next, is
        // still flagged.
        ArrayList<String> locked = PreferenceUtils.getLocked(getApplicationContext());
        if (locked == null) {
            locked=new ArrayList<>();
        }
        locked.add(getApplicationContext().getPackageName());
        for (int i = 0; i < locked.size(); i++) {
            Log.d("LockService receiver", "setUnlockPackageScreenOff: "+locked.get(i));
            // Sets the flag that makes LockService show the lock screen the next time this package
            // comes to the front, even if it was already marked.
            PreferenceUtils.setUnlockPackageScreenOff(this, locked.get(i), true);

        }
        // The service stops itself once the writes are done, since no state outlives them.
        stopSelf();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
       stopSelf();
        super.onDestroy();
    }
}
