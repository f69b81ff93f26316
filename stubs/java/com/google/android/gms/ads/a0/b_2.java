/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads.a0;

/** Reward item: E() is the amount, p() the type. */
public class b_2 {
    private final int amount;
    private final String type;

    public b_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int E() {
        return amount;
    }

    public String p() {
        return type;
    }
}
