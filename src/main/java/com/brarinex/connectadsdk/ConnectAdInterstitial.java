/*
 * Runs an interstitial waterfall over type codes (1 AdMob, 2 MoPub, 3 the connected API shown in a
 * web view, 4 Google Ad Manager). Each load failure reports to the listener and calls loadAd(),
 * which takes the next code from a queue, until one type shows or the queue empties. Constructors
 * build that queue from ConnectAd.INTERSTITIAL_ORDER_IDS plus ids resolved through
 * ConnectAd.adUnitsIds, then start either at the queue front or at a fixed type. AdMob and Ad
 * Manager share one AdListener and are told apart by the isAdManager flag, which the loader that
 * ran last sets. Web view clicks and closes arrive through the static connectAdOnWebViewListener,
 * and a close or an empty queue ends in destroy().
 */
package com.brarinex.connectadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brarinex.connectadsdk.activity.ConnectAdWebViewActivity;
import com.brarinex.connectadsdk.apicall.Api;
import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.ApiResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectAdInterstitial {
    /**
     * Keys are type codes; values are keys into ConnectAd.adUnitsIds, not unit ids themselves.
     * This map stays null in the constructor that takes only adType, which changes how
     * failIncorrectId and onFail behave.
     */
    private Map<Integer, String> adUnitIds;
    private Context mContext;
    private boolean mIsAutoStart;
    private InterstitialAd mAdMobAd;
    private PublisherInterstitialAd mAdsManagerInterstitial;
    private OnConnectAdInterstitialListener mListener;
    private MoPubInterstitial mInterstitial;
    /**
     * Type code that the latest loadAd() call took from the queue.
     */
    private int mAdOrder = 0;

    /**
     * This is for fix ad to load in serial order
     */
    private int[] adOrderId;
    /**
     * Length of the ring used by dequeue(); the map-only constructor sets it to the final list
     * size, and the others keep 4.
     */
    private int capacity = 4;
    /**
     * Queue of type codes actually walked; it starts as a copy of adOrderId and may gain repeated
     * codes so that each extra unit id of a type gets its own turn.
     */
    private ArrayList<Integer> adOrderIdUpdated;
    /**
     * Resolved unit ids per network, used in order through the matching incrementer.
     */
    private List<String> mAdMobID = new ArrayList<>();
    private List<String> mAdsManagerID = new ArrayList<>();
    private List<String> mMoPubID = new ArrayList<>();
    /**
     * Static, so it holds only the web view callbacks of the most recently constructed instance.
     */
    public static ConnectAdOnWebViewListener connectAdOnWebViewListener;
    /**
     * front indexes the next code in adOrderIdUpdated, and count is how many codes remain to be
     * taken.
     */
    private int front = 0, rear = -1, count = 4;
    /**
     * Failures reported through onFail since the last destroy(); this count is compared with the
     * number of requested networks to detect that no ad can be shown.
     */
    private int adFailures = 0;

    /**
     * Index of the next id for each network; each loader bumps its counter before requesting, so a
     * later turn for the same type uses the following id.
     */
    private int admobIncrementer = 0;
    private int mopubIncrementer = 0;
    private int adsmanagerIncrementer = 0;


    /**
     * Shared by AdMob and Ad Manager ads; getGoogleAdType() reads isAdManager to report which one
     * fired, so it reflects the loader that ran last.
     */
    private AdListener mGoogleListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (mListener != null) mListener.onInterstitialClicked(getGoogleAdType());

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Without auto start, the ad stays loaded until the caller invokes showLoadedAd().
            if (mIsAutoStart) {
                showLoadedAd();

            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            Log.e("ConnectAd", "ConnectAdInterstitial : type = "
                    + (isAdManager ? "Google Ads Manager" : "AdMob") + ", error code = " + error.getCode());
            onFail(getGoogleAdType(), "ConnectAdInterstitial : type = "
                    + (isAdManager ? "Google Ads Manager" : "AdMob") + ", error code = " + error.getCode());
            // Only the failed ad object is dropped before the next queued type is tried.
            if (isAdManager) {
                mAdsManagerInterstitial = null;
            } else {
                mAdMobAd = null;
            }

            loadAd();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // For Google ads, opening counts as done; MoPub reports done from onInterstitialShown
            // instead.
            if (mListener != null) mListener.onInterstitialDone(getGoogleAdType());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (mListener != null) mListener.onInterstitialClosed(getGoogleAdType());
            // destroy() nulls mListener, so callbacks arriving after the close reach no one.
            destroy();

        }
    };
    private MoPubInterstitial.InterstitialAdListener mMoPubListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d("Loaded", interstitial.toString());
            // Shows the ad as soon as it loads, without checking mIsAutoStart.
            mInterstitial.show();

        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.e("Failure", "ConnectAdInterstitial : type = MoPub, error code = " + errorCode);
            onFail(2, "ConnectAdInterstitial : type = MoPub, error code = " + errorCode);
            if (mInterstitial != null) {
                mInterstitial = null;
            }
            loadAd();

        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            onDone(2);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (mListener != null) {
                mListener.onInterstitialClicked(2);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (mListener != null) {
                mListener.onInterstitialClosed(2);
            }
            destroy();
        }
    };

    /**
     * Ignores adType: after copying the default order it goes straight to the connected API
     * through loadAd(3), with adUnitIds left null. Later fallbacks then find empty id lists, and
     * each reports an incorrect id, while onFail never raises the no-ad callback.
     */
    public ConnectAdInterstitial(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, int adType) {
        // A null listener falls back to the context when the context implements the interface;
        // otherwise mListener stays null and every callback is skipped.
        if (listener == null) {
            if (context instanceof OnConnectAdInterstitialListener) {
                mListener = (OnConnectAdInterstitialListener) context;
            }
        } else {
            this.mListener = listener;
        }
        connectAdOnWebViewListener = new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) mListener.onInterstitialClicked(3);

            }

            @Override
            public void onWebViewListenerClosed() {
                // destroy() runs only when a listener is set.
                if (mListener != null) {
                    mListener.onInterstitialClosed(3);
                    destroy();
                }

            }
        };
        mContext = context;
        mIsAutoStart = isAutoStart;
        front = 0;
        rear = -1;
        count = 4;
        // Assigns the shared array; only the copy in adOrderIdUpdated is changed later.
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<>();
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        // Always starts with the connected API ad
        loadAd(3);
    }

    public ConnectAdInterstitial(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnitIds) {
        if (listener == null) {
            if (context instanceof OnConnectAdInterstitialListener) {
                mListener = (OnConnectAdInterstitialListener) context;
            }
        } else {
            this.mListener = listener;
        }
        connectAdOnWebViewListener = new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) mListener.onInterstitialClicked(3);

            }

            @Override
            public void onWebViewListenerClosed() {
                if (mListener != null) {
                    mListener.onInterstitialClosed(3);
                    destroy();
                }

            }
        };
        this.adUnitIds = adUnitIds;
        mContext = context;
        mIsAutoStart = isAutoStart;
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<>();
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        // Keys other than 1, 2 and 4 resolve no id.
        for (int type : adUnitIds.keySet()) {
            switch (type) {
                case 1:
                    try {
                        // The map value is a key into ConnectAd.adUnitsIds; an unresolved key is
                        // logged and adds no id, and a NullPointerException from the lookup is
                        // logged the same way.
                        if (ConnectAd.adUnitsIds.get(adUnitIds.get(type)) != null) {
                            mAdMobID.add(ConnectAd.adUnitsIds.get(adUnitIds.get(type)));
                            if (mAdMobID.size() > 1) {
                                // Inserts another 1 right after the last 1 so the extra id gets
                                // its own turn; an order of 3,1,2,4 becomes 3,1,1,2,4. If there is
                                // no 1, lastIndexOf returns -1 and the code goes to the front.
                                adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(1) + 1, 1);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException e) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case 2:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnitIds.get(type)) != null) {
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnitIds.get(type)));
                            if (mMoPubID.size() > 1) {
                                adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(2) + 1, 2);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException e) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case 4:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnitIds.get(type)) != null) {
                            mAdsManagerID.add(ConnectAd.adUnitsIds.get(adUnitIds.get(type)));
                            if (mAdsManagerID.size() > 1) {
                                adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(4) + 1, 4);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException e) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
            }
        }
        // Sizing the queue to the final list lets loadAd() visit each entry once before isEmpty()
        // turns true.
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        loadAd();
    }

    /**
     * Resolves ids like the map-only constructor, with three differences: capacity and count stay
     * at 4, unresolved AdMob and MoPub keys are skipped without a log, and the first load is the
     * given adType rather than the queue front.
     */
    public ConnectAdInterstitial(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnitIds, int adType) {

        if (listener == null) {
            if (context instanceof OnConnectAdInterstitialListener) {
                mListener = (OnConnectAdInterstitialListener) context;
            }
        } else {
            this.mListener = listener;
        }
        connectAdOnWebViewListener = new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) mListener.onInterstitialClicked(3);

            }

            @Override
            public void onWebViewListenerClosed() {
                if (mListener != null) {
                    mListener.onInterstitialClosed(3);
                    destroy();
                }

            }
        };
        this.adUnitIds = adUnitIds;
        mContext = context;
        mIsAutoStart = isAutoStart;
        front = 0;
        rear = -1;
        count = 4;
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<>();
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        for (int type : adUnitIds.keySet()) {
            switch (type) {
                case 1:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnitIds.get(type)) != null) {
                            mAdMobID.add(ConnectAd.adUnitsIds.get(adUnitIds.get(type)));
                            if (mAdMobID.size() > 1) {
                                adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(1) + 1, 1);
                            }
                        }
                    } catch (NullPointerException e) {
                        // invalid AdMob ids are skipped silently
                    }
                    break;
                case 2:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnitIds.get(type)) != null) {
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnitIds.get(type)));
                            if (mMoPubID.size() > 1) {
                                adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(2) + 1, 2);
                            }
                        }
                    } catch (NullPointerException e) {
                        // invalid MoPub ids are skipped silently
                    }
                    break;
                case 4:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnitIds.get(type)) != null) {
                            mAdsManagerID.add(ConnectAd.adUnitsIds.get(adUnitIds.get(type)));
                            if (mAdsManagerID.size() > 1) {
                                adOrderIdUpdated.add(adOrderIdUpdated.lastIndexOf(4) + 1, 4);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException e) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
            }
        }
        // loadAd(int) does not dequeue, so when a failure falls back to loadAd() the queue front
        // is still the first entry.
        loadAd(adType);

    }

    /**
     * @param context        It will be used show the ad
     * @param isAutoStart    For auto showing the ad as soon ad loaded successfully
     * @param listener       Ad listener for getting the callbacks
     * @param adUnitsData    This is the mapping of adType with the adUnitId
     */

    public static ConnectAdInterstitial showAd(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, AdUnitList adUnitsData) {
        // Unwraps the AdUnitList into its map from type to key.
        return showAdWithCallback(context, isAutoStart, listener, adUnitsData.getAdUnits());
    }

    public static ConnectAdInterstitial showAd(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits) {
        return showAdWithCallback(context, isAutoStart, listener, adUnits);
    }


    private static ConnectAdInterstitial showAdWithCallback(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits) {
        return new ConnectAdInterstitial(context, isAutoStart, listener, adUnits);
    }

    private ConnectAdInterstitial showAdWithCallback(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, int adType) {

        return new ConnectAdInterstitial(context, isAutoStart, listener, adType);
    }

    private ConnectAdInterstitial showAdWithCallback(Context context, boolean isAutoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits, int adType) {
        return new ConnectAdInterstitial(context, isAutoStart, listener, adUnits, adType);
    }

    /**
     * Returns 4 when the last Google loader was Ad Manager, else 1.
     */
    private int getGoogleAdType() {
        return isAdManager ? 4 : 1;
    }

    /**
     * Every failure is counted, and the no-ad callback fires only when the count equals the
     * requested networks plus one for the connected API. For example, a map with keys 1 and 4
     * fires it on the third failure. With adUnitIds null it never fires.
     */
    private void onFail(int type, String message) {

        if (mListener != null) {
            mListener.onInterstitialFailed(type, message);
        }
        adFailures++;
        // every configured network plus the connected API has failed
        if (adUnitIds != null && adUnitIds.size() + 1 == adFailures) {
            if (mListener != null){
            	mListener.onInterstitialNoAdAvailable();
            }
        }
    }

    /**
     * Reports a connected API failure as type 3, using a default message when none is given, then
     * continues the waterfall.
     */
    private void failAndLoadAd(String message) {
        if (message == null) {
            message = "ConnectedInterstitial type: ConnectAd reason= Failed to load ConnectedInterstitial API.";
        }
        Log.e("Failure", message);
        onFail(3, message);
        loadAd();
    }

    private void onDone(int type) {
        if (mListener != null) {

            mListener.onInterstitialDone(type);
        }
    }

    /**
     * Dispatches one type directly and leaves the queue untouched; a code outside 1 to 4 starts no
     * load, and no callback fires.
     */
    private void loadAd(int adOrder) {
        if (ConnectAd.IsShowAd(this)) {
            switch (adOrder) {
                case 1:
                    loadAdMob(admobIncrementer);
                    break;

                case 2:
                    loadMoPub(mopubIncrementer);
                    break;

                case 3:
                    callApi(0);
                    break;

                case 4:
                    loadAdsManager(adsmanagerIncrementer);
                    break;
            }
        } else {
            // When ConnectAd.IsShowAd refuses, the flow ends with onDone(-1) followed by
            // destroy().
            onDone(-1);
            destroy();
        }
    }

    /**
     * Set by loadAdMob and loadAdsManager; read by the shared Google listener and by showLoadedAd.
     */
    private boolean isAdManager = false;

    /*
      This is for loading Admob ad
     */
    private void loadAdMob(int index) {
        isAdManager = false;
        // Incremented before the check, so even a failure here advances to the next id for the
        // next AdMob turn.
        admobIncrementer++;
        if (mAdMobID.size() > 0 && mAdMobID.get(index) != null) {
            mAdMobAd = new InterstitialAd(mContext);
            mAdMobAd.setAdUnitId(mAdMobID.get(index));
            mAdMobAd.setAdListener(mGoogleListener);
            mAdMobAd.loadAd(ConnectAd.getGoogleAdRequest());
        } else {
            // An empty list or a null id counts as a failure only if type 1 was requested or no
            // map was given; the waterfall moves on either way.
            failIncorrectId(1);
            loadAd();
        }
    }

    /*
      This is for loading AdsManager ad
     */
    private void loadAdsManager(int index) {
        isAdManager = true;
        adsmanagerIncrementer++;
        if (mAdsManagerID.size() > 0 && mAdsManagerID.get(index) != null) {
            mAdsManagerInterstitial = new PublisherInterstitialAd(mContext);
            mAdsManagerInterstitial.setAdUnitId(mAdsManagerID.get(index));
            mAdsManagerInterstitial.setAdListener(mGoogleListener);
            // Uses a plain PublisherAdRequest rather than ConnectAd.getGoogleAdRequest().
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdsManagerInterstitial.loadAd(adRequest);
        } else {
            // getGoogleAdType() yields 4 here, since isAdManager was just set.
            failIncorrectId(getGoogleAdType());
            loadAd();
        }
    }

    /*
      This is for loading Mopub ad
     */
    private void loadMoPub(int index) {
        mopubIncrementer++;
        if (mMoPubID.size() > 0 && mMoPubID.get(index) != null) {
            // mContext must be an Activity here; any other Context makes the cast throw
            // ClassCastException.
            mInterstitial = new MoPubInterstitial((Activity) mContext, mMoPubID.get(index));
            mInterstitial.setInterstitialAdListener(mMoPubListener);
            mInterstitial.load();
        } else {
            failIncorrectId(2);
            loadAd();
        }
    }

    /*
      This is for loading our API
     */
    public void callApi(int index) {
        String url;
        String path = "";
        String domain = "";
        // Every caller passes 0; with no configured URL, the else branch reports a failure and
        // continues the waterfall.
        if (ConnectAd.connectedAPIIntersistial != null && ConnectAd.connectedAPIIntersistial.size() > 0 && ConnectAd.connectedAPIIntersistial.get(index) != null) {
            url = ConnectAd.connectedAPIIntersistial.get(index);
            try {


                URL u = new URL(url);
                String url_resource = u.getFile().substring(0, u.getFile().lastIndexOf('/'));

                domain = u.getProtocol() + "://" + u.getHost() + url_resource + "/";

                path = url.replace(domain, "");

            } catch (MalformedURLException e) {
                // On a malformed URL, domain and path keep their initial values and the request
                // below is still attempted; its exceptions are caught and passed to failAndLoadAd.
                e.printStackTrace();
            }
            try {
                Api.getClient(domain).getAdResponse(path).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        try {
                            if (response.isSuccessful()) {
                                // A missing layer at any level of the response reports the same
                                // empty-response failure; a null body throws and lands in the
                                // catch with the default message.
                                if (response.body().getComponents() != null) {
                                    if (response.body().getComponents().getHtml() != null) {
                                        Intent intent = new Intent(mContext, ConnectAdWebViewActivity.class);
                                        // Protocol-relative references ("//host/...") in the
                                        // returned HTML are rewritten to https before display;
                                        // links with a scheme stay as they are.
                                        String html=ConnectAd.withHttpsLinks(response.body().getComponents().getHtml());
                                        // The HTML travels to the web view activity inside a
                                        // wrapper under the extra key interface; clicks and closes
                                        // come back through connectAdOnWebViewListener.
                                        intent.putExtra("interface", new ConnectAdInterfaceWrapper(html));
                                        mContext.startActivity(intent);
                                        // Done is reported as soon as the activity is started.
                                        onDone(3);
                                    } else {
                                        failAndLoadAd("ConnectAdInterstitial type: ConnectAd , reason= API response is empty.");
                                    }
                                } else {
                                    failAndLoadAd("ConnectAdInterstitial type: ConnectAd , reason= API response is empty.");
                                }
                            } else {
                                failAndLoadAd("ConnectAdInterstitial type: ConnectAd , reason= API response is empty.");
                            }
                        } catch (Exception ignore) {
                            failAndLoadAd(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        failAndLoadAd(null);
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown while building or queueing the request.
                failAndLoadAd(null);
            }
        } else {
            /*
              This loaded when API is empty or dashboard not active
              so we don't want to break the flow
             */
            String message = "ConnectAdInterstitial type: ConnectAd , reason= Ad is not added.Please check dashboard.";
            failAndLoadAd(message);
        }
    }


    /**
     * Only the AdMob ad has its listener cleared. Nulling mListener silences every later callback,
     * and resetting adFailures restarts the no-ad count.
     */
    public void destroy() {
        if (mAdMobAd != null) {
            mAdMobAd.setAdListener(null);
            mAdMobAd = null;
        }
        mListener = null;
        adFailures = 0;
    }


    public void showLoadedAd() {
        if (ConnectAd.IsShowAd(this)) {
            // Ad Manager is preferred only when it was the last Google type loaded; if neither ad
            // is loaded, nothing is shown and no callback fires.
            if (isAdManager && mAdsManagerInterstitial != null && mAdsManagerInterstitial.isLoaded()) {
                mAdsManagerInterstitial.show();
            } else if (mAdMobAd != null && mAdMobAd.isLoaded()) {
                mAdMobAd.show();
            }
        } else {
            onDone(-1);
            destroy();
        }


    }

    public void dequeue() {
        // Advances front around the ring; for example, capacity 4 and front 3 gives 0. count falls
        // by one for each entry taken.
        front = (front + 1) % this.capacity;
        count--;
    }

    public int size() {
        return this.count;
    }

    public Boolean isEmpty() {
        return (size() == 0);
    }

    private void loadAd() {
        // An empty queue means every queued type has had its turn, so the flow ends with
        // onDone(-1).
        if (isEmpty() == false) {
            mAdOrder = adOrderIdUpdated.get(front);
            // The entry is consumed before loading, so a failure callback that calls loadAd()
            // again gets the next type.
            dequeue();


            if (ConnectAd.IsShowAd(this)) {
                switch (mAdOrder) {
                    case 1:
                        loadAdMob(admobIncrementer);
                        break;

                    case 2:
                        loadMoPub(mopubIncrementer);
                        break;

                    case 3:
                        callApi(0);
                        break;

                    case 4:
                        loadAdsManager(adsmanagerIncrementer);
                        break;
                }
            } else {
                onDone(-1);
                destroy();
            }
        } else {
            onDone(-1);
            destroy();
        }
    }

    /**
     * Types missing from the requested map are skipped without a failure, so they do not count
     * toward the no-ad threshold in onFail.
     */
    private void failIncorrectId(int type) {
        if (adUnitIds == null || adUnitIds.containsKey(type)) {
            onFail(type, mContext.getString(R.string.incorrect_ad_unit_id_message));
        }
    }

    /**
     * Callbacks carry the type codes 1 AdMob, 2 MoPub, 3 connected API and 4 Ad Manager;
     * onInterstitialDone(-1) signals that the flow ended without showing an ad.
     */
    public interface OnConnectAdInterstitialListener extends Serializable {
        void onInterstitialDone(int type);

        void onInterstitialClicked(int type);

        void onInterstitialClosed(int type);

        void onInterstitialFailed(int type, String reason);
        void onInterstitialNoAdAvailable();
    }


}
