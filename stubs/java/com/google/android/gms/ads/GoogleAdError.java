/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads;

public class GoogleAdError {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    private final int code;

    public GoogleAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
