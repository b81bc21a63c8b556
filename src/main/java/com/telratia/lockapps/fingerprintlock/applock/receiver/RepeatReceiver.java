package com.telratia.lockapps.fingerprintlock.applock.receiver;

import android.content.Context;
import android.content.Intent;

import com.telratia.lockapps.fingerprintlock.applock.service.BackgroundManager;

/**
 * Target of the 30 s alarm and of LockService's broadcast when it is destroyed: starts LockService
 * if it is not running and arms the alarms again.
 */
public class RepeatReceiver extends BootCompletedReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        BackgroundManager.getInstance().init(context.getApplicationContext()).startAlarmManager();
    }
}
