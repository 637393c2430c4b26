// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): loads no ads.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
