/*
 * Reacts to a package-added broadcast by adding the new package to the saved locked list when the
 * auto-lock preference allows it. It then raises the reload-fragment flag through PreferenceUtils.
 */
package com.telratia.lockapps.fingerprintlock.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telratia.lockapps.fingerprintlock.applock.utils.KEY;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * Locks a newly installed app (not an update) while auto-lock of new apps is on, the default.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_REPLACING is true when an installed app is being updated, so an update never
        // changes that app's lock state.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // A missing preference counts as on.
        if (!context.getSharedPreferences(KEY.APPLOCK_PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY.AUTO_LOCK_NEW_APP, true)) {
            return;
        }
        // The data URI has the form package:<name>, so its scheme-specific part is the package
        // name itself.
        String packageName = intent.getData().getSchemeSpecificPart();
        ArrayList<String> locked = PreferenceUtils.getLocked(context);
        // A null list is treated as empty, and the contains check keeps a package from being added
        // twice.
        if (locked == null || !locked.contains(packageName)) {
            PreferenceUtils.addLocked(context, packageName);
            PreferenceUtils.setReloadFragment(context, true);
        }
    }
}
