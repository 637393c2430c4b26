// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): loads no ads.
package com.google.android.gms.ads;

public enum AdSize {
    MEDIUM_RECTANGLE
}
