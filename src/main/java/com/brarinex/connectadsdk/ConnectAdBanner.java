/*
 * Shows one banner ad at a time by walking a waterfall of ad networks until one loads or the queue
 * runs out: AdMob (code 1), MoPub (2), an HTML banner fetched from a configured API into a WebView
 * (3) and Google Ad Manager (4). setAdUnitId resolves the publisher's ids through
 * ConnectAd.adUnitsIds, builds an order list from ConnectAd.BANNER_ORDER_IDS and starts showAd.
 * showAd pops the next code from a counter-based queue and dispatches to the matching show method.
 * Each network's failure callback reports through onFail and calls showAd again, while a load
 * reports onBannerDone, so the queue pointers, per-network id indexes and failure count are shared
 * across asynchronous callbacks. setAdUnitId must run before showAd, because it creates the id
 * lists the show methods read.
 */
package com.brarinex.connectadsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brarinex.connectadsdk.apicall.Api;
import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.ApiResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Children are added with addView into a vertical layout, and only the ad view of the network
 * being tried is attached.
 */
public class ConnectAdBanner extends LinearLayout {

    /**
     * Size codes held in mAdSize; getGoogleAdSize maps them to AdMob sizes, and onSizeChanged
     * checks the minimum width, which is 300dp for RECTANGLE and 320dp for the rest.
     */
    public static final int AD_SIZE_AUTO = 0;
    public static final int AD_SIZE_SMALL = 1;
    public static final int AD_SIZE_LARGE = 2;
    public static final int AD_SIZE_RECTANGLE = 3;

    /**
     * Ad views for each network; every show method calls clearAdViews before creating its own
     * view, so at most one of these is attached at a time.
     */
    private AdView mAdMobAdView;
    private PublisherAdView mAdsManagerAdView;
    private MoPubView mMoPubView;
    private WebView webView;
    /**
     * Set once the first non-zero width has been checked, so the width warning is logged at most
     * once per banner unless that check throws.
     */
    private boolean mIsLoadedLayout = false;
    /**
     * Failures reported through onFail since construction or the last destroy; onFail compares
     * this count with the number of configured networks to detect that nothing can fill.
     */
    private int adFailures;
    /**
     * Queue over adOrderIdUpdated: front is the index of the next code to try, count is the number
     * of entries left, and capacity is the list length used for wrap-around. The three
     * incrementers are the next index into the AdMob, MoPub and Ad Manager id lists.
     */
    private int mAdOrder = 0, capacity = 4, front = 0, rear = -1, count = 4, admobIncrementer = 0, mopubIncrementer = 0, adsmanagerIncrementer = 0;
    private OnConnectAdBannerListener mListener;

    /**
     * Resolved unit ids per network, filled by setAdUnitId from the values that
     * ConnectAd.adUnitsIds maps; values that resolve to null are logged and left out.
     */
    private List<String> mAdMobID, mMoPubID, mAdsManagerID;
    /**
     * Publisher map keyed by network code (1, 2 or 4); failIncorrectId uses its keys to tell a
     * configured but unresolved network from one that was never configured.
     */
    private Map<Integer, String> adUnitIds;
    private int mAdSize;
    /**
     * Base order taken from ConnectAd.BANNER_ORDER_IDS; adOrderIdUpdated is the expanded copy that
     * the queue actually reads.
     */
    private int[] adOrderId;
    private Context mContext;
    private ArrayList<Integer> adOrderIdUpdated;
    /**
     * Tells the shared mGoogleListener whether the current Google load is Ad Manager (code 4) or
     * AdMob (code 1); it is set just before each Google load.
     */
    private boolean isAdManager = false;

    // Constructors
    //-----------------------------------------------------------------
    public ConnectAdBanner(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // An Activity that implements the listener receives callbacks without an explicit
        // setOnConnectAdBannerListener call.
        if (context instanceof OnConnectAdBannerListener) {
            mListener = (OnConnectAdBannerListener) context;
        }
        adOrderId = ConnectAd.BANNER_ORDER_IDS;
        mContext = context;
    }

