// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty banner view: nothing is loaded into it. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
