// Stand-in for AppLovin MAX's banner view: an empty FrameLayout that shows no ads.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no ad network here, so a load never answers.
     */
    public void loadAd() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
