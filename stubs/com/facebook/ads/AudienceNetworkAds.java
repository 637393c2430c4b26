// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads no ads.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
