// Stand-in for SafeDK's call bridge: destroys a banner view directly.
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public class SpecialsBridge {
    private SpecialsBridge() {
    }

    public static void maxAdViewDestroy(MaxAdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }
}
