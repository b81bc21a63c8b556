// Stand-in for AppLovin MAX's full-screen ad: never ready, so it shows no ads.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no ad network here, so a load never answers.
     */
    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Does nothing, as the ad is never ready.
     */
    public void showAd() {
    }
}
