/*
 * Persists app state in SharedPreferences. Most values live alone in a private file named after
 * their key, written asynchronously with apply() and read back with a fixed default. The
 * locked-package list is the exception: it is a JSON string array in AppLockPreferences, written
 * with commit() and edited by reading, changing and saving the whole list. Rating and rated flags
 * feed MainUtils' dialogs, and the ad timestamps feed the elapsed-time checks at the end.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceUtils {

    /**
     * Key under which the locked list's JSON array is stored in AppLockPreferences.
     */
    public static final String LOCKED_APP = "locked_app";

    public static void setSkipSplash(Context context, boolean isSkip) {
        SharedPreferences.Editor editor = context.getSharedPreferences("skip_splash", Context.MODE_PRIVATE).edit();
        editor.putBoolean("skip_splash", isSkip);
        editor.apply();
    }

    public static boolean isSkipSplash(Context context) {
        return context.getSharedPreferences("skip_splash", Context.MODE_PRIVATE).getBoolean("skip_splash", false);
    }

    public static void setShowRemindRate(Context context, boolean isShow) {
        SharedPreferences.Editor editor = context.getSharedPreferences("is_remind_rate", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_remind_rate", isShow);
        editor.apply();
    }

    public static boolean isShowRemindRate(Context context) {
        return context.getSharedPreferences("is_remind_rate", Context.MODE_PRIVATE).getBoolean("is_remind_rate", false);
    }

    public static void setIsSettingsScreen(Context context, boolean isSettingsScreen) {
        SharedPreferences.Editor editor = context.getSharedPreferences("is_settings_screen", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_settings_screen", isSettingsScreen);
        editor.apply();
    }

    public static boolean isSettingsScreen(Context context) {
        return context.getSharedPreferences("is_settings_screen", Context.MODE_PRIVATE).getBoolean("is_settings_screen", false);
    }


    public static void setDelayTime(Context context, long delay) {
        SharedPreferences.Editor editor = context.getSharedPreferences("delay_time", Context.MODE_PRIVATE).edit();
        editor.putLong("delay_time", delay);
        editor.apply();
    }

    public static long getDelayTime(Context context) {
        return context.getSharedPreferences("delay_time", Context.MODE_PRIVATE).getLong("delay_time", 0L);
    }

    public static void setIsScreenOff(Context context, boolean screenOff) {
        SharedPreferences.Editor editor = context.getSharedPreferences("is_screen_off", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_screen_off", screenOff);
        editor.apply();
    }

    public static boolean isScreenOff(Context context) {
        return context.getSharedPreferences("is_screen_off", Context.MODE_PRIVATE).getBoolean("is_screen_off", false);
    }

    public static void setMarkedPackage(Context context, String packageName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("old_lock", Context.MODE_PRIVATE).edit();
        editor.putString("old_lock", packageName);
        editor.apply();
    }

    /**
     * A null context, or a null preferences object, gives ""; when nothing has been saved, the
     * stored fallback string is returned instead.
     */
    public static String getMarkedPackage(Context context) {
        if (context == null)
            return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("old_lock", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return "";
        }
        return sharedPreferences.getString("old_lock", "abc");
    }

    public static void setTaskId(Context context, int id) {
        SharedPreferences.Editor editor = context.getSharedPreferences("task_id", Context.MODE_PRIVATE).edit();
        editor.putInt("task_id", id);
        editor.apply();
    }

    public static int getTaskId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("task_id", Context.MODE_PRIVATE);
        return preferences.getInt("task_id", 0);
    }

    public static void setUnlocked(Context context, boolean isUnlock) {
        SharedPreferences.Editor editor = context.getSharedPreferences("unlock", Context.MODE_PRIVATE).edit();
        editor.putBoolean("unlock", isUnlock);
        editor.apply();
    }

    public static boolean isUnlocked(Context context) {
        return context.getSharedPreferences("unlock", Context.MODE_PRIVATE).getBoolean("unlock", false);
    }

    /**
     * Serialises the whole list with Gson and uses commit(), so the write finishes before the
     * method returns.
     */
    public static void saveLocked(Context context, List<String> list) {
        SharedPreferences preferences = context.getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(LOCKED_APP, gson.toJson(list));
        editor.commit();
    }

    /**
     * Returns null when the context is null or the key has never been written, so callers must
     * handle null separately from an empty list. Otherwise it parses the JSON into a new
     * modifiable ArrayList.
     */
    public static ArrayList<String> getLocked(Context context) {
        if (context == null)
            return null;
        SharedPreferences preferences = context.getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);
        if (!preferences.contains(LOCKED_APP)) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(preferences.getString(LOCKED_APP, null),
                String[].class)));
    }

    /**
     * Appends without checking for duplicates, so adding the same package twice stores it twice.
     */
    public static void addLocked(Context context, String packageName) {
        ArrayList<String> list = getLocked(context);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(packageName);
        saveLocked(context, list);
    }

    public static void removeLocked(Context context, String packageName) {
        ArrayList<String> list = getLocked(context);
        if (list != null) {
            // ArrayList.remove(Object) drops only the first match, so one call removes a single
            // copy. When no list has been saved, nothing is written.
            list.remove(packageName);
            saveLocked(context, list);
        }
    }

    public static void setReloadFragment(Context context, boolean isReload) {
        SharedPreferences.Editor editor = context.getSharedPreferences("reload", Context.MODE_PRIVATE).edit();
        editor.putBoolean("reload", isReload);
        editor.apply();
    }

    public static boolean shouldReloadFragment(Context context) {
        return context.getSharedPreferences("reload", Context.MODE_PRIVATE).getBoolean("reload", false);
    }

    public static void setSearchMode(Context context, boolean isSearch) {
        SharedPreferences.Editor editor = context.getSharedPreferences("is_searching", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_searching", isSearch);
        editor.apply();
    }

    public static boolean isSearchMode(Context context) {
        return context.getSharedPreferences("is_searching", Context.MODE_PRIVATE).getBoolean("is_searching", false);
    }

    public static void setRotatedImage(Context context, int rotate) {
        SharedPreferences.Editor editor = context.getSharedPreferences("rotate", Context.MODE_PRIVATE).edit();
        editor.putInt("rotate", rotate);
        editor.apply();
    }

    public static int getRotatedImage(Context context) {
        return context.getSharedPreferences("rotate", Context.MODE_PRIVATE).getInt("rotate", 0);
    }

    /**
     * The file name includes itemId while the key stays fixed, e.g. itemId 3 uses file
     * "is_rotate3" with key "is_rotate".
     */
    public static void setRotationMode(Context context, boolean isRotate, int itemId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("is_rotate" + itemId, Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_rotate", isRotate);
        editor.apply();
    }

    public static boolean isRotationMode(Context context, int itemId) {
        return context.getSharedPreferences("is_rotate" + itemId, Context.MODE_PRIVATE).getBoolean("is_rotate", false);
    }

    public static void setRated(Context context, boolean isRated) {
        SharedPreferences.Editor editor = context.getSharedPreferences("rated", Context.MODE_PRIVATE).edit();
        editor.putBoolean("rated", isRated);
        editor.apply();
    }

    public static boolean isRated(Context context) {
        return context.getSharedPreferences("rated", Context.MODE_PRIVATE).getBoolean("rated", false);
    }

    public static void setRating(Context context, int rating) {
        SharedPreferences.Editor editor = context.getSharedPreferences("rating", Context.MODE_PRIVATE).edit();
        editor.putInt("rating", rating);
        editor.apply();
    }

    /**
     * Defaults to 1 when nothing is stored, which sends MainUtils' rate button to feedback rather
     * than the store.
     */
    public static int getRating(Context context) {
        return context.getSharedPreferences("rating", Context.MODE_PRIVATE).getInt("rating", 1);
    }

    public static void setUnlockPackageScreenOff(Context context, String key, boolean state) {
        context.getSharedPreferences(key + "screen", Context.MODE_PRIVATE).edit().putBoolean(key + "screen", state).apply();
    }

    /**
     * Both file and key are key + "screen"; the default is true, unlike the other flags here.
     */
    public static boolean isUnlockedPackageScreenOff(Context context, String key) {
        return context.getSharedPreferences(key + "screen", Context.MODE_PRIVATE).getBoolean(key + "screen", true);
    }

    public static void setLastTimeLoadAd(Context context, long time) {
        context.getSharedPreferences("time_load_ads", Context.MODE_PRIVATE).edit().putLong("time_load_ads", time).apply();
    }

    public static long getLastTimeLoadAd(Context context) {
        return context.getSharedPreferences("time_load_ads", Context.MODE_PRIVATE).getLong("time_load_ads", 0L);
    }

    /**
     * The caller's key names both the file and the entry, so each ad slot keeps its own timestamp.
     */
    public static void setLastTimeShowAd(Context context, String key, long time) {
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putLong(key, time).apply();
    }

    public static long getLastTimeShowAd(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    /**
     * Strictly greater than 30000 ms: loaded at t, this is false at t+30000 and true at t+30001.
     * With no stored time, the default of 0 makes it true.
     */
    public static boolean isLoadedAdAfter30s(Context context) {
        return System.currentTimeMillis() - PreferenceUtils.getLastTimeLoadAd(context) > 30000L;
    }

    public static boolean isShownAdAfter30s(Context context, String key) {
        return System.currentTimeMillis() - PreferenceUtils.getLastTimeShowAd(context, key) > 30000L;
    }

    /**
     * The threshold is 70000 ms (70 s), and the comparison is strict.
     */
    public static boolean isShownAdAfter1Min(Context context, String key) {
        return System.currentTimeMillis() - PreferenceUtils.getLastTimeShowAd(context, key) > 70000L;
    }

    /**
     * Also compares against 70000 ms, with the same key-based timestamp as isShownAdAfter1Min.
     */
    public static boolean isShownAdAfter2Mins(Context context, String key) {
        return System.currentTimeMillis() - PreferenceUtils.getLastTimeShowAd(context, key) > 70000L;
    }

    public static void setSuggestedAppNumber(Context context, int i) {
        context.getSharedPreferences("suggested_count", Context.MODE_PRIVATE).edit().putInt("suggested_count", i).apply();
    }

    /**
     * Defaults to 10 when no count has been stored.
     */
    public static int getSuggestedAppNumber(Context context) {
        return context.getSharedPreferences("suggested_count", Context.MODE_PRIVATE).getInt("suggested_count", 10);
    }
}
