/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads.v;

import android.content.Context;

import com.google.android.gms.ads.GoogleInterstitial;

public class GoogleAdsManagerInterstitial extends GoogleInterstitial {
    public GoogleAdsManagerInterstitial(Context context) {
        super(context);
    }
}
