/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads.v;

import android.content.Context;

import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.h_2;

/** Ads Manager banner view. */
public class e_2 extends h_2 {
    public e_2(Context context) {
        super(context);
    }

    public void setAdSizes(f_2... adSizes) {
        setAdSize(adSizes[0]);
    }
}
