/*
 * Checks tracker rules under Robolectric: how set-up answers fill the token and event mapping, how
 * the callback queue holds and replays events, and how old preferences migrate. It also checks how
 * the POST client and ApiRequest behave on failing connections, and how request data is built
 * without a context. Each test starts and ends with the shared PrefsStore dropped, so stored
 * values don't carry over between tests.
 */
package app.connect.push;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openStore() {
        // Drops the shared store, so getInstance builds a new one for this test.
        PrefsStore.instance = null;
        PrefsStore.getInstance().init(app);
    }

    @After
    public void closeStore() {
        PrefsStore.instance = null;
    }

    @Test
    public void theSetUpKeepsTheLastNonEmptyMappingAndNeedsAToken() throws Exception {
        AdjustTracker tracker = new AdjustTracker(app);
        // Two entries name a; the later key k2 replaces k1, so k1 maps back to no name.
        tracker.handleSetupResponse(new JSONObject("{\"data\":{\"adj_token\":\"t1\",\"is_sandbox\":true,\"event_mapping\":[{\"name\":\"a\",\"key\":\"k1\"},{\"name\":\"a\",\"key\":\"k2\"}]}}"));
        assertEquals("k2", tracker.getEventMapping().get("a"));
        assertTrue(tracker.isSandbox());
        assertEquals("a", EventTokenMapper.findEventName(tracker.getEventMapping(), "k2"));
        assertNull(EventTokenMapper.findEventName(tracker.getEventMapping(), "k1"));

        // An empty mapping keeps the previous one, while a missing is_sandbox reads as false.
        tracker.handleSetupResponse(new JSONObject("{\"data\":{\"adj_token\":\"t2\",\"event_mapping\":[]}}"));
        assertEquals("k2", tracker.getEventMapping().get("a"));
        assertFalse(tracker.isSandbox());

        // With no adj_token the answer is ignored: the token stays t2, and sandbox stays false
        // despite is_sandbox being true.
        tracker.handleSetupResponse(new JSONObject("{\"data\":{\"is_sandbox\":true}}"));
        assertEquals("t2", PrefsStore.getInstance().getAdjustToken());
        assertFalse(tracker.isSandbox());
    }

    @Test
    public void theCallbackQueueHandsBackEachEventWithItsOwnTimestamp() {
        final List<TimestampedParams> handled = new ArrayList<>();
        ParamsBuilder builder = new ParamsBuilder(new AdjustSdkAdapter());
        // SessionParams is ignored, so only the four events below can reach the list.
        InMemoryCallbackQueue queue = new InMemoryCallbackQueue(new ParamsHandler() {
            public void addParams(BaseEvent params) { handled.add(params); }
            public void addParams(RetryableEvent params) { handled.add(params); }
            public void addParams(SessionParams params) { }
            public void addParams(TrackingEvent params) { handled.add(params); }
            public void addParams(SessionFailureEvent params) { handled.add(params); }
        }, builder);
        queue.addSuccessEvent(builder.createEventSuccess("Add to cart!", "t-success", true));
        queue.addErrorEvent(builder.createEventFailure("refund", "t-error", true, true));
        queue.addSessionStartSuccess(builder.createSessionSuccess("t-session"));
        queue.addSessionStartError(builder.createSessionFailure(false, "t-session-error"));
        // Events wait in the queue until flush.
        assertTrue(handled.isEmpty());
        queue.flush();
        assertEquals(4, handled.size());
        // The id is CI_EVENT_ followed by the name, with spaces turned into underscores and the
        // exclamation mark dropped.
        assertEquals("CI_EVENT_Add_to_cart", ((BaseEvent) handled.get(0)).getEventId());
        // Each event keeps the timestamp it was built with, not the time of the flush.
        assertEquals("t-success", handled.get(0).getTimestamp());
        assertEquals("CI_EVENT_refund", ((RetryableEvent) handled.get(1)).getEventId());
        assertTrue(((RetryableEvent) handled.get(1)).getWillRetry());
        assertEquals("t-error", handled.get(1).getTimestamp());
        assertEquals("t-session", handled.get(2).getTimestamp());
        assertEquals("t-session-error", handled.get(3).getTimestamp());
        // A second flush hands nothing more, so the first flush emptied the queue.
        queue.flush();
        assertEquals(4, handled.size());
    }

    @Test
    public void aV1InstallIsMigratedOnceAndNotOverAnInstalledOne() {
        // A v1 install: the old playerprefs file with a first-install mark and a tracking id.
        app.getSharedPreferences(app.getPackageName() + ".playerprefs", Context.MODE_PRIVATE).edit()
                .putInt("ConnectSdk_firstInstall", 0).putString("ConnectSdk_Tracking_ID", "v1-id").commit();
        PreferencesMigrator.migrate(app);
        assertEquals("v1-id", prefs().getString("tracking_id", null));
        // Migration also writes a non-empty installed value.
        assertFalse(prefs().getString("installed", "").isEmpty());

        prefs().edit().putString("tracking_id", "current-id").commit();
        // Once installed, migration leaves the newer tracking id alone.
        PreferencesMigrator.migrate(app);
        assertEquals("current-id", prefs().getString("tracking_id", null));
    }

    @Test
    public void aPostAnsweredOnARetryCarriesNoErrorAndOneThatCannotStartFailsOnTheCallersLooper() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger calls = new AtomicInteger();
        // The first two connections close without an answer; from the third on, the server answers
        // 200 with {}.
        server.createContext("/", exchange -> {
            if (calls.incrementAndGet() > 2) {
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes());
            }
            exchange.close();
        });
        server.start();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("data", "{}");
            // post must get past the two dropped connections to return 200 and the body.
            HttpResponse response = new HttpPostClient().post(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/event"), params);
            assertEquals(200, response.getStatusCode());
            assertEquals("{}", response.getBody());
            // A success reached after retries reports no error.
            assertNull(response.getError());
        } finally {
            server.stop(0);
        }

        final Thread[] failedOn = {null};
        // The htp scheme makes the request fail before any connection is made.
        new ApiRequest().get("htp://127.0.0.1/sdk/setup", new ResponseListener() {
            public void onFailure(int statusCode, String response, Throwable throwable) { failedOn[0] = Thread.currentThread(); }
            public void onSuccess(int statusCode, JSONObject response) { }
        });
        // Waits for the failure callback, which arrives asynchronously.
        StubServerTest.waitUntil(() -> failedOn[0] != null);
        // The failure is delivered on the main looper's thread, not the thread that tried the
        // request.
        assertSame(Looper.getMainLooper().getThread(), failedOn[0]);
    }

    @Test
    public void theRequestDataIsBuiltBeforeAContextIsSet() throws Exception {
        // A store never given a context still builds JSON: app_version is empty and tracking_id is
        // left out.
        JSONObject data = new PrefsStore().buildJson();
        assertEquals("", data.getString("app_version"));
        assertFalse(data.has("tracking_id"));
    }

    private android.content.SharedPreferences prefs() {
        // Reads the same file that PrefsStore writes, using the store's own name function.
        return app.getSharedPreferences(PrefsStore.getPrefsFileName(app), Context.MODE_PRIVATE);
    }
}
