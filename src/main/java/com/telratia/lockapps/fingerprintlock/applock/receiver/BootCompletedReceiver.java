package com.telratia.lockapps.fingerprintlock.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telratia.lockapps.fingerprintlock.applock.service.BackgroundManager;
import com.telratia.lockapps.fingerprintlock.applock.service.LockService;

/**
 * Boot, a restarted or replaced package, and LockService's 60 s watchdog alarm: starts LockService
 * if it is not running.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundManager manager = BackgroundManager.getInstance().init(context.getApplicationContext());
        if (!manager.isServiceRunning(LockService.class)) {
            manager.startService(LockService.class);
        }
    }
}
