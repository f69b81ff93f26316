/*
 * Initializes several ad networks from a remote configuration and keeps the shared static state
 * that ad views read afterwards. connectAdInit sends one asynchronous request for the configured
 * app id. A usable response fills one map from connected ids to network ad unit ids, sets
 * per-network presence flags, replaces the order arrays and stores the connected and VAST unit
 * lists. It then chains SDK startups: MoPub first if present, AdMob afterwards from MoPub's
 * completion callback, and the caller's listener hears exactly one finish or failure at the end of
 * that chain. Test devices and the app id must be set before the calls that read them.
 */
package com.brarinex.connectadsdk;

import android.content.Context;
import android.util.Log;

import com.brarinex.connectadsdk.apicall.Api;
import com.brarinex.connectadsdk.models.AdUnitIds;
import com.brarinex.connectadsdk.models.InitApiResponse;
import com.brarinex.connectadsdk.models.VastAdUnits;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ConnectAd {

    /**
     * Relative request path for the init call; setConnectAppid replaces it, so it must be called
     * before connectAdInit to take effect.
     */
    private static String CONNECTED_APPID = "/appbyidnew/YOUR_APP_ID";
    public static final int AD_TYPE_PASS = -1;
    public static final int AD_TYPE_RANDOM = 0;
    public static final int AD_TYPE_ADMOB = 1;
    public static final int AD_TYPE_MOPUB = 2;
    public static final int AD_TYPE_CONNECTED_SDK = 3;
    public static final int AD_TYPE_GOOGLE_ADS_MANAGER_SDK = 4;
    /**
     * The default order is AdMob, MoPub, connected SDK; a successful init replaces all three
     * arrays with the server's adOrder.
     */
    public static int[] BANNER_ORDER_IDS = {1, 2, 3};
    public static int[] INTERSTITIAL_ORDER_IDS = {1, 2, 3};
    public static int[] REWARDVIDEO_ORDER_IDS = {1, 2, 3};

    // Additional Params
    private static List<String> mGoogleTestDevices = new ArrayList<String>();
    /**
     * When set, it decides whether ads are shown for instances of the classes it lists; IsShowAd
     * consults it.
     */
    public static IsShowAdListener IsShowAdFunc = null;

    /**
     * One map shared by all networks, keyed by connected id; when two entries share a connected
     * id, the one processed later overwrites the earlier one.
     */
    static HashMap<String, String> adUnitsIds = new HashMap<>();
    static boolean isAdMobExist = false;
    static boolean isMobPubExist = false;
    static boolean isAdsManagerExist = false;

    static List<String> connectedAPIBanner = null;
    static List<String> connectedAPIIntersistial = null;
    static List<String> connectedAPIRewardVideo = null;

    /**
     * Stays null until an init response contains at least one VAST unit.
     */
    static List<VastAdUnits> connectedVastAdUnits = null;


    public interface IsShowAdListener {
        /**
         * @return Classes whose instances have their ad display controlled by isShowAd().
         */
        Class[] getAvailClass();

        /**
         * @return Whether Allow to Show Ad, return false will turn off Ad
         */
        boolean isShowAd();
    }

    /**
     * Matching is by exact runtime class, so subclasses of a listed class are not controlled.
     * Without a listener, or when no class matches, ads are allowed. The object must be non-null
     * whenever a listener is set.
     */
    protected static boolean IsShowAd(Object object) {
        if (IsShowAdFunc != null) {
            for (Class aClass : IsShowAdFunc.getAvailClass()) {
                if (object.getClass() == aClass)
                    return IsShowAdFunc.isShowAd();
            }
        }
        return true;
    }

    /**
     * Only AdMob ids are kept; calls with any other ad type are ignored. Ids added after an
     * AdRequest is built do not affect that request.
     */
    public static void addTestDevice(int adType, String deviceId){
        if (adType == AD_TYPE_ADMOB){
            mGoogleTestDevices.add(deviceId);
        }
    }

    public static void connectAdInit(final Context context, final ConnectAdInitListener connectAdInitListener) {
        connectedAdApiInitCall(context, connectAdInitListener);
    }

    /**
     * The request runs asynchronously, so this method returns before any state is filled. The
     * listener is later called exactly once: with failure on a network error or an empty response,
     * otherwise after the SDK chain below completes.
     */
    public static void connectedAdApiInitCall(final Context context, final ConnectAdInitListener connectAdInitListener) {
        Api.getInitClient().getInitResponse(CONNECTED_APPID).enqueue(new Callback<InitApiResponse>() {
            @Override
            public void onResponse(Call<InitApiResponse> call, Response<InitApiResponse> response) {
                // A response without at least one network entry is treated as a wrong app id
                // rather than as an empty configuration.
                if (
                        response != null && response.body() != null
                                && response.body().getAdUnitIds() != null && response.body().getAdUnitIds().size() > 0
                ) {

                    List<AdUnitIds> adUnitIds = response.body().getAdUnitIds();

                    ConnectAd.BANNER_ORDER_IDS = response.body().getAdOrder();
                    ConnectAd.INTERSTITIAL_ORDER_IDS = response.body().getAdOrder();
                    ConnectAd.REWARDVIDEO_ORDER_IDS = response.body().getAdOrder();

                    // Holds the first MoPub id found, scanning banner, then interstitial, then
                    // rewarded. For example, with no banners and interstitial ids ["m1", "m2"], it
                    // ends as "m1". It is only used to configure the MoPub SDK.
                    String mopubId = "";
                    for (int i = 0; i < adUnitIds.size(); i++) {
                        // Names must match exactly; entries with any other name are skipped, and
                        // their units never enter adUnitsIds.
                        if (adUnitIds.get(i).getAdUnitName().equals("admob")) {
                            isAdMobExist = true;
                            AdUnitIds adUnitAdMob = adUnitIds.get(i);

                            for (int x = 0; x < adUnitAdMob.getBanner().size(); x++) {
                                String connectAdId = adUnitAdMob.getBanner().get(x).getConnectedId();
                                String adMobId = adUnitAdMob.getBanner().get(x).getAdUnitId();
                                adUnitsIds.put(connectAdId, adMobId);
                            }

                            for (int x = 0; x < adUnitAdMob.getInterstitial().size(); x++) {
                                String connectAdId = adUnitAdMob.getInterstitial().get(x).getConnectedId();
                                String adMobId = adUnitAdMob.getInterstitial().get(x).getAdUnitId();
                                adUnitsIds.put(connectAdId, adMobId);
                            }

                            for (int x = 0; x < adUnitAdMob.getRewardedVideo().size(); x++) {
                                String connectAdId = adUnitAdMob.getRewardedVideo().get(x).getConnectedId();
                                String adMobId = adUnitAdMob.getRewardedVideo().get(x).getAdUnitId();
                                adUnitsIds.put(connectAdId, adMobId);
                            }
                        }

                        if (adUnitIds.get(i).getAdUnitName().equals("adsmanager")) {
                            isAdsManagerExist = true;
                            AdUnitIds adUnitAdsManager = adUnitIds.get(i);

                            for (int x = 0; x < adUnitAdsManager.getBanner().size(); x++) {
                                String connectAdId = adUnitAdsManager.getBanner().get(x).getConnectedId();
                                String adsManagerId = adUnitAdsManager.getBanner().get(x).getAdUnitId();
                                adUnitsIds.put(connectAdId, adsManagerId);
                            }

                            for (int x = 0; x < adUnitAdsManager.getInterstitial().size(); x++) {
                                String connectAdId = adUnitAdsManager.getInterstitial().get(x).getConnectedId();
                                String adsManagerId = adUnitAdsManager.getInterstitial().get(x).getAdUnitId();
                                adUnitsIds.put(connectAdId, adsManagerId);
                            }

                            for (int x = 0; x < adUnitAdsManager.getRewardedVideo().size(); x++) {
                                String connectAdId = adUnitAdsManager.getRewardedVideo().get(x).getConnectedId();
                                String adsManagerId = adUnitAdsManager.getRewardedVideo().get(x).getAdUnitId();
                                adUnitsIds.put(connectAdId, adsManagerId);
                            }
                        }

                        if (adUnitIds.get(i).getAdUnitName().equals("mopub")) {
                            isMobPubExist = true;
                            AdUnitIds adUnitMoPub = adUnitIds.get(i);

                            for (int x = 0; x < adUnitMoPub.getBanner().size(); x++) {
                                String connectAdId = adUnitMoPub.getBanner().get(x).getConnectedId();
                                String moPubId = adUnitMoPub.getBanner().get(x).getAdUnitId();
                                // An empty id does not count as found, so the next non-empty MoPub
                                // id can still take its place.
                                if ("".equals(mopubId)) {
                                    mopubId = moPubId;
                                }
                                adUnitsIds.put(connectAdId, moPubId);
                            }

                            for (int x = 0; x < adUnitMoPub.getInterstitial().size(); x++) {
                                String connectAdId = adUnitMoPub.getInterstitial().get(x).getConnectedId();
                                String moPubId = adUnitMoPub.getInterstitial().get(x).getAdUnitId();
                                if ("".equals(mopubId)) {
                                    mopubId = moPubId;
                                }
                                adUnitsIds.put(connectAdId, moPubId);
                            }

                            for (int x = 0; x < adUnitMoPub.getRewardedVideo().size(); x++) {
                                String connectAdId = adUnitMoPub.getRewardedVideo().get(x).getConnectedId();
                                String moPubId = adUnitMoPub.getRewardedVideo().get(x).getAdUnitId();
                                if ("".equals(mopubId)) {
                                    mopubId = moPubId;
                                }
                                adUnitsIds.put(connectAdId, moPubId);
                            }
                        }
                    }

                    // Connected lists are replaced only when the response contains them; otherwise
                    // any earlier values remain.
                    if (response.body().getConnectedAdUnit() !=null) {
                        connectedAPIBanner = response.body().getConnectedAdUnit().getBanner();
                        connectedAPIIntersistial = response.body().getConnectedAdUnit().getInterstitial();
                        connectedAPIRewardVideo = response.body().getConnectedAdUnit().getRewardedVideo();
                    }

                    if (response.body().getVastAdUnits() !=null && response.body().getVastAdUnits().size() > 0) {
                        connectedVastAdUnits = response.body().getVastAdUnits();
                    }

                    // init
                    if (isMobPubExist && !"".equals(mopubId)) {
                        initMoPub(context, mopubId, connectAdInitListener);
                    } else if (isAdMobExist || isAdsManagerExist) {
                        initAdMob(context, connectAdInitListener);
                    } else {
                        connectAdInitListener.onInitializationFinished();
                    }

                } else {
                    // This branch covers a null body and an empty network list, and both report
                    // the same missing-app-id message.
                    Log.e("Failure", "ConnectedSDK Failed to initialize."+ "The AP Id doesnot exist. Please check dashboard.");
                    connectAdInitListener.onInitializationFailed("ConnectedSDK Failed to initialize."+ "The APId does not exist. Please check dashboard.");
                }

            }

            @Override
            public void onFailure(Call<InitApiResponse> call, Throwable t) {
                // Transport or parsing failures end here, and no static state is changed.
                Log.e("Failure", "ConnectedSDK Failed to initialize."+ "API Failure");
                connectAdInitListener.onInitializationFailed("ConnectedSDK Failed to initialize."+ "API Failure");
            }
        });
    }

    /**
     * Builds a fresh request each call, adding every test device registered through addTestDevice
     * so far.
     */
    public static AdRequest getGoogleAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (int i = 0; i < mGoogleTestDevices.size(); i++) {
            builder.addTestDevice(mGoogleTestDevices.get(i));
        }
        return builder.build();
    }

    /**
     * Gives protocol-relative references ("//host/...") in a server HTML ad https; links that have
     * a scheme stay as they are.
     */
    static String withHttpsLinks(String html) {
        return html.replaceAll("(?<!:)//", "https://");
    }

    // ================ Initialization Interface ============

    public interface ConnectAdInitListener {
        void onInitializationFinished();
        void onInitializationFailed(String error);
    }

    // ============== Initialization ================
    private static void initAdMob(final Context context, final ConnectAdInitListener connectAdInitListener) {
        // Reached from initMoPub even when neither Google network is configured, so MoPub-only
        // setups still finish here.
        if (!isAdMobExist && !isAdsManagerExist) {
            connectAdInitListener.onInitializationFinished();
        } else {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Only the MobileAds adapter entry decides the outcome; a missing entry or any
                    // state other than READY is reported as a failure.
                    AdapterStatus adMob = initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
                    if (adMob != null && adMob.getInitializationState() == AdapterStatus.State.READY) {
                        connectAdInitListener.onInitializationFinished();
                    } else {
                        connectAdInitListener.onInitializationFailed("ConnectedSDK AdMob failed to initialize.");
                    }
                }
            });
        }
    }

    private static void initMoPub(final Context context, String adUnitId, final ConnectAdInitListener connectAdInitListener) {
        SdkConfiguration configs = new SdkConfiguration.Builder(adUnitId).build();
        MoPub.initializeSdk(context, configs, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Chaining here makes the Google SDK start only after MoPub has finished, and the
                // listener is notified once, from initAdMob.
                initAdMob(context, connectAdInitListener);
            }
        });
    }

    // List Vast Units
    public static List<VastAdUnits> listVastUnits () {
        // Returns null until an init response has supplied at least one VAST unit.
        return connectedVastAdUnits;
    }

    // ============= Random for Online AdUnit ===========
    public static int randomAdOrder() {
        // Picks AdMob or MoPub with equal chance; it never returns the connected SDK or Ads
        // Manager types.
        return (new Random().nextBoolean() ? AD_TYPE_ADMOB: AD_TYPE_MOPUB);
    }

    // =========== Environment Manager =================

    // Specify appid for ConnectedAdSDK
    public static void setConnectAppid(String appId) {
        // The given id is added after the fixed prefix as-is, so it becomes the path used by the
        // next init call.
        CONNECTED_APPID = "/appbyidnew/"+appId;
    }
}
