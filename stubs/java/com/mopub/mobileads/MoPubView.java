/* Stand-in for the MoPub SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;

/** Banner view: a non-empty ad unit id loads, an empty one fails. */
public class MoPubView extends FrameLayout {
    public enum MoPubAdSize { HEIGHT_50 }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView view);

        void onBannerFailed(MoPubView view, MoPubErrorCode error);

        void onBannerClicked(MoPubView view);

        void onBannerExpanded(MoPubView view);

        void onBannerCollapsed(MoPubView view);
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** The stand-in shows no ad, so the size changes nothing. */
    public void setAdSize(MoPubAdSize adSize) { }

    public void loadAd() {
        MoPub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
