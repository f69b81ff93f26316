/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Loads plainly: a non-empty ad unit id loads, an empty one fails; callbacks run on the main looper. */
public class StubAdLoader {
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void load(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST));
                } else {
                    if (onLoaded != null) onLoaded.run();
                    if (listener != null) listener.onAdLoaded();
                }
            }
        });
    }
}
