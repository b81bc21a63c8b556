/*
 * Shared string constants used as names and keys. Interface fields are implicitly public static
 * final, so these compile-time constants are copied into the classes that use them, and changing a
 * value means recompiling those classes.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

public interface KEY {
    String APPLOCK_PREFERENCES = "AppLockPreferences";

    String LOCK_TYPE = "LockType";
    String PIN_TYPE = "PinType";
    String LOCK_UNINSTALL_APP = "lock_uninstall";
    String LOCK_RECENT_APP = "lock_recent_app";

    String AUTO_LOCK_NEW_APP = "auto_lock_new";
    String PATTERN_TYPE = "PatternType";
    String NAME = "App lock";

    String ENABLE_APPLOCK = "enable_applock";
    String USE_FINGERPRINT = "use_fingerprint";

    String CHANGE_PASS = "change_pass";
    String CONFIRM_PASS = "confirm_pass";
    String ADD_PASS_FROM_THEME = "add_pass_from_theme";
    String PATTERN_VISIBLE = "pattern_visible";

    String RELOCK_SCREEN_ON = "relock_screen_on";

    String SOUND = "sound";
    String VIBRATION = "vibration";
    /**
     * LOCK_SETUP_PIN and LOCK_SETUP_PATTERN extend LOCK_SETUP's text with a suffix but are
     * independent literals; nothing here derives one from another.
     */
    String LOCK_SETUP = "LockSetup";
    String LOCK_SETUP_PIN = "LockSetupPin";
    String LOCK_SETUP_PATTERN = "LockSetupPattern";
    String PACKAGE_NAME = "pkgname";
}
