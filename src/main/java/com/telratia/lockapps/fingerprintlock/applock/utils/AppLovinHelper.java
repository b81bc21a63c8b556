/*
 * Gates an interstitial ad behind a stored last-shown time before an activity closes. Each public
 * method checks PreferenceUtils under the key "time". If the ad may run and is ready, createTimer
 * shows a countdown dialog and then the ad, and writes the current time under that same key, so
 * one ad resets the gate for both methods. Otherwise the activity finishes with a fade transition.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.telratia.lockapps.fingerprintlock.applock.R;

public class AppLovinHelper {
    private static AppLovinHelper instance;
    private MaxAdView adView;
    /**
     * Countdown length in seconds; createTimer multiplies it by 1000L, so 1 becomes a 1000 ms
     * timer with 1000 ms ticks.
     */
    private static final long COUNTER_TIME = 1;
    private long secondsRemaining;

    public static AppLovinHelper getInstance() {
        if (instance == null) {
            instance = new AppLovinHelper();
        }
        return instance;
    }

    private void createTimer(long seconds, final Activity activity, final MaxInterstitialAd ad) {
        final Dialog dialog = new Dialog(activity, R.style.NoFloating_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The user cannot dismiss the dialog, so it stays up until onFinish dismisses it.
        dialog.setCancelable(false);
        final TextView messageView = dialog.findViewById(R.id.message);


        new CountDownTimer(seconds * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 2500 ms left gives 2500 / 1000 +
                // 1 = 3, so the label never reads 0 while counting.
                secondsRemaining = (millisUntilFinished / 1000) + 1;
                messageView.setText(activity.getString(R.string.ads_loading_time, secondsRemaining));
                dialog.show();
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
                dialog.dismiss();
                // The ad is shown only after the dialog is gone, and the timestamp is written only
                // on this path, so the interval restarts only when an ad was actually shown.
                ad.showAd();
                PreferenceUtils.setLastTimeShowAd(activity,"time",System.currentTimeMillis());

            }
        }.start();
    }
    public void showInterAdsBeforeFinish(Activity activity,MaxInterstitialAd ad){
        // Show the ad only if none was shown yet or the last one is old enough
        if (PreferenceUtils.getLastTimeShowAd(activity,"time") == 0 || PreferenceUtils.isShownAdAfter2Mins(activity,"time") ){
            // A null or not-ready ad falls through to finishing the activity, the same as when the
            // interval check fails; only these fallback branches finish it here.
            if (ad != null && ad.isReady()){
                createTimer(COUNTER_TIME,activity,ad);
            } else {
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
    public void showInterAdsThemeBeforeFinish(Activity activity, MaxInterstitialAd ad){
        // Show the ad only if none was shown yet or the last one is old enough
        if (PreferenceUtils.getLastTimeShowAd(activity,"time") == 0 || PreferenceUtils.isShownAdAfter1Min(activity,"time")){
            if (ad != null && ad.isReady()){
                createTimer(COUNTER_TIME,activity,ad);
            } else {
                PreferenceUtils.setShowRemindRate(activity,true);
                MainUtils.showToast(activity, activity.getString(R.string.apply_successfully));
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            PreferenceUtils.setShowRemindRate(activity,true);
            MainUtils.showToast(activity, activity.getString(R.string.apply_successfully));
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

}
