/* Stand-in for the MoPub SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.mopub.common;

public class MoPubReward {
    private final int amount;
    private final String label;

    public MoPubReward(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }
}
