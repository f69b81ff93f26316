/*
 * Shows one rewarded video by trying AdMob (type 1), MoPub (type 2) and Google Ads Manager (type
 * 4) in a queued order until one plays or the queue runs out. The constructor turns the caller's
 * map of type codes into per-network ID lists and a list of type codes, which showAd reads front
 * to back through front and count. Each network method loads an ad, shows it as soon as the
 * network reports it loaded, and on failure calls onFail and then showAd again for the next entry.
 * Per-network incrementers pick the next ID each time a type code recurs, and onDone clears the
 * listener once the ad closes or nothing is left to try.
 */
package com.brarinex.connectadsdk;

import android.content.Context;
import android.util.Log;

import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.RewardItem;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectAdReward {
    /**
     * MoPub callbacks; every event is reported with type code 2. showMoPub installs this object as
     * MoPub's rewarded-video listener.
     */
    public MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
        public void onRewardedVideoClicked(String adUnitId) {
            if (mListener != null) {
                mListener.onRewardVideoClicked(2);
            }
        }

        public void onRewardedVideoClosed(String adUnitId) {
            // A playback error seen after the video started is held until the user closes it; only
            // then is it reported, without the no-ad check, and the next queue entry is tried.
            // Otherwise the close ends the whole attempt.
            if (videoStarted && videoFailed) {
                onFail(2, "ConnectAdReward : type = MoPub, error code = " + playbackErrorCode, false);
                showAd();
            } else {
                if (mListener != null) {
                    mListener.onRewardVideoClosed(2);
                }

                onDone(2);
            }
        }

        // MoPub's reward label becomes the RewardItem currency type.
        public void onRewardedVideoCompleted(Set<String> adUnitId, MoPubReward reward) {
            if (mListener != null) {
                RewardItem rewardItem = new RewardItem();
                rewardItem.setAmount(reward.getAmount());
                rewardItem.setCurrencyType(reward.getLabel());
                mListener.onRewardedVideoCompleted(2, rewardItem);
            }
        }

        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            handleMoPubFailure(errorCode);
        }

        // Shows as soon as loading finishes, using the ID stored by showMoPub rather than the
        // callback's argument.
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            MoPubRewardedVideos.showRewardedVideo(currentMoPubID);
        }

        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            handleMoPubFailure(errorCode);
        }

        public void onRewardedVideoStarted(String adUnitId) {
            // Once set, a later playback error is deferred to onRewardedVideoClosed instead of
            // moving on immediately.
            videoStarted = true;
            if (mListener != null) {
                mListener.onRewardVideoStarted(2);
            }
        }
    };

    private Context mContext;
    private RewardedVideoAd mAdMobAd;
    private RewardedVideoAd mAdsManagerAd;
    private OnConnectAdRewardListener mListener;
    private List<String> mAdMobID = new ArrayList();
    private List<String> mAdsManagerID = new ArrayList();
    private List<String> mMoPubID = new ArrayList();
    /**
     * videoStarted, videoFailed and playbackErrorCode describe only the current queue entry and
     * are cleared at the start of each showAd.
     */
    private boolean videoStarted;
    private boolean videoFailed;
    private MoPubErrorCode playbackErrorCode;
    private String currentMoPubID;

    /**
     * mAdOrder holds the type code most recently taken from the queue.
     */
    private int mAdOrder = 0;
    /**
     * Counts reported failures since the last onDone; onFail compares it with the map size.
     */
    private int adFailures;
    private Map<Integer, String> adUnitIds;
    /**
     * Queue of type codes: front indexes the next entry, count is how many remain and capacity
     * wraps front in dequeue. capacity and count start at 4, but the constructor resets both to
     * the queue length.
     */
    private ArrayList<Integer> adOrderIdUpdated;
    private int[] adOrderId;
    private int capacity = 4;
    private int front = 0;
    private int rear = -1;
    private int count = 4;
    /**
     * Each incrementer is the index of the next ID in the matching ID list, so a type code met a
     * second time uses that network's second ID.
     */
    private int admobIncrementer = 0;
    private int mopubIncrementer = 0;
    private int adsManagerIncrementer = 0;
    /**
     * Tells the shared Google listener whether the current load belongs to Ads Manager or AdMob.
     */
    private boolean isAdsManager = false;

    /**
     * One listener serves both Google networks; isAdsManager decides which type code each event
     * reports and which ad object it touches.
     */
    private RewardedVideoAdListener mGoogleListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(com.google.android.gms.ads.reward.RewardItem googleReward) {
            if (mListener != null) {
                RewardItem rewardItem = new RewardItem();
                rewardItem.setAmount(googleReward.getAmount());
                rewardItem.setCurrencyType(googleReward.getType());
                mListener.onRewardedVideoCompleted(getGoogleAdType(), rewardItem);
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            if (mListener != null) {
                mListener.onRewardVideoStarted(getGoogleAdType());
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (mListener != null) {
                mListener.onRewardVideoClosed(getGoogleAdType());
            }
            onDone(getGoogleAdType());
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            String adType;

            if (isAdsManager) {
                adType = "Google Ads Manager";
            } else {
                adType = "AdMob";
            }

            Log.e("Failure", "ConnectAdReward : type = " + adType + ", error code = " + errorCode);
            // Reported with the no-ad check; the failed ad object is then dropped and the next
            // queue entry is tried.
            onFail(getGoogleAdType(), "ConnectAdReward : type = " + adType + ", error code = " + errorCode, true);

            if (isAdsManager) {
                mAdsManagerAd = null;
            } else {
                mAdMobAd = null;
            }

            showAd();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (mListener != null) {
                mListener.onRewardVideoClicked(getGoogleAdType());
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            RewardedVideoAd googleAd;

            // Each show method sets isAdsManager before loading, so this picks the ad object whose
            // load just finished.
            if (isAdsManager) {
                googleAd = mAdsManagerAd;
            } else {
                googleAd = mAdMobAd;
            }

            googleAd.show();
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    /**
     * A null listener falls back to the context when it implements OnConnectAdRewardListener;
     * otherwise mListener stays null and events are not reported.
     */
    public ConnectAdReward(Context context, OnConnectAdRewardListener listener, Map<Integer, String> map) {
        if (listener == null) {
            if (context instanceof OnConnectAdRewardListener) {
                listener = (OnConnectAdRewardListener) context;
                this.mListener = listener;
            }
        } else {
            this.mListener = listener;
        }

        this.mContext = context;
        // The queue starts as a copy of the rewarded-video order, so entries can be inserted
        // without touching the shared array.
        this.adOrderId = ConnectAd.REWARDVIDEO_ORDER_IDS;
        this.adOrderIdUpdated = new ArrayList<>();

        for (int orderId = 0; orderId < adOrderId.length; orderId++) {
            adOrderIdUpdated.add(adOrderId[orderId]);
        }

        // Each map value is looked up in ConnectAd.adUnitsIds and a found ID goes into its
        // network's list; keys other than 1, 2 and 4 are ignored. Order entries whose network got
        // no ID stay in the queue and later fail through failIncorrectId. With a three-entry
        // order, capacity and count end at 3.
        Iterator<Integer> iterator = map.keySet().iterator();

        collectIds:
        while (true) {
            int adType;

            while (true) {
                if (!iterator.hasNext()) {
                    capacity = adOrderIdUpdated.size();
                    count = adOrderIdUpdated.size();
                    break collectIds;
                }

                adType = iterator.next();

                try {
                    switch (adType) {
                        case 1:
                            if (ConnectAd.adUnitsIds.get(map.get(adType)) != null) {
                                mAdMobID.add(ConnectAd.adUnitsIds.get(map.get(adType)));

                                if (mAdMobID.size() > 1) {
                                    adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(1) + 1, 1);
                                }
                            }
                            break;
                        case 2:
                            if (ConnectAd.adUnitsIds.get(map.get(adType)) != null) {
                                mMoPubID.add(ConnectAd.adUnitsIds.get(map.get(adType)));

                                if (mMoPubID.size() > 1) {
                                    adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(2) + 1, 2);
                                }
                            }
                            break;
                        case 4:
                            if (ConnectAd.adUnitsIds.get(map.get(adType)) != null) {
                                mAdsManagerID.add(ConnectAd.adUnitsIds.get(map.get(adType)));

                                if (mAdsManagerID.size() > 1) {
                                    adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(4) + 1, 4);
                                }
                            }
                            break;
                    }
                } catch (NullPointerException exception) {
                    break;
                }
            }
            Log.e("ConnectAd", "connectedAdUnitIdError - The connectedAdUnitId you have provided is invalid.");
        }

        // Stored last; failIncorrectId and onFail compare against this map during showAd.
        this.adUnitIds = map;
    }

    /**
     * Reports the missing ID only for types the caller's map contains, so order entries for
     * networks the caller never configured are skipped silently.
     */
    private void failIncorrectId(int adType) {
        if (adUnitIds == null || adUnitIds.containsKey(adType)) {
            onFail(adType, mContext.getString(R.string.incorrect_ad_unit_id_message), true);
        }
    }

    private int getGoogleAdType() {
        int adType;

        if (isAdsManager) {
            adType = 4;
        } else {
            adType = 1;
        }

        return adType;
    }

    /**
     * Before playback starts the error counts as a failure and the next entry is tried at once;
     * after it starts, the report waits for the close callback.
     */
    private void handleMoPubFailure(MoPubErrorCode errorCode) {
        videoFailed = true;
        playbackErrorCode = errorCode;

        if (!videoStarted) {
            Log.e("Failure", "ConnectAdReward : type = MoPub, error code = " + errorCode);
            onFail(2, "ConnectAdReward : type = MoPub, error code = " + errorCode, true);
            showAd();
        }
    }

    /**
     * Dropping the listener ends reporting for this instance, so later network callbacks reach no
     * one; the failure count restarts.
     */
    private void onDone(int adType) {
        if (mListener != null) {
            mListener = null;
        }

        mAdMobAd = null;
        adFailures = 0;
    }

    /**
     * Every failure is counted, but the no-ad notice goes out only when checkNoAdAvailable is set
     * and failures equal the number of map entries: with a two-entry map, the second counted
     * failure triggers it.
     */
    private void onFail(int adType, String message, boolean checkNoAdAvailable) {
        if (mListener != null) {
            mListener.onRewardFail(adType, message);
        }

        adFailures++;
        mAdMobAd = null;

        if (checkNoAdAvailable && adUnitIds != null && adFailures == adUnitIds.size() && mListener != null) {
            mListener.onRewardNoAdAvailable();
        }
    }

    /**
     * Both public entry points build a new instance, start it with showAd and return it; this
     * variant passes the list's map of units.
     */
    public static ConnectAdReward showAd(Context context, OnConnectAdRewardListener listener, AdUnitList adUnitList) {
        Log.d("ConnectAd", "gotshowadcall");
        return showAdWithCallback(context, listener, adUnitList.getAdUnits());
    }

    public static ConnectAdReward showAd(Context context, OnConnectAdRewardListener listener, Map<Integer, String> map) {
        return showAdWithCallback(context, listener, map);
    }

    /**
     * Resets the queue cursor to index 0 with four entries, then goes straight to the network for
     * adType instead of taking the front entry.
     */
    private void showAd(int adType) {
        front = 0;
        rear = -1;
        count = 4;
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;

        // ConnectAd.IsShowAd decides per attempt whether ads may be shown; when it refuses, the
        // attempt ends through onDone.
        if (ConnectAd.IsShowAd(this)) {
            switch (adType) {
                case 1: {
                    showAdMob(admobIncrementer);
                    break;
                }
                case 2: {
                    showMoPub(mopubIncrementer);
                    break;
                }
                case 4: {
                    showAdsManager(adsManagerIncrementer);
                    break;
                }
                // Type 3 has no network here, so it is skipped and the next entry is taken.
                case 3: {
                    showAd();
                    break;
                }
            }
        } else {
            onDone(-1);
        }
    }

    /**
     * The incrementer advances before loading, so index is this call's ID and the next AdMob entry
     * uses the following one. An empty ID list reports the missing ID and moves to the next entry.
     */
    private void showAdMob(int index) {
        isAdsManager = false;
        admobIncrementer++;

        if (mAdMobID.size() > 0 && mAdMobID.get(index) != null) {
            mAdMobAd = MobileAds.getRewardedVideoAdInstance(mContext);
            mAdMobAd.setRewardedVideoAdListener(mGoogleListener);
            mAdMobAd.loadAd(mAdMobID.get(index), ConnectAd.getGoogleAdRequest());
        } else {
            failIncorrectId(1);
            showAd();
        }
    }

    private static ConnectAdReward showAdWithCallback(Context context, OnConnectAdRewardListener listener, Map<Integer, String> map) {
        ConnectAdReward adReward = new ConnectAdReward(context, listener, map);
        adReward.showAd();
        return adReward;
    }

    private ConnectAdReward showAdWithCallback(Context context, OnConnectAdRewardListener listener, Map<Integer, String> unitIds, int adType) {
        ConnectAdReward adReward = new ConnectAdReward(context, listener, unitIds);
        adReward.showAd(adType);
        return adReward;
    }

    /**
     * Same flow as showAdMob, but with a plain PublisherAdRequest instead of
     * ConnectAd.getGoogleAdRequest.
     */
    private void showAdsManager(int index) {
        isAdsManager = true;
        adsManagerIncrementer++;

        if (mAdsManagerID.size() > 0 && mAdsManagerID.get(index) != null) {
            mAdsManagerAd = MobileAds.getRewardedVideoAdInstance(mContext);
            mAdsManagerAd.setRewardedVideoAdListener(mGoogleListener);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdsManagerAd.loadAd(mAdsManagerID.get(index), adRequest);
        } else {
            failIncorrectId(getGoogleAdType());
            showAd();
        }
    }

    /**
     * Remembers the ID for onRewardedVideoLoadSuccess, then starts the load and installs
     * rewardedVideoListener.
     */
    private void showMoPub(int index) {
        mopubIncrementer++;

        if (mMoPubID.size() > 0 && mMoPubID.get(index) != null) {
            currentMoPubID = mMoPubID.get(index);
            MoPubRewardedVideos.loadRewardedVideo(mMoPubID.get(index));
            MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
        } else {
            failIncorrectId(2);
            showAd();
        }
    }

    /**
     * showAd calls this only after isEmpty has returned false.
     */
    public void dequeue() {
        front = (front + 1) % capacity;
        count--;
    }

    public Boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Every failure path calls back here, so the chain walks the queue until a video shows or
     * count reaches 0, when onDone ends the attempt.
     */
    public void showAd() {
        videoStarted = false;
        videoFailed = false;
        playbackErrorCode = null;

        if (!isEmpty()) {
            mAdOrder = adOrderIdUpdated.get(front);
            dequeue();

            if (ConnectAd.IsShowAd(this)) {
                switch (mAdOrder) {
                    case 1: {
                        showAdMob(admobIncrementer);
                        break;
                    }
                    case 2: {
                        showMoPub(this.mopubIncrementer);
                        break;
                    }
                    case 4: {
                        showAdsManager(this.adsManagerIncrementer);
                        break;
                    }
                    case 3: {
                        showAd();
                        break;
                    }
                }
            } else {
                onDone(-1);
            }
        } else {
            onDone(-1);
        }
    }

    public int size() {
        return count;
    }

    /**
     * Callbacks receive the type code of the network involved: 1 AdMob, 2 MoPub, 4 Ads Manager.
     */
    public interface OnConnectAdRewardListener {
        void onRewardFail(int adType, String message);

        void onRewardNoAdAvailable();

        void onRewardVideoClicked(int adType);

        void onRewardVideoClosed(int adType);

        void onRewardVideoStarted(int adType);

        void onRewardedVideoCompleted(int adType, RewardItem rewardItem);
    }
}
