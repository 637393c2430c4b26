// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads no ads.
package com.facebook.ads;

import android.content.Context;

/** Never loads, so isAdLoaded() stays false and show() is never reached. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
