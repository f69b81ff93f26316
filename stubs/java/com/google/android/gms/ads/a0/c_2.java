/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads.a0;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.GoogleAdError;
import com.google.android.gms.ads.StubAdLoader;

/** Rewarded video ad: a(listener), a(adUnitId, request) loads, t() shows and plays it to its end. */
public class c_2 {
    private d_2 listener;
    private boolean loaded;

    public void a(d_2 listener) {
        this.listener = listener;
    }

    public void a(final String adUnitId, AdRequest request) {
        StubAdLoader.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onRewardedVideoAdFailedToLoad(GoogleAdError.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void t() {
        if (!loaded) return;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new b_2(10, "coins"));
        listener.onRewardedVideoAdClosed();
    }
}
