// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads no ads.
package com.facebook.ads;

public class AdError {
}
