/*
 * Robolectric tests drive the Tracker facade against the stub server from StubServerTest, covering
 * the queue held back until set-up arrives, migration of legacy preferences, event mapping, deep
 * links, push tokens and the location flow. Each test first calls configure, whose ParamsHandler
 * copies every params object into received. Assertions can then compare what the handler saw with
 * what the stub server stored in events, trackerData, adjustRequests, tokens and deepLinks.
 * waitUntil from the base class polls a condition, while main-looper idling moves time forward for
 * the location timeouts.
 */
package app.connect.push;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.Hosts;
import stubs.ShadowFirebaseMessaging;
import stubs.StubServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends StubServerTest {
    /**
     * Robolectric's application, used as the Context for the config, the preference files and the
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every object passed to any addParams overload, in arrival order; tests search it by type,
     * and the exact-class checks leave out subclass instances.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void install() throws Exception {
        // The fine-location grant lets LocationProvider run in the location tests; the other two
        // cover network use.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Sends the tracker's adjust traffic to the stub server, so it shows up in
        // server.adjustRequests.
        Hosts.pointAdjustAt(app, server.getAdjustUrl());
    }

    /**
     * The flag goes to setEnabled: tests that pass true expect a location object in the tracker
     * data. setConfig comes last, so the config is complete when Tracker receives it.
     */
    private void configure(boolean location) {
        ConnectConfig config = new ConnectConfig();
        config.setContext(app);
        config.setToken("showcase-token");
        config.setEnabled(location);
        // Each overload is chosen by the argument's static type at the call site, so the five are
        // needed to catch every params type the tracker reports.
        config.setTracker(new ParamsHandler() {
            public void addParams(BaseEvent params) { received.add(params); }
            public void addParams(RetryableEvent params) { received.add(params); }
            public void addParams(SessionParams params) { received.add(params); }
            public void addParams(TrackingEvent params) { received.add(params); }
            public void addParams(SessionFailureEvent params) { received.add(params); }
        });
        Tracker.setConfig(config);
    }

    /**
     * Two events are queued before start: one from another thread and one from this thread. The
     * assertions show that both wait for the set-up fetch and are then sent in queue order.
     */
    @Test
    public void startFetchesTheSetUpAndOnlyThenSendsTheBufferedRequestsSigned() throws Exception {
        configure(false);
        // join makes sure the worker's event is queued first, so level_up lands at index 1 of
        // events().
        Thread worker = new Thread(() -> Tracker.trackEvent("from_a_worker", null));
        worker.start();
        worker.join();
        Tracker.trackEvent("level_up", "3");
        Tracker.start();
        // start returns before set-up has arrived, so the queue is not yet ready and the buffered
        // events are still held.
        assertFalse(RequestQueue.getInstance().isReady());
        waitUntil(() -> events().size() == 2);
        // The adjust token is only present once set-up has completed.
        assertEquals("showcaseadj1", PrefsStore.getInstance().getAdjustToken());
        Map<String, String> event = events().get(1);
        assertEquals("level_up", event.get("event_name"));
        assertEquals("3", event.get("event_value"));
        assertEquals("showcase-token", lastTrackerData().get("app_key").getAsString());
    }

    /**
     * Both legacy stores hold a tracking id. The expected result is the v2 value, together with
     * the v2 store's firstInstall of 1 showing up as isInstallMissing.
     */
    @Test
    public void legacyPreferencesAreMigratedAtInitPreferringV2() {
        // commit writes synchronously, so both stores are filled before configure reads them. No
        // start call follows, so the migration is done once configure and the first PrefsStore
        // access have run.
        prefs(app.getPackageName() + ".playerprefs").edit().putInt("ConnectSdk_firstInstall", 0).putString("ConnectSdk_Tracking_ID", "v1-id").commit();
        prefs(app.getPackageName() + ".v2.playerprefs").edit().putInt("ConnectSdk_firstInstall", 1).putString("ConnectSdk_Tracking_ID", "v2-id").commit();
        configure(false);
        assertEquals("v2-id", PrefsStore.getInstance().getTrackingId());
        assertTrue(PrefsStore.getInstance().isInstallMissing());
    }

    /**
     * An event tracked before set-up, with no mapping, ends up as a RetryableEvent. Of the tracked
     * names only purchase reaches /event.
     */
    @Test
    public void eventsReachTheServerAndMappedOnesAdjustWhileUnmappedOnesAreReportedAsFailures() {
        configure(false);
        Tracker.trackEvent("unknown_before_setup", null);
        Tracker.start();
        // Waiting for SessionParams makes sure the session step has run before the earlier
        // RetryableEvent is checked.
        waitUntil(() -> received.stream().anyMatch(e -> e instanceof SessionParams));
        assertTrue(received.stream().anyMatch(e -> e instanceof RetryableEvent && "CI_EVENT_unknown_before_setup".equals(((RetryableEvent) e).getEventId())));

        Tracker.trackEvent("purchase", "9.99");
        // The expected id CI_EVENT_not_mapped shows the name normalised: the space becomes an
        // underscore and the "!" is dropped.
        Tracker.trackEvent("not mapped!", null);
        Tracker.trackEventLabel("{\"label\":\"tutorial\"}");
        Tracker.trackEventWithParams("share", new String[]{"https://example.org/a", "not a link"});
        // Five events in tracking order: unknown_before_setup, purchase, not mapped!, the label
        // event and share, so the label is at index 3 and share at index 4.
        waitUntil(() -> events().size() == 5);
        assertEquals("{\"label\":\"tutorial\"}", events().get(3).get("label"));
        // Both array entries are joined with a comma, including the one that is not a link.
        assertEquals("https://example.org/a,not a link", events().get(4).get("links"));
        // The value 9.99 reaches adjust as the "value" callback parameter of token evt_purchase.
        waitUntil(() -> server.adjustRequests.stream().anyMatch(r -> "evt_purchase".equals(r.get("event_token")) && "9.99".equals(callbackParameter(r, "value"))));
        waitUntil(() -> received.stream().anyMatch(e -> e.getClass() == BaseEvent.class && "CI_EVENT_purchase".equals(((BaseEvent) e).getEventId())));
        assertTrue(received.stream().anyMatch(e -> e instanceof RetryableEvent && "CI_EVENT_not_mapped".equals(((RetryableEvent) e).getEventId())));
        assertTrue(received.stream().anyMatch(e -> e.getClass() == TrackingEvent.class));
        // Exactly one /event request: only purchase has an adjust token.
        assertEquals(1, server.adjustRequests.stream().filter(r -> r.get("path").equals("/event")).count());
    }

    @Test
    public void aDeepLinkReachesTheServerAndAdjust() {
        configure(false);
        Tracker.start();
        // Waiting for the adjust token and a ready queue means the deep link goes out directly
        // rather than from the buffer.
        waitUntil(() -> PrefsStore.getInstance().getAdjustToken().length() > 0 && RequestQueue.getInstance().isReady());
        Tracker.trackDeeplink(Uri.parse("connectedshowcase://promo/1?adjust_campaign=winter"));
        waitUntil(() -> server.deepLinks.contains("connectedshowcase://promo/1?adjust_campaign=winter"));
        waitUntil(() -> server.adjustRequests.stream().anyMatch(r -> r.get("path").equals("/sdk_click") && String.valueOf(r.get("deeplink")).contains("promo/1")));
    }

    /**
     * The channel is created inside initPush, under the fixed id and with the name set on
     * NotificationHelper. The token then arrives from three sources in turn: the shadow messaging
     * token at start, handleNewToken and setPushToken. Each one reaches server.tokens.
     */
    @Test
    public void aPushTokenIsRegisteredAndTheNotificationChannelCreated() {
        configure(false);
        NotificationHelper settings = new NotificationHelper(app);
        settings.setChannelName("Offers");
        Tracker.setNotifications(settings);
        Tracker.initPush("sender-1");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Offers", manager.getNotificationChannel("CONNECT_TRACKER_CHANNEL_ID").getName().toString());

        Tracker.start();
        waitUntil(() -> server.tokens.containsValue(ShadowFirebaseMessaging.token(app)));
        ConnectMessagingService.handleNewToken("token-1", app);
        waitUntil(() -> server.tokens.containsValue("token-1"));
        Tracker.setPushToken("token-2");
        waitUntil(() -> server.tokens.containsValue("token-2"));
        // The token set last is the one PrefsStore keeps and the one sent to adjust as push_token.
        assertEquals("token-2", PrefsStore.getInstance().getRegistrationToken());
        waitUntil(() -> server.adjustRequests.stream().anyMatch(r -> "token-2".equals(r.get("push_token"))));
    }

    @Test
    public void aRecentCachedFixIsStoredAndSentAndPauseReleasesIt() {
        // A location aged 0 ms is simulated before configure, so it is already cached when
        // tracking starts.
        shadowOf(locationManager()).simulateLocation(fix(41.39, 2.17, 0));
        configure(true);
        Tracker.start();
        Tracker.trackEvent("with_location", null);
        waitUntil(() -> events().size() == 1);
        JsonObject location = lastTrackerData().getAsJsonObject("location");
        assertEquals(41.39, location.get("latitude").getAsDouble(), 0.001);
        assertEquals("fused", location.get("location_provider").getAsString());
        // The latitude sent with the event is also stored; pause then resets the stored value to
        // 0.
        assertEquals(41.39, PrefsStore.getInstance().getLatitude(), 0.001);

        Tracker.pause();
        assertEquals(0, PrefsStore.getInstance().getLatitude(), 0);
    }

    @Test
    public void aStaleFixIsPassedOverForAnUpdateAndLocationSwitchedOffFailsAtOnce() {
        // A location 3 * 60 * 1000 = 180000 ms old is cached. The later assertion on latitude 20
        // shows the tracker waits for a newer update instead of sending the cached one.
        shadowOf(locationManager()).simulateLocation(fix(10, 10, 3 * 60 * 1000));
        configure(true);
        Tracker.start();
        Tracker.trackEvent("fresh_location", null);
        // One second of main-looper time lets the provider begin listening before the new location
        // is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager()).simulateLocation(fix(20, 20, 0));
        waitUntil(() -> events().size() == 1);
        assertEquals(20, lastTrackerData().getAsJsonObject("location").get("latitude").getAsDouble(), 0.001);

        LocationProvider provider = new LocationProvider(app);
        final boolean[] failed = {false};
        provider.setListener(new LocationCallback() {
            public void onLocation(Location location) { }
            public void onFailure() { failed[0] = true; }
        });
        // With location turned off, onFailure has to fire inside start() itself, because the
        // assertion follows without any looper idling.
        shadowOf(locationManager()).setLocationEnabled(false);
        provider.start();
        assertTrue(failed[0]);
    }

    @Test
    public void withoutAnyFixTheRequestGoesOutAfterFiveSecondsWithoutLocation() {
        configure(true);
        Tracker.start();
        Tracker.trackEvent("no_location", null);
        // 4500 ms is short of the five-second timeout, so nothing has been sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertTrue(events().isEmpty());
        waitUntil(() -> events().size() == 1);
        // After the timeout the request carries a location object without a latitude.
        assertFalse(lastTrackerData().getAsJsonObject("location").has("latitude"));

        final List<String> heard = new ArrayList<>();
        LocationProvider provider = new LocationProvider(app);
        provider.setListener(new LocationCallback() {
            public void onLocation(Location location) {
                heard.add("location");
                throw new IllegalStateException("listener failed");
            }
            public void onFailure() { heard.add("failure"); }
        });
        // First run: 6 s pass without a location, so the timeout reports failure. The location
        // simulated afterwards is not delivered, and heard holds only "failure".
        provider.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(locationManager()).simulateLocation(fix(30, 30, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure"), heard);

        // Second run: the location cached from the earlier simulate call is delivered at once. The
        // listener throws, but the test expects the timeout to still report failure 6 s later.
        provider.start();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("failure", "location", "failure"), heard);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a "fused" location with 10 m accuracy, moving both the wall-clock time and elapsed
     * realtime back by ageMillis. For example, 180000 ms becomes 180000 * 1000000 = 1.8e11 ns.
     */
    private static Location fix(double latitude, double longitude, long ageMillis) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageMillis * 1000000L);
        return location;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the request has no callback_params. Otherwise it parses them as a JSON
     * object and reads the named member as a string; a missing name makes get return null, so
     * getAsString throws.
     */
    private static String callbackParameter(Map<String, String> request, String name) {
        String parameters = request.get("callback_params");
        return parameters == null ? null : com.google.gson.JsonParser.parseString(parameters).getAsJsonObject().get(name).getAsString();
    }

    /**
     * Events the stub stored under the current tracking id from PrefsStore, or an empty list if
     * there are none yet.
     */
    private List<Map<String, String>> events() {
        return server.events.getOrDefault(PrefsStore.getInstance().getTrackingId(), List.of());
    }

    /**
     * The most recent tracker payload; callers only use it after waiting for a request, since an
     * empty list would throw.
     */
    private static JsonObject lastTrackerData() {
        return server.trackerData.get(server.trackerData.size() - 1);
    }
}
