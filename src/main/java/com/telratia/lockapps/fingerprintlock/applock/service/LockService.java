/*
 * Runs as a foreground service that polls usage events every 200 ms to find the app most recently
 * brought to the front. It opens the pattern or PIN lock screen over that app when the app is in
 * the locked list or is a protected installer or settings package. The timer thread writes the
 * packageName field and the marked package kept through PreferenceUtils, and the main-thread retry
 * checks read them. Each tick re-arms a 60 s alarm, and swiping the task away schedules restarts
 * of the service.
 */
package com.telratia.lockapps.fingerprintlock.applock.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telratia.lockapps.fingerprintlock.applock.AppLockApplication;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.receiver.BootCompletedReceiver;
import com.telratia.lockapps.fingerprintlock.applock.receiver.PackageAddedReceiver;
import com.telratia.lockapps.fingerprintlock.applock.receiver.RepeatReceiver;
import com.telratia.lockapps.fingerprintlock.applock.receiver.ScreenOnOffReceiver;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.StartLaunchActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LockService extends Service {

    private final Timer timer = new Timer();
    private SharedPreferences mPref;
    /**
     * Foreground package from the latest tick, or empty if none was found. isUninstallProtected
     * reads it, and so do the delayed retries in restartLockScreenIfNeed, so those retries see
     * whatever the newest tick wrote, not the value they were scheduled with.
     */
    private String packageName = "";
    private BroadcastReceiver packageAddedReceiver, screenOnOffReceiver, bootCompletedReceiver;
    private static final String CHANNEL_ID = "APP_LOCK_CHANNEL";
    private static final int NOTIFICATION_ID = 121;
    /**
     * The timer period in milliseconds. onCreate sets it to 200 before lockCheck schedules, so the
     * 500 here never reaches the timer.
     */
    private int time = 500;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        time = 200;
        mPref = this.getApplication().getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        createNotification();
        try {
            lockCheck();
        } catch (SecurityException e) {
            Log.e("LockService", "lockCheck: " + e);
        }
        // Keeping the instances in fields lets onDestroy unregister exactly the receivers
        // registered here.
        screenOnOffReceiver = new ScreenOnOffReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOnOffReceiver, filter);

        bootCompletedReceiver = new BootCompletedReceiver();
        IntentFilter bootFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        bootFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        bootFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(bootCompletedReceiver, bootFilter);

        packageAddedReceiver = new PackageAddedReceiver();
        IntentFilter packageAddedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAddedFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, packageAddedFilter);
    }

    @Override
    public void onDestroy() {
        // The 60 s alarm armed by the last tick is not cancelled, so it still fires after the
        // service is gone.
        timer.cancel();
        unregisterReceiver(screenOnOffReceiver);
        unregisterReceiver(packageAddedReceiver);
        unregisterReceiver(bootCompletedReceiver);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        sendBroadcast(new Intent(this, RepeatReceiver.class));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The redelivered
        // intent may then be null, but this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("LockService", "onTaskRemoved: ");
        super.onTaskRemoved(rootIntent);
        // After the task is swiped away, two one-shot alarms restart this service: one 5 s later
        // on the elapsed clock without waking the device, one 10 s later on the wall clock with
        // wakeup. The distinct request codes 54321 and 124 keep them as separate PendingIntents.
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setPackage(getPackageName());
        try {
            AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000,
                    PendingIntent.getService(getApplicationContext(), 54321, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE));
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000L,
                    PendingIntent.getService(LockService.this, 124, new Intent(getApplicationContext(), this.getClass()),
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE));
        } catch (SecurityException e) {
            Log.e("LockService", "onTaskRemoved: " + e);
        }
    }

    /**
     * getIdentifier returns 0 when the platform has no navigation_bar_height dimension, and the
     * method then returns 0 pixels.
     */
    public static int getNavigationHeight() {
        Resources resources = AppLockApplication.getAppContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private void lockCheck() {
        timer.schedule(new TimerTask() {
            @SuppressLint("InlinedApi")
            @Override
            public void run() {
                // Every tick uses the same request code 5333 with FLAG_UPDATE_CURRENT, so each set
                // replaces the previous alarm. The broadcast to BootCompletedReceiver goes off
                // only once ticks have stopped for 60 s.
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000,
                        PendingIntent.getBroadcast(getApplicationContext(), 5333, new Intent(getApplicationContext(), BootCompletedReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                // With enable_applock off (default on), the tick still runs but only re-arms the
                // alarm.
                if(mPref.getBoolean("enable_applock",true)) {
                    packageName = getCurrentActivity();
                    // isUninstallProtected reads the packageName field, so the field must be
                    // assigned first. Protected installer packages are then treated the same as
                    // locked apps.
                    boolean canClose = checkLockedItem(packageName) || isUninstallProtected();
                    final boolean alreadyMarked = packageName.equals(PreferenceUtils.getMarkedPackage(AppLockApplication.getAppContext()));
                    // Ticks where this app is in front, such as while its own lock screen shows,
                    // change nothing. The marked package therefore stays on the locked app the
                    // user is unlocking.
                    if (!packageName.equals(getPackageName())) {
                        // For an unlocked app the tick only marks it. For example, locked app A
                        // opens: the tick marks A and shows the lock screen. After unlocking, A is
                        // in front but already marked, so nothing happens. Opening unlocked B
                        // marks B, and returning to A then locks it again.
                        if (!canClose) {
                            if (!alreadyMarked && !TextUtils.isEmpty(getCurrentActivity())) {
                                PreferenceUtils.setMarkedPackage(AppLockApplication.getAppContext(), getCurrentActivity());

                            }
                        } else if (!isUninstallProtected() && mPref.getBoolean("relock_screen_on", false)) {
                            // With relock_screen_on set, a locked app gets the lock screen only
                            // when its screen-off unlock flag is set. This branch does not clear
                            // that flag.
                            if (PreferenceUtils.isUnlockedPackageScreenOff(LockService.this, packageName)) {

                                Log.d("LockService", "launchNew screen off : " + packageName);
                                launchNew(packageName);
                            }
                        } else {
                            // A set screen-off flag relocks even an already marked app. The flag
                            // is cleared and the package marked before launching, so the next tick
                            // does not launch again.
                            if (PreferenceUtils.isUnlockedPackageScreenOff(LockService.this, packageName)) {
                                Log.d("LockService", "launchNew screen off 1 : " + packageName);
                                PreferenceUtils.setUnlockPackageScreenOff(LockService.this, packageName, false);
                                PreferenceUtils.setMarkedPackage(AppLockApplication.getAppContext(), packageName);

                                launchNew(packageName);
                            } else if (!alreadyMarked && !TextUtils.isEmpty(getCurrentActivity())) {
                                Log.d("LockService", "launchNew 1 : " + packageName);
                                PreferenceUtils.setMarkedPackage(AppLockApplication.getAppContext(), packageName);

                                launchNew(packageName);
                            }
                        }
                    }
                }
            }

        }, 10, time);
    }

   public boolean checkLockedItem(String pkg) {
        ArrayList<String> locked = PreferenceUtils.getLocked(getApplicationContext());
        return locked != null && locked.contains(pkg);
    }

    /**
     * Creating a channel whose ID already exists adds no second channel, so this can run on every
     * onCreate.
     */
    void createNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        mNotificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        Intent resultIntent = new Intent(getApplicationContext(), StartLaunchActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        try {
            mBuilder.setOngoing(true)
                    .setAutoCancel(false)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.privacy_protected))
                    .setContentIntent(intent);
        } catch (SecurityException e) {
            Log.e("LockService", "createNotification setContentIntent: " + e);
        }
        mBuilder.setSmallIcon(R.drawable.ic_app_lock);
        mBuilder.setColor(getResources().getColor(R.color.colorAccent));

        // The notification is posted and then handed to startForeground with the same ID, so one
        // ongoing notification is shown, not two.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // From Android 12 the system may refuse a foreground start. The refusal is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                startForeground(NOTIFICATION_ID, mBuilder.build());
            } catch (SecurityException | ForegroundServiceStartNotAllowedException e) {
                Log.e("LockService", "createNotification startForeground: " + e);
            }
        } else {
            startForeground(NOTIFICATION_ID, mBuilder.build());
        }

    }

    /**
     * True only when lock_uninstall is on (default on) and the packageName field matches one of
     * seven fixed installer or security-settings packages. These are locked even if the user never
     * added them.
     */
    boolean isUninstallProtected() {
        boolean isProtected = false;
        if (mPref.getBoolean("lock_uninstall", true)) {

            if (packageName.equals("com.google.android.packageinstaller")
                    || packageName.equals("com.android.packageinstaller")
                    || packageName.equals("com.miui.securitycenter")
                    || packageName.equals("com.coloros.safecenter")
                    || packageName.equals("com.vivo.permissionmanager")
                    || packageName.equals("com.letv.android.letvsafe")
                    || packageName.equals("com.huawei.systemmanager")) {
                isProtected = true;
            }
        }
        return isProtected;
    }

    /** Returns the package of the last app moved to the foreground in the recent window **/
    public String getCurrentActivity() {
        String foregroundPackage = "";
        long end = System.currentTimeMillis();
        UsageEvents.Event currentEvent = new UsageEvents.Event();
        UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // The window runs from 30 s back to 10 s ahead, and the last MOVE_TO_FOREGROUND event in
        // it wins. If no app moved to the front in the last 30 s, the result is empty even though
        // some app is still showing. One Event object is reused and filled in place by
        // getNextEvent.
        UsageEvents usageEvents = manager.queryEvents(end - (1000L * 30L), System.currentTimeMillis() + (1000L * 10L));

        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(currentEvent);
            if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundPackage = currentEvent.getPackageName();
            }
        }

        if (!TextUtils.isEmpty(foregroundPackage)) {
            return foregroundPackage;
        } else {
            return "";
        }
    }

    /**
     * Posts to the main thread because the caller is the timer thread. LockType 1, the default,
     * picks the pattern screen, and any other value picks the PIN screen. NEW_TASK is needed to
     * start an activity from a service, and the pkgname extra carries the package being unlocked.
     */
    public void launchNew(final String lockedPackage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPref.getInt("LockType", 1) == 1) {
                    Intent i = new Intent(getApplicationContext(),
                            PatternWithFingerprintActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("pkgname", lockedPackage);
                    try {
                        startActivity(i);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        Log.e("LockService", "launchNew: " + e);
                    }
                    restartLockScreenIfNeed(i);
                } else {
                    Intent i = new Intent(getApplicationContext(),
                            PinWithFingerprintActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("pkgname", lockedPackage);
                    try {
                        startActivity(i);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        Log.e("LockService", "launchNew: " + e);
                    }
                    restartLockScreenIfNeed(i);
                }
            }
        });
    }

    /**
     * Schedules ten checks, at 1 s, 2 s, and so on up to 10 s. new Handler() binds to the main
     * looper because launchNew calls this from its posted runnable. Each check reopens the same
     * intent only if PreferenceUtils reports not unlocked and the packageName field still holds a
     * locked app other than this one.
     */
    private void restartLockScreenIfNeed(final Intent i) {
        for (int k = 1000; k <= 10000; k += 1000) {
            new Handler().postDelayed(() -> {
                if (!PreferenceUtils.isUnlocked(LockService.this)) {
                    if (packageName != null && !packageName.equals("") && !packageName.equals(getPackageName()) && checkLockedItem(packageName)) {
                        try {
                            startActivity(i);
                        } catch (NullPointerException | ActivityNotFoundException e) {
                            Log.e("LockService", "restartLockScreenIfNeed: " + e);
                        }
                    }
                }
            }, k);
        }
    }

}
