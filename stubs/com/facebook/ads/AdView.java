// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads no ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty banner view: nothing is loaded into it. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
