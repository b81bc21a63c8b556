package com.telratia.lockapps.fingerprintlock.applock.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.telratia.lockapps.fingerprintlock.applock.receiver.RepeatReceiver;
import com.telratia.lockapps.fingerprintlock.applock.receiver.RestartServiceReceiver;

/**
 * Holds one process-wide Context for starting services, checking running services and setting
 * restart alarms. Call init before any public method other than getInstance.
 */
public class BackgroundManager {

    private static BackgroundManager mInstance;
    private Context ctx;

    private BackgroundManager() {
    }

    /**
     * Method to check if the context is provided
     */
    private void checkContext() {
        // Every public method except init and getInstance calls this first. Use before init
        // therefore fails here with a clear message instead of a NullPointerException further in.
        if (ctx == null) {
            throw new RuntimeException("Context can not be null: Initialize context first");
        }
    }

    /**
     * This method will return the instance of the BackgroundManager
     */
    public static BackgroundManager getInstance() {
        // Created lazily on the first call. Every later call returns the same object.
        if (mInstance != null)
            return mInstance;
        else {
            mInstance = new BackgroundManager();
            return mInstance;
        }
    }

    /** Start the given service in the foreground **/
    private void startForegroundServices(Class<?> service) {
        // From Android 12 the platform can refuse a foreground start made from the background. The
        // refusal is only logged, and the service is left not started. Below 12 that exception
        // type does not exist, so the call has no catch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                ctx.startForegroundService(new Intent(ctx, service));
            } catch (ForegroundServiceStartNotAllowedException e) {
                Log.e("BackgroundManager", "Can not start Lock service : " + e);
            }
        } else {
            ctx.startForegroundService(new Intent(ctx, service));
        }
    }

    /**
     * This method will init the context
     *
     * @param ctx provided context
     */
    public BackgroundManager init(Context ctx) {
        // Replaces any earlier context for every caller, because the instance is shared.
        this.ctx = ctx;
        return this;
    }

    /**
     * This method will check the service is running or not
     *
     * @param service service to be check running
     * @return true running else false
     */
    public boolean isServiceRunning(Class<?> service) {
        checkContext();
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services. The match is on the fully qualified
        // class name, so a class with the same simple name in another package does not count.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(runningServiceInfo.service.getClassName())) return true;
        }
        return false;
    }

     /** Start Alarm manager in background
     */
    public void startAlarmManager() {
         checkContext();

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // One-shot alarm 15 s ahead (15 * 1000L = 15000 ms) to RestartServiceReceiver. Request
        // code 54321 with FLAG_UPDATE_CURRENT means a repeat call replaces the pending alarm
        // instead of adding one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 1000L,
                PendingIntent.getBroadcast(ctx, 54321, new Intent(ctx, RestartServiceReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));


        // Every call also arms the separate 30 s alarm.
        startAlarmManagerScreen();
    }

    public void startAlarmManagerScreen() {
         checkContext();

        AlarmManager alarmManagerRepeat = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // One-shot alarm 30 s ahead (30000 ms) to RepeatReceiver. Its own request code 84794 keeps
        // it from replacing the 15 s alarm.
        alarmManagerRepeat.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 1000L,
                PendingIntent.getBroadcast(ctx, 84794, new Intent(ctx, RepeatReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * This method will start the given service in the foreground
     *
     * @param service service to be start
     */
    public void startService(Class<?> service) {
        checkContext();
        startForegroundServices(service);
    }
}
