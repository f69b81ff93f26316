/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() { }

    public void onAdClosed() { }

    public void onAdFailedToLoad(LoadAdError error) { }

    public void onAdLoaded() { }

    public void onAdOpened() { }
}
