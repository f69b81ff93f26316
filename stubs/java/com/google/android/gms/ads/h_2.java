/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Banner view. */
public class h_2 extends FrameLayout {
    private String adUnitId;
    private GoogleAdListener listener;

    public h_2(Context context) {
        super(context);
    }

    /** The stand-in shows no ad, so the size changes nothing. */
    public void setAdSize(f_2 adSize) { }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(GoogleAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(AdRequest request) {
        StubAdLoader.load(adUnitId, listener, null);
    }

    /** Destroys the view. */
    public void a() {
        listener = null;
    }
}
