/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads.v;

import com.google.android.gms.ads.AdRequest;

/** Ads Manager request. */
public class GoogleAdRequest extends AdRequest {
    public static class Builder {
        public GoogleAdRequest build() {
            return new GoogleAdRequest();
        }
    }
}
