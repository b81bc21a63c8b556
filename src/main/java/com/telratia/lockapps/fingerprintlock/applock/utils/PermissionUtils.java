/*
 * Reads app-op states for this app. Two methods check usage-stats access, and one reflectively
 * checks a numeric op. isAccessGranted and isStatAccessPermissionSet run the same check and differ
 * only in which failures turn into false. canBackgroundStart treats any failure as allowed.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class PermissionUtils {

    /**
     * Looks up this app's uid and asks AppOpsManager for the usage-stats mode. Only MODE_ALLOWED
     * counts; a package lookup failure gives false.
     */
    public static boolean isAccessGranted(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Calls checkOpNoThrow(int, int, String) by reflection, using an integer op code with this
     * process's uid and package.
     */
    public static boolean canBackgroundStart(Context context) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = appOpsManager.getClass();
            Class[] args = new Class[3];
            args[0] = int.class;
            args[1] = int.class;
            args[2] = String.class;
            // Hidden op code for starting activities from the background
            Method dispatchMethod = clazz.getMethod("checkOpNoThrow", args);
            int mode = (int) dispatchMethod.invoke(appOpsManager, 10021, android.os.Process.myUid(), context.getPackageName());
            // Any mode other than MODE_ALLOWED, such as ignored or default, gives false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any failure, such as a missing method, an invoke error or a non-int result, returns
            // true, so the caller assumes starting is permitted.
            return true;
        }
    }

    /**
     * Same usage-stats check as isAccessGranted, but any exception, not just
     * NameNotFoundException, ends in false.
     */
    public static boolean isStatAccessPermissionSet(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ignore) {

        }
        return false;
    }
}