    public ConnectAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        if (context instanceof OnConnectAdBannerListener) {
            mListener = (OnConnectAdBannerListener) context;
        }
        mAdSize = AD_SIZE_AUTO;
        adOrderId = ConnectAd.BANNER_ORDER_IDS;
        mContext = context;
    }

    // Override methods
    //-----------------------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Only the first laid-out non-zero width is checked.
            if (!mIsLoadedLayout) {
                if (w > 0) {
                    mIsLoadedLayout = true;
                    // Converts pixels to dp: 960 px at density 3.0 is 320 dp, which passes, while
                    // 900 px at the same density is 300 dp, which is enough only for
                    // AD_SIZE_RECTANGLE.
                    float dpWidth = w / getContext().getResources().getDisplayMetrics().density;
                    if (mAdSize == AD_SIZE_RECTANGLE && dpWidth < 300 ||
                            mAdSize != AD_SIZE_RECTANGLE && dpWidth < 320) {
                        Log.w("ConnectAd", "There is a problem with the width for displaying the ad!\n" +
                                "   - AD_SIZE_AUTO      : Min 320dp\n" +
                                "   - AD_SIZE_SMALL     : Min 320dp\n" +
                                "   - AD_SIZE_LARGE     : Min 320dp\n" +
                                "   - AD_SIZE_RECTANGLE : Min 300dp\n" +
                                "   - " + "Current DP        : " + dpWidth + "dp)");
                    }
                }

            }
        } catch (Exception e) {
            // Clearing the flag lets the next size change retry the check.
            mIsLoadedLayout = false;
        }
    }

    // Public methods
    //-----------------------------------------------------------------
    public static ConnectAdBanner createAndShowAd(Activity activity, AdUnitList adUnitList, int pos) {
        // Passes no explicit listener, so an Activity that implements OnConnectAdBannerListener
        // still receives callbacks through the constructor.
        return createAndShowAd(activity, adUnitList, pos, null);
    }

    public static ConnectAdBanner createAndShowAd(Activity activity, AdUnitList adUnitList, int pos,
                                                  ConnectAdBanner.OnConnectAdBannerListener listener) {
        ConnectAdBanner ad = new ConnectAdBanner(activity);
        if (listener != null) {
            // An explicit listener replaces any listener taken from the Activity.
            ad.setOnConnectAdBannerListener(listener);
        }
        // Loading starts inside setAdUnitId, before the banner is added to the content view below.
        ad.setAdUnitId(adUnitList);
        // Placement comes from ConnectAdHelper.getLayoutParams for the given pos.
        activity.addContentView(ad, ConnectAdHelper.getLayoutParams(pos, activity));
        return ad;
    }

    /**
     * Rebuilds all waterfall state and immediately starts showing, so calling it again restarts
     * the waterfall with fresh queue pointers and id indexes; adFailures is not reset here.
     */
    public void setAdUnitId(AdUnitList adUnitList) {
        Map<Integer, String> adUnits = adUnitList.getAdUnits();

        adOrderIdUpdated = new ArrayList<>();
        adUnitIds = adUnitList.getAdUnits();
        adOrderId = ConnectAd.BANNER_ORDER_IDS;
        // Copies the base order so that network codes can be inserted without changing the shared
        // ConnectAd.BANNER_ORDER_IDS array.
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        front = 0;
        rear = -1;
        count = 4;
        mAdMobID = new ArrayList<>();
        mMoPubID = new ArrayList<>();
        mAdsManagerID = new ArrayList<>();
        admobIncrementer = 0;
        mopubIncrementer = 0;
        adsmanagerIncrementer = 0;
        // Keys other than 1, 2 and 4 match no case and are skipped, so the API banner (code 3) is
        // driven only by its slot in the base order.
        Iterator<Integer> it = adUnits.keySet().iterator();
        while (it.hasNext()) {
            int key = it.next();
            try {
                switch (key) {
                    case 1:
                        // The publisher value is a key into ConnectAd.adUnitsIds, and only the id
                        // it maps to is stored.
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {

                            mAdMobID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            // Each extra id for a network gets its own slot right after that
                            // network's last slot: a base order of 1,2,3,4 with two AdMob ids
                            // becomes 1,1,2,3,4, and the second attempt reads index 1.
                            if (mAdMobID.size() > 1) {
                                int ind = adOrderIdUpdated.lastIndexOf(1);
                                adOrderIdUpdated.add(ind + 1, 1);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                        break;


                    case 2:
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mMoPubID.size() > 1) {
                                int ind = adOrderIdUpdated.lastIndexOf(2);
                                adOrderIdUpdated.add(ind + 1, 2);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                        break;
                    case 4:
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {

                            mAdsManagerID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mAdsManagerID.size() > 1) {
                                int ind = adOrderIdUpdated.lastIndexOf(4);
                                adOrderIdUpdated.add(ind + 1, 4);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                        break;
                }
            } catch (NullPointerException e) {


                // Reached when a lookup throws NullPointerException, for instance when
                // ConnectAd.adUnitsIds is null; the key is skipped and the loop continues.
                Log.e("ConnectAd", "ConnectAdBanner : reason: The connectedAdUnitId you have provided is invalid.");
            }
        }
        // Sizing the queue to the expanded list means each slot is tried at most once before
        // showAd reports onDone(-1).
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        showAd();
    }

    public Boolean isEmpty() {
        return size() == 0;
    }

    public int size() {
        return count;
    }

    /**
     * Callers check isEmpty first, as showAd does; front wraps modulo capacity, so with capacity 5
     * index 4 goes back to 0.
     */
    public void dequeue() {
        front = (front + 1) % capacity;
        count--;
    }

    /**
     * Resets the pointers to a four-entry queue but leaves adOrderIdUpdated, capacity and the id
     * indexes unchanged.
     */
    public void resetOrder() {
        adOrderId = ConnectAd.BANNER_ORDER_IDS;
        front = 0;
        rear = -1;
        count = 4;
    }


    public void setOnConnectAdBannerListener(OnConnectAdBannerListener listener) {
        mListener = listener;
    }

    /**
     * Drops the listener before tearing down the views, so later callbacks reach no listener; the
     * API callbacks also return early because webView becomes null.
     */
    public void destroy() {
        mListener = null;
        adFailures = 0;
        clearAdViews();
    }


    // Private methods
    //-----------------------------------------------------------------

    private void clearAdViews() {
        // Each view is detached, destroyed and nulled; the null checks let this run no matter
        // which network, if any, is current.
        if (mAdMobAdView != null) {
            removeView(mAdMobAdView);
            mAdMobAdView.destroy();
            mAdMobAdView = null;
        }

        if (mMoPubView != null) {
            removeView(mMoPubView);
            mMoPubView.destroy();
            mMoPubView = null;
        }

        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (mAdsManagerAdView != null) {
            removeView(mAdsManagerAdView);
            mAdsManagerAdView.destroy();
            mAdsManagerAdView = null;
        }
    }

    /**
     * Pops the next network code and starts that network; each failure path calls back here, so
     * the waterfall advances one slot per failure. Failures found synchronously recurse directly,
     * and the queue length bounds that recursion.
     */
    private void showAd() {

        if (!isEmpty()) {
            // The code is read before dequeue moves front past it.
            mAdOrder = adOrderIdUpdated.get(front);
            dequeue();
            // When ConnectAd.IsShowAd refuses, the popped slot is still consumed and onDone(-1)
            // ends the chain.
            if (ConnectAd.IsShowAd(this)) {

                switch (mAdOrder) {

                    case 1:
                        showGoogle(admobIncrementer);
                        break;

                    case 4:
                        showAdsManager(adsmanagerIncrementer);
                        break;

                    case 2:
                        showMoPub(mopubIncrementer);
                        break;

                    case 3:
                        showApiAd();
                        break;
                }
                // Returning here reserves onDone(-1) for the empty-queue and refused cases; a code
                // outside 1 to 4 also returns here without any callback.
                return;
            }
        }
        onDone(-1);
    }

    /**
     * Starts the given network code without touching the queue, using the current id indexes.
     */
    private void showAd(int type) {

        if (ConnectAd.IsShowAd(this)) {

            switch (type) {

                case 1:
                    showGoogle(admobIncrementer);
                    break;

                case 4:
                    showAdsManager(admobIncrementer);
                    break;

                case 2:
                    showMoPub(mopubIncrementer);
                    break;

                case 3:
                    showApiAd();
                    break;
            }
        } else {
            onDone(-1);
        }
    }

    /**
     * Only AdMob uses this mapping; Ad Manager requests AdSize.BANNER and MoPub requests a
     * 50dp-high size.
     */
    private AdSize getGoogleAdSize() {
        switch (mAdSize) {
            case AD_SIZE_SMALL:
                return AdSize.BANNER;

            case AD_SIZE_LARGE:
                return AdSize.LARGE_BANNER;

            case AD_SIZE_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;

            case AD_SIZE_AUTO:
            default:
                return AdSize.SMART_BANNER;
        }
    }

    /**
     * Marks the shared Google listener for AdMob before loading, so its callbacks report code 1.
     */
    private void showGoogle(int id) {
        isAdManager = false;
        showAdMob(id);
    }

    /**
     * The index is consumed even when the load fails, so the next AdMob slot uses the following
     * id.
     */
    private void showAdMob(int id) {
        admobIncrementer++;
        // An empty list means no AdMob id resolved; failIncorrectId then reports only if the
        // publisher configured key 1, and the waterfall moves on synchronously.
        if (mAdMobID.size() > 0 && mAdMobID.get(id) != null) {
            clearAdViews();
            mAdMobAdView = new AdView(getContext());
            addView(mAdMobAdView);
            mAdMobAdView.setAdSize(getGoogleAdSize());
            mAdMobAdView.setAdUnitId(mAdMobID.get(id));
            mAdMobAdView.setAdListener(mGoogleListener);
            // The result arrives in mGoogleListener: onAdLoaded ends the chain and
            // onAdFailedToLoad advances it.
            mAdMobAdView.loadAd(ConnectAd.getGoogleAdRequest());
        } else {
            failIncorrectId(1);
            showAd();
        }
    }

    private void showAdsManager(int id) {
        // Set before loading so the shared listener reports code 4 and removes the Ad Manager view
        // on failure.
        isAdManager = true;
        adsmanagerIncrementer++;
        if (mAdsManagerID.size() > 0 && mAdsManagerID.get(id) != null) {
            clearAdViews();
            mAdsManagerAdView = new PublisherAdView(mContext);
            mAdsManagerAdView.setAdSizes(AdSize.BANNER);
            mAdsManagerAdView.setAdUnitId(mAdsManagerID.get(id));
            addView(mAdsManagerAdView);
            mAdsManagerAdView.setAdListener(mGoogleListener);
            // Ad Manager uses a plain request, not ConnectAd.getGoogleAdRequest as AdMob does.
            PublisherAdRequest adsManagerRequest = new PublisherAdRequest.Builder().build();
            mAdsManagerAdView.loadAd(adsManagerRequest);
        } else {
            failIncorrectId(4);
            showAd();
        }
    }

    private void showMoPub(int id) {
        mopubIncrementer++;
        if (mMoPubID.size() > 0 && mMoPubID.get(id) != null) {
            clearAdViews();
            mMoPubView = new MoPubView(getContext());
            addView(mMoPubView);
            mMoPubView.setAdUnitId(mMoPubID.get(id));
            // The outcome arrives in mMoPubListener.
            mMoPubView.setBannerAdListener(mMoPubListener);
            mMoPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
            mMoPubView.loadAd();
        } else {
            failIncorrectId(2);
            showAd();
        }
    }

    /**
     * The API banner has no id list and requests the first configured URL, index 0.
     */
    private void showApiAd() {
        clearAdViews();
        webView = new WebView(getContext());
        addView(webView);
        // A small state machine lets a tap count as a click while a drag does not; every branch
        // returns false, so the WebView still handles scrolling and taps itself.
        webView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second press without a release in between marks the gesture undefined.
                        if (fingerState == FINGER_RELEASED) // ignore repeated presses
                            fingerState = FINGER_TOUCHED;
                        else
                            fingerState = FINGER_UNDEFINED;
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Any release that was not a drag counts as a click, including a release
                        // from the undefined state, and reports code 3.
                        if (fingerState != FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            if (mListener != null) {
                                mListener.onBannerClicked(3);
                            }
                        } else if (fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                        } else
                            fingerState = FINGER_UNDEFINED;
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        // A move while touched becomes a drag, so even a small move after the
                        // press cancels the click; a move in any other state falls through to
                        // default and marks the gesture undefined.
                        if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_DRAGGING;
                            return false;
                        }


                    default:
                        fingerState = FINGER_UNDEFINED;
                        return false;
                }
            }

            public static final int FINGER_RELEASED = 0;
            public static final int FINGER_TOUCHED = 1;
            public static final int FINGER_DRAGGING = 2;
            public static final int FINGER_UNDEFINED = 3;


            // Each listener keeps its own state, starting released so the first press is accepted.
            private int fingerState = FINGER_RELEASED;
        });
        connectedAdApiCall(0);
    }

    // Call Back
    //-----------------------------------------------------------------
    private void onDone(int type) {
        // The type is the code of the network that loaded, or -1 when the queue is exhausted or
        // showing is refused.
        if (mListener != null) {
            mListener.onBannerDone(type);
        }
    }

    /**
     * Fetches HTML for the API banner with Retrofit by splitting the configured URL into a base
     * URL and a relative path; every failure path reports code 3 through onFail and advances the
     * waterfall.
     */
    public void connectedAdApiCall(final int id) {
        String errorMessage;
        String baseUrl = "";
        String url = "";
        // Besides the list checks, the entry at id must itself be non-null.
        if (ConnectAd.connectedAPIBanner != null && ConnectAd.connectedAPIBanner.size() > 0 && ConnectAd.connectedAPIBanner.get(id) != null) {
            String bannerUrl = ConnectAd.connectedAPIBanner.get(id);
            Log.v("ConnectAd", "bannerUrl :" + bannerUrl);
            try {
                URL urlt = new URL(bannerUrl);
                String packageName = urlt.getFile().substring(0, urlt.getFile().lastIndexOf('/'));
                baseUrl = urlt.getProtocol() + "://" + urlt.getHost() + packageName + "/";
                url = bannerUrl.replace(baseUrl, "");
            } catch (MalformedURLException e) {
                // On a malformed URL, baseUrl and url stay empty and the request is still
                // attempted; any throw while building or enqueueing it is caught below.
                e.printStackTrace();
            }
            errorMessage = null;
            try {
                // Only a successful enqueue returns early, and the outcome then arrives in one of
                // the two callbacks.
                Api.getClient(baseUrl).getAdResponse(url).enqueue(new Callback<ApiResponse>() {

                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // A banner destroyed while the request was pending stays empty.
                        if (webView == null) return;
                        try {
                            // JavaScript is enabled before the HTML is loaded so that scripts in
                            // the ad can run.
                            webView.setWebChromeClient(new WebChromeClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            if (response.isSuccessful() &&
                                    (response.body().getComponents() != null && response.body().getComponents().getHtml() != null)) {
                                // ConnectAd.withHttpsLinks rewrites the links in the HTML before
                                // it is loaded.
                                String data = ConnectAd.withHttpsLinks(response.body().getComponents().getHtml());
                                webView.loadData(data, "text/html", "UTF-8");
                                // A loaded API banner ends the chain without calling showAd.
                                onDone(3);
                            } else {
                                failAndLoadAd("ConnectAdBanner type: ConnectAd , reason= API response is empty.");
                            }
                        } catch (Exception e) {
                            // Any exception, such as one from a null body, falls back to the
                            // default failure message.
                            failAndLoadAd(null);
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Same guard as in onResponse: a destroyed banner ignores the result.
                        if (webView == null) return;
                        Log.e("Failure",
                                "ConnectAdBanner type: ConnectAd , reason= Failed to load ConnectBannerAd API.");
                        onFail(3,
                                "ConnectAdBanner type: ConnectAd , reason= Failed to load ConnectBannerAd API.");
                        showAd();
                    }
                });
                return;
            } catch (Exception e) {
                // falls through to the default failure handling below
            }
        } else {
            // No URL exists for this index, so the waterfall moves on with this message.
            errorMessage = "ConnectAdBanner type: ConnectAd , reason= Ad is not added.Please check dashboard.";
        }
        // Reached when no URL is configured or the request could not be built; in the second case
        // errorMessage is null and the default message replaces it.
        failAndLoadAd(errorMessage);
    }

    /**
     * Shared failure path for the API banner: logs the message, reports code 3, then tries the
     * next slot.
     */
    private void failAndLoadAd(String errorMessage) {
        if (errorMessage == null) {
            errorMessage = "ConnectAdBanner type: ConnectAd , reason= Failed to load ConnectBannerAd API.";
        }
        Log.e("Failure", errorMessage);
        onFail(3, errorMessage);
        showAd();
    }

    /**
     * Reports a bad id only when the network was configured or no map was set, so a network the
     * publisher left out is skipped silently and does not count toward adFailures.
     */
    private void failIncorrectId(int ad_id) {
        if (adUnitIds == null || adUnitIds.containsKey(ad_id))
            onFail(ad_id, mContext.getString(R.string.incorrect_ad_unit_id_message));
    }

    private void onFail(int type, String message) {
        if (mListener != null) {
            mListener.onBannerFailed(type, message);
        }
        adFailures++;

        // Fires when failures reach one more than the number of configured networks: with two
        // entries in adUnitIds, the third reported failure triggers it. Because adFailures only
        // grows, the equality holds once until destroy resets the count.
        if (adUnitIds != null && adUnitIds.size() + 1 == adFailures) {
            if (mListener != null) {
                mListener.onBannerNoAdAvailable();
            }
        }
    }

    /**
     * Shared by the AdMob and Ad Manager views; isAdManager picks the network code to report and
     * the view to remove.
     */
    private AdListener mGoogleListener = new AdListener() {


        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mListener != null) {
                // onAdOpened and onAdClicked both report a click with the same code.
                mListener.onBannerClicked(getGoogleAdType());
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (mListener != null) {
                // A successful load ends the chain and leaves the queue where it stopped.
                mListener.onBannerDone(getGoogleAdType());
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            Log.e("Failure", "ConnectAdBanner : type = "
                    + (isAdManager ? "Google Ads Manager" : "AdMob") + ", error code = " + error.getCode());
            onFail(getGoogleAdType(), "ConnectAdBanner : type = Google, error code = " + error.getCode());
            // Only the view of the current Google network is removed before the next slot is
            // tried.
            if (isAdManager && mAdsManagerAdView != null) {
                removeView(mAdsManagerAdView);
                mAdsManagerAdView.destroy();
                mAdsManagerAdView = null;
            } else {
                if (mAdMobAdView != null) {
                    removeView(mAdMobAdView);
                    mAdMobAdView.destroy();
                    mAdMobAdView = null;
                }
            }
            showAd();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (mListener != null) {
                mListener.onBannerClicked(getGoogleAdType());
            }
        }

        private int getGoogleAdType() {
            return isAdManager ? 4 : 1;
        }
    };

    /**
     * MoPub events are reported with code 2; a failure removes the MoPub view and advances the
     * waterfall, as the Google path does.
     */
    private MoPubView.BannerAdListener mMoPubListener = new MoPubView.BannerAdListener() {

        @Override
        public void onBannerLoaded(MoPubView view) {
            if (mListener != null) {
                mListener.onBannerDone(2);
            }
        }

        @Override
        public void onBannerFailed(MoPubView view, MoPubErrorCode error) {
            Log.e("Failure", "Failure : type = MoPub, error code = " + error);
            onFail(2, "ConnectAdBanner : type = MoPub, error code = " + error.toString());
            if (mMoPubView != null) {
                removeView(mMoPubView);
                mMoPubView.destroy();
                mMoPubView = null;
            }
            showAd();
        }

        @Override
        public void onBannerExpanded(MoPubView view) {
            if (mListener != null) {
                mListener.onBannerExpanded(2);
            }
        }

        @Override
        public void onBannerCollapsed(MoPubView view) {
            if (mListener != null) {
                mListener.onBannerCollapsed(2);
            }
        }

        @Override
        public void onBannerClicked(MoPubView view) {
            if (mListener != null) {
                mListener.onBannerClicked(2);
            }
        }
    };

    // Interface
    //-----------------------------------------------------------------
    public interface OnConnectAdBannerListener {

        /**
         * what is the network code: 1 for AdMob, 2 for MoPub, 3 for the API banner and 4 for Ad
         * Manager, or -1 when the queue is exhausted or showing is refused.
         */
        void onBannerDone(int what);

        void onBannerClicked(int what);

        void onBannerExpanded(int what);

        void onBannerCollapsed(int what);

        /**
         * Called for each reported failed attempt with that network's code and a message.
         */
        void onBannerFailed(int what, String message);

        /**
         * Called once adFailures reaches the configured network count plus one.
         */
        void onBannerNoAdAvailable();
    }
}
