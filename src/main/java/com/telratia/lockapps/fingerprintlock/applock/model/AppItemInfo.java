/*
 * Plain mutable holder for one installed app's display name, package name and icon drawable. It is
 * filled through setters and read back through getters, with no checks, so each field stays null
 * until it is set.
 */
package com.telratia.lockapps.fingerprintlock.applock.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app lists: an installed app's name, package name and icon.
 */
public class AppItemInfo {
    private String appName;
    private String packageName;
    private Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
