/*
 * Robolectric tests for ConnectAd and its banner, interstitial and rewarded classes, run against
 * the stub server. Each listener writes "kind:type" strings into heard, and exact sequence
 * assertions expose the waterfall: every network that fails reports failed:N and the next one is
 * tried. When all of them fail, noAd is followed by done:-1. Tests change ConnectAd's static
 * fields, such as connectedAPIBanner, to steer which step fails. Most tests call init first, which
 * sets the app id and waits for the init callback.
 */
package com.brarinex.connectadsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brarinex.connectadsdk.activity.ConnectAdWebViewActivity;
import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.RewardItem;
import com.brarinex.connectedshowcase.AdPositionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServerTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest extends StubServerTest {
    /**
     * Callback log shared by all ad listeners; tests clear it between scenarios.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Callback log for connectAdInit only.
     */
    private final List<String> initHeard = new ArrayList<>();
    private Activity activity;

    @Before
    public void openScreen() {
        // A fully set-up Activity that hosts banners and starts the interstitial screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init(String appId) {
        ConnectAd.setConnectAppid(appId);
        ConnectAd.connectAdInit(activity, new ConnectAd.ConnectAdInitListener() {
            public void onInitializationFinished() { initHeard.add("finished"); }
            public void onInitializationFailed(String error) { initHeard.add("failed"); }
        });
        // Waits for either init callback, success or failure.
        waitUntil(() -> !initHeard.isEmpty());
        // The pause and extra waitUntil give a duplicate init callback time to arrive, which the
        // single-entry initHeard assertions would then catch.
        SystemClock.sleep(200);
        waitUntil(() -> true);
    }

    /**
     * With app id "50", init fills the unit ids, the banner order {1, 2, 3, 4}, the interstitial
     * URLs and the VAST units, and randomAdOrder picks either the ADMOB or the MOPUB type. An
     * unknown app id fails exactly once and fills nothing.
     */
    @Test
    public void initFillsTheUnitsAndOrdersAndReportsOnceAndAnUnknownAppFailsOnce() {
        init("50");
        assertEquals(Arrays.asList("finished"), initHeard);
        assertEquals("admob-banner-unit", ConnectAd.adUnitsIds.get("banner-admob"));
        assertEquals("mopub-reward-unit", ConnectAd.adUnitsIds.get("reward-mopub"));
        assertArrayEquals(new int[]{1, 2, 3, 4}, ConnectAd.BANNER_ORDER_IDS);
        assertEquals(server.getUrl() + "/ads/interstitial-house", ConnectAd.connectedAPIIntersistial.get(0));
        assertEquals(server.getUrl() + "/vast/preroll.xml", ConnectAd.listVastUnits().get(0).getVastUrl());
        int random = ConnectAd.randomAdOrder();
        assertTrue(random == ConnectAd.AD_TYPE_ADMOB || random == ConnectAd.AD_TYPE_MOPUB);

        initHeard.clear();
        // Cleared so that the units left by the first init cannot hide whether the failing init
        // adds any.
        ConnectAd.adUnitsIds.clear();
        init("unknown-app");
        assertEquals(Arrays.asList("failed"), initHeard);
        assertTrue(ConnectAd.adUnitsIds.isEmpty());
    }

    /**
     * Both listed units fail (1 and 2), and type 3, which was not in the list, delivers a WebView
     * with the server's HTML. A DOWN and UP touch on that WebView reports clicked:3.
     */
    @Test
    public void aBannerWalksTheWaterfallToTheServersHtmlAdAndReportsItsClick() {
        init("50");
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "banner-paused");
        units.addAdUnit(ConnectAd.AD_TYPE_MOPUB, "no-such-unit");
        ConnectAdBanner banner = ConnectAdBanner.createAndShowAd(activity, units, ConnectAdHelper.POSITION_BOTTOM, bannerListener());
        // POSITION_BOTTOM places the banner with gravity CENTER | BOTTOM.
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        waitUntil(() -> heard.contains("done:3"));
        assertEquals(Arrays.asList("failed:1", "failed:2", "done:3"), heard);
        // The most recently added child holds the WebView of the ad that loaded.
        WebView webView = (WebView) banner.getChildAt(banner.getChildCount() - 1);
        String html = shadowOf(webView).getLastLoadData().data;
        assertTrue(html, html.contains("house banner") && html.contains("\"https://example.org/showcase\"") && html.contains("\"https://example.org/terms\""));

        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("clicked:3", heard.get(heard.size() - 1));
    }

    /**
     * Three runs. One listed ADMOB unit succeeds as done:1. With the type-3 URL list pointing at a
     * withdrawn ad, types 1 to 3 fail and type 4 loads. With the list null, types 1, 3 and 4 fail
     * and noAd is reported.
     */
    @Test
    public void aBannerLoadsFromAdMobOrAfterAFailedHtmlAdFromAdsManagerAndWithEveryNetworkFailingReportsNoAd() {
        init("50");
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "banner-admob");
        ConnectAdBanner.createAndShowAd(activity, units, ConnectAdHelper.POSITION_TOP, bannerListener());
        waitUntil(() -> heard.contains("done:1"));

        heard.clear();
        // Points type 3 at an ad the stub no longer serves, so that step fails and the waterfall
        // goes on to type 4.
        ConnectAd.connectedAPIBanner = Arrays.asList(server.getUrl() + "/ads/withdrawn");
        units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "banner-paused");
        units.addAdUnit(ConnectAd.AD_TYPE_MOPUB, "no-such-unit");
        units.addAdUnit(ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK, "banner-adsmanager");
        ConnectAdBanner banner = ConnectAdBanner.createAndShowAd(activity, units, ConnectAdHelper.POSITION_TOP, bannerListener());
        waitUntil(() -> heard.contains("done:4"));
        assertEquals(Arrays.asList("failed:1", "failed:2", "failed:3", "done:4"), heard);
        // A single child after three failures: the failed attempts leave no views in the banner.
        assertEquals(1, banner.getChildCount());

        heard.clear();
        ConnectAd.connectedAPIBanner = null;
        units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "banner-paused");
        units.addAdUnit(ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK, "banner-paused");
        ConnectAdBanner.createAndShowAd(activity, units, ConnectAdHelper.POSITION_TOP, bannerListener());
        waitUntil(() -> heard.contains("done:-1"));
        // Type 2 is skipped because no MOPUB unit is listed, yet type 3 is still tried, and
        // failing it leads to noAd before done:-1.
        assertEquals(Arrays.asList("failed:1", "failed:3", "failed:4", "noAd", "done:-1"), heard);
    }

    /**
     * After failed:1, type 3 loads and starts ConnectAdWebViewActivity. That screen is built from
     * the started intent; an UP touch alone counts as a click, and destroying the screen reports
     * closed:3.
     */
    @Test
    public void anInterstitialReachingTheHtmlAdOpensItsScreenWhoseClickAndCloseReachTheListener() {
        init("50");
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "no-such-unit");
        ConnectAdInterstitial.showAd(activity, true, interstitialListener(), units);
        waitUntil(() -> heard.contains("done:3"));
        assertEquals(Arrays.asList("failed:1", "done:3"), heard);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectAdWebViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ConnectAdWebViewActivity> screen = Robolectric.buildActivity(ConnectAdWebViewActivity.class, started).setup();
        // The WebView is the first child of the content view's first child.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String html = shadowOf(webView).getLastLoadData().data;
        assertTrue(html, html.contains("House interstitial") && html.contains("\"https://example.org/offer\""));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("failed:1", "done:3", "clicked:3", "closed:3"), heard);
    }

    /**
     * The banner is destroyed right after creation, and 1.5 s of wall-clock waiting gives the
     * type-4 load time to finish. The banner must still have no children.
     */
    @Test
    public void aBannerDestroyedWhileItsHtmlAdLoadsStaysEmpty() {
        init("50");
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK, "banner-adsmanager");
        ConnectAdBanner banner = ConnectAdBanner.createAndShowAd(activity, units, ConnectAdHelper.POSITION_TOP, bannerListener());
        banner.destroy();
        // Kept in a local so the lambda can capture it as effectively final.
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(0, banner.getChildCount());
    }

    /**
     * Starting at type 3 with a withdrawn URL list gives failed:3, then failed:1, then noAd. A
     * second failed:3 follows before done:-1.
     */
    @Test
    public void anInterstitialStartedAtAGivenTypeReportsNoAdOnceItsListedNetworksFail() {
        init("50");
        ConnectAd.connectedAPIIntersistial = Arrays.asList(server.getUrl() + "/ads/withdrawn");
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "no-such-unit");
        new ConnectAdInterstitial(activity, true, interstitialListener(), units.getAdUnits(), 3);
        waitUntil(() -> heard.contains("done:-1"));
        assertEquals(Arrays.asList("failed:3", "failed:1", "noAd", "failed:3", "done:-1"), heard);
    }

    /**
     * A loadable ADMOB interstitial unit reports done:1.
     */
    @Test
    public void anInterstitialFromAdMobShowsWhenLoaded() {
        init("50");
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "interstitial-admob");
        ConnectAdInterstitial.showAd(activity, true, interstitialListener(), units);
        waitUntil(() -> heard.contains("done:1"));
    }

    /**
     * A second Ads Manager id once added an AdMob slot (lastIndexOf(1) + 1, 1) in the interstitial's
     * and the rewarded video's order, as the banner never did; it now adds an Ads Manager slot there
     * too. An AdUnitList holds one id per network, so these tests can't reach that slot.
     */
    @Test
    public void aRewardedVideoReportsStartRewardAndCloseFromTheFirstNetworkThatLoads() {
        // The MOPUB reward unit reports started, a 10-coins reward and close, all as type 2. In
        // the second run the ADMOB unit fails and type 4 serves the reward, with no type-3 step in
        // between, unlike the banner and interstitial sequences.
        init("50");
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_MOPUB, "reward-mopub");
        ConnectAdReward.showAd(activity, rewardListener(), units);
        waitUntil(() -> heard.contains("closed:2"));
        assertEquals(Arrays.asList("started:2", "reward:2:10:coins", "closed:2"), heard);

        heard.clear();
        units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "no-such-unit");
        units.addAdUnit(ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK, "reward-adsmanager");
        ConnectAdReward.showAd(activity, rewardListener(), units);
        waitUntil(() -> heard.contains("closed:4"));
        assertEquals(Arrays.asList("failed:1", "started:4", "reward:4:10:coins", "closed:4"), heard);
    }

    /**
     * A listener that returns false for the banner and interstitial classes makes both report
     * done:-1 at once: the assertion comes without waiting and without init. Of the two test
     * devices added, only the ADMOB one appears in getGoogleAdRequest's list.
     */
    @Test
    public void isShowAdFuncSwitchesAdsOffForItsClassesAndTestDevicesGoIntoTheGoogleRequest() {
        ConnectAd.IsShowAdFunc = new ConnectAd.IsShowAdListener() {
            public Class[] getAvailClass() { return new Class[]{ConnectAdBanner.class, ConnectAdInterstitial.class}; }
            public boolean isShowAd() { return false; }
        };
        AdUnitList units = new AdUnitList();
        units.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "banner-admob");
        ConnectAdBanner.createAndShowAd(activity, units, ConnectAdHelper.POSITION_TOP, bannerListener());
        ConnectAdInterstitial.showAd(activity, true, interstitialListener(), units);
        assertEquals(Arrays.asList("done:-1", "done:-1"), heard);

        ConnectAd.addTestDevice(ConnectAd.AD_TYPE_ADMOB, "device-1");
        ConnectAd.addTestDevice(ConnectAd.AD_TYPE_MOPUB, "device-2");
        assertEquals(Arrays.asList("device-1"), ConnectAd.getGoogleAdRequest().getTestDevices());
    }

    @Test
    public void theShowcasesPositionHelperGivesTheSdksPositions() {
        // Every position from -1 to 6 has to give the same gravity, top margin and left margin in
        // both helpers.
        for (int position = -1; position <= 6; position++) {
            FrameLayout.LayoutParams sdk = ConnectAdHelper.getLayoutParams(position, activity);
            FrameLayout.LayoutParams showcase = AdPositionHelper.createLayoutParams(position, activity.getWindow());
            assertEquals(sdk.gravity, showcase.gravity);
            assertEquals(sdk.topMargin, showcase.topMargin);
            assertEquals(sdk.leftMargin, showcase.leftMargin);
        }
        // Position 7 is out of range, and ConnectAdHelper throws IllegalArgumentException with a
        // message.
        try {
            ConnectAdHelper.getLayoutParams(7, activity);
            fail();
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    /**
     * Records each banner callback as "kind:type"; noAd has no type.
     */
    private ConnectAdBanner.OnConnectAdBannerListener bannerListener() {
        return new ConnectAdBanner.OnConnectAdBannerListener() {
            public void onBannerDone(int what) { heard.add("done:" + what); }
            public void onBannerClicked(int what) { heard.add("clicked:" + what); }
            public void onBannerExpanded(int what) { heard.add("expanded:" + what); }
            public void onBannerCollapsed(int what) { heard.add("collapsed:" + what); }
            public void onBannerFailed(int what, String message) { heard.add("failed:" + what); }
            public void onBannerNoAdAvailable() { heard.add("noAd"); }
        };
    }

    private ConnectAdInterstitial.OnConnectAdInterstitialListener interstitialListener() {
        return new ConnectAdInterstitial.OnConnectAdInterstitialListener() {
            public void onInterstitialDone(int type) { heard.add("done:" + type); }
            public void onInterstitialClicked(int type) { heard.add("clicked:" + type); }
            public void onInterstitialClosed(int type) { heard.add("closed:" + type); }
            public void onInterstitialFailed(int type, String reason) { heard.add("failed:" + type); }
            public void onInterstitialNoAdAvailable() { heard.add("noAd"); }
        };
    }

    /**
     * A reward is logged as "reward:type:amount:currency", so a 10-coins reward from type 2
     * becomes "reward:2:10:coins".
     */
    private ConnectAdReward.OnConnectAdRewardListener rewardListener() {
        return new ConnectAdReward.OnConnectAdRewardListener() {
            public void onRewardFail(int adType, String message) { heard.add("failed:" + adType); }
            public void onRewardNoAdAvailable() { heard.add("noAd"); }
            public void onRewardVideoClicked(int adType) { heard.add("clicked:" + adType); }
            public void onRewardVideoClosed(int adType) { heard.add("closed:" + adType); }
            public void onRewardVideoStarted(int adType) { heard.add("started:" + adType); }
            public void onRewardedVideoCompleted(int adType, RewardItem item) {
                heard.add("reward:" + adType + ":" + item.getAmount() + ":" + item.getCurrencyType());
            }
        };
    }
}
