/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.a0.c_2;

/** Gives the rewarded video ad. */
public class o {
    public static c_2 a(Context context) {
        return new c_2();
    }
}
