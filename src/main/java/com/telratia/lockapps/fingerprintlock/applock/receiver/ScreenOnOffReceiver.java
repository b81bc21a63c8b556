package com.telratia.lockapps.fingerprintlock.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telratia.lockapps.fingerprintlock.applock.service.ScreenOnService;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

/**
 * Registered by LockService for screen on and off. Records the state and starts ScreenOnService,
 * which flags the locked apps for relock.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceUtils.setIsScreenOff(context, Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
        context.startService(new Intent(context, ScreenOnService.class));
    }
}
