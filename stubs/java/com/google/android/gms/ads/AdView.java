/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** The stand-in shows no ad, so the size changes nothing. */
    public void setAdSize(AdSize adSize) { }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StubAdLoader.load(adUnitId, listener, null);
    }

    public void destroy() {
        listener = null;
    }
}
