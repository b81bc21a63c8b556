/*
 * Keeps a static application context for code that has no Context of its own, and initialises
 * Firebase when the process starts. It also puts one MAX interstitial in front of a caller's next
 * step. showAdIfAvailable creates and starts loading that ad on first use. It then either runs the
 * caller's listener straight away or shows the ad and runs the listener once the ad is closed or
 * fails to show.
 */
package com.telratia.lockapps.fingerprintlock.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.firebase.FirebaseApp;

/**
 * Holds the process-wide application context and the ad shown when the app opens.
 */
public class AppLockApplication extends Application {

    /**
     * Set in onCreate, so getAppContext returns null if it is read before the Application has been
     * created.
     */
    private static Context appContext;
    private MaxInterstitialAd appOpenAd;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
    }

    /**
     * Shows the app-open ad when one is ready and calls the listener once it is closed. With no
     * ready ad the listener is called at once.
     */
    public void showAdIfAvailable(@NonNull Activity activity, @NonNull OnShowAdCompleteListener listener) {
        // Built on the first call with that call's activity; later calls reuse this same instance.
        if (appOpenAd == null) {
            appOpenAd = new MaxInterstitialAd(getString(R.string.max_inter), activity);
            appOpenAd.loadAd();
        }
        // Readiness is checked without waiting, so a load still in progress takes this path and
        // the caller continues without an ad.
        if (!appOpenAd.isReady()) {
            listener.onShowAdComplete();
            return;
        }
        // Each call replaces the listener, so only the most recent caller's listener is run.
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The next ad starts loading before control goes back, so a later call can find it
                // ready.
                appOpenAd.loadAd();
                listener.onShowAdComplete();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed show hands control back but does not start a new load.
                listener.onShowAdComplete();
            }
        });
        appOpenAd.showAd();
    }
}
