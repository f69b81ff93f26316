/*
 * Robolectric tests start the showcase app through HostedShowcaseApplication and check its screens
 * against the stub server. The areas covered are launcher set-up of both SDKs, view links with and
 * without a mock location, the location screen, the event-listing screens, the push API screen and
 * the push message receiver. Activities are built with Robolectric, and each check waits on stub
 * server state or on text shown in a view. events() looks events up by AdvertisingIdProvider's
 * tracking id, the same id the event screens query by default.
 */
package com.brarinex.connectedshowcase;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brarinex.connectadsdk.ConnectAd;
import com.brarinex.connectedshowcase.util.AdvertisingIdProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.connect.push.Tracker;
import stubs.HostedShowcaseApplication;
import stubs.ShadowFirebaseMessaging;
import stubs.StubServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedShowcaseApplication.class)
public class ShowcaseTest extends StubServerTest {
    /**
     * The application Context, used for intents, preferences and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * With no intent the launcher inflates its toolbar and fab. The ad SDK's VAST units and an
     * adjust /session carrying the app token appear later, showing both SDKs were set up.
     */
    @Test
    public void startSetsUpBothSdksAndOpensTheLauncher() {
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertNotNull(activity.findViewById(R.id.fab));
        waitUntil(() -> ConnectAd.listVastUnits() != null);
        waitUntil(() -> server.adjustRequests.stream().anyMatch(r -> r.get("path").equals("/session") && "showcaseadj1".equals(r.get("app_token"))));
    }

    @Test
    public void aViewLinkReachesTheTrackerAndTheHandlerAndTheButtonShowsItsSnackbar() {
        // The link shows up as the action bar subtitle and is sent to the server as a deep link.
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, viewLink("connectedshowcase://promo/42")).setup().get();
        assertEquals("connectedshowcase://promo/42", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        waitUntil(() -> server.deepLinks.contains("connectedshowcase://promo/42"));

        activity.findViewById(R.id.fab).performClick();
        // The snackbar text is found by searching the whole decor view tree.
        waitUntil(() -> showsText(activity.getWindow().getDecorView(), "Replace with your own action"));
    }

    /**
     * The static pending latitude and longitude are read during setup, because they are already
     * reset to 0 when the assertion right after runs. They are then sent with the deep link.
     */
    @Test
    public void withMockLocationThePendingLocationGoesWithTheDeepLink() {
        DeepLinkActivity.pendingLatitude = 52.52;
        DeepLinkActivity.pendingLongitude = 13.405;
        Robolectric.buildActivity(DeepLinkActivity.class, viewLink("connectedshowcase://near").putExtra("mock_location", true)).setup();
        assertEquals(0, DeepLinkActivity.pendingLatitude, 0);
        waitUntil(() -> server.deepLinks.contains("connectedshowcase://near"));
        JsonObject location = lastTrackerData().getAsJsonObject("location");
        assertEquals(52.52, location.get("latitude").getAsDouble(), 0.001);
        assertEquals(13.405, location.get("longitude").getAsDouble(), 0.001);
    }

    /**
     * With the timeout extra set, nothing has gone out after 4 s of main-looper time; the link is
     * sent later, with a location object that has no latitude.
     */
    @Test
    public void withMockLocationTimeoutTheTrackerWaitsFiveSecondsAndSendsNoLocation() {
        DeepLinkActivity.pendingLatitude = 52.52;
        DeepLinkActivity.pendingLongitude = 13.405;
        Robolectric.buildActivity(DeepLinkActivity.class, viewLink("connectedshowcase://late")
                .putExtra("mock_location", true).putExtra("mock_location_timeout", true)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(server.deepLinks.contains("connectedshowcase://late"));
        waitUntil(() -> server.deepLinks.contains("connectedshowcase://late"));
        assertFalse(lastTrackerData().getAsJsonObject("location").has("latitude"));
    }

    @Test
    public void theLocationScreenSetsTheLocationThatTheTrackerReads() {
        LocationTestActivity activity = Robolectric.buildActivity(LocationTestActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.editTextLongitude)).setText("2.3522");
        // This click has the latitude field still empty; the values from the later click are the
        // ones the tracker must send.
        activity.findViewById(R.id.buttonSetLocation).performClick();
        ((TextView) activity.findViewById(R.id.editTextLatitude)).setText("48.8566");
        ((TextView) activity.findViewById(R.id.editTextLongitude)).setText("2.3522");
        activity.findViewById(R.id.buttonSetLocation).performClick();
        Tracker.trackEvent("where_am_i", null);
        waitUntil(() -> events().size() == 1);
        JsonObject location = lastTrackerData().getAsJsonObject("location");
        assertEquals(48.8566, location.get("latitude").getAsDouble(), 0.001);
        assertEquals(2.3522, location.get("longitude").getAsDouble(), 0.001);

        // Mode 0 is MODE_PRIVATE. The tracker writes location_id to this file after the first
        // send, and the next event has to carry that same id.
        SharedPreferences trackerPrefs = app.getSharedPreferences("BrariNexPrefsFile_" + app.getPackageName(), 0);
        waitUntil(() -> trackerPrefs.getString("location_id", null) != null);
        Tracker.trackEvent("where_am_i_now", null);
        waitUntil(() -> events().size() == 2);
        assertEquals(trackerPrefs.getString("location_id", null), lastTrackerData().getAsJsonObject("location").get("location_id").getAsString());
    }

    /**
     * Two events are tracked for this install. The list screen shows both as JSON and the count
     * screen shows "2". Given another install's tracking_id, the list screen shows an ok status
     * with an empty events array.
     */
    @Test
    public void theEventScreensShowTheEventsTrackedForThisInstallOrTheGivenTrackingId() {
        Tracker.trackEvent("purchase", "9.99");
        Tracker.trackEventLabel("{\"label\":\"tutorial\"}");
        waitUntil(() -> events().size() == 2);

        CustomEventApiTestActivity events = Robolectric.buildActivity(CustomEventApiTestActivity.class).setup().get();
        waitUntil(() -> ((TextView) events.findViewById(R.id.textViewApiResult)).getText().length() > 0);
        String json = ((TextView) events.findViewById(R.id.textViewApiResult)).getText().toString();
        assertTrue(json, json.contains("\"event_name\":\"purchase\"") && json.contains("\"event_value\":\"9.99\"") && json.contains("tutorial"));

        CustomEventCountApiActivity count = Robolectric.buildActivity(CustomEventCountApiActivity.class).setup().get();
        waitUntil(() -> "2".contentEquals(((TextView) count.findViewById(R.id.textViewApiResult)).getText()));

        Intent other = new Intent(app, CustomEventApiTestActivity.class).putExtra("tracking_id", "another-install");
        CustomEventApiTestActivity otherEvents = Robolectric.buildActivity(CustomEventApiTestActivity.class, other).setup().get();
        waitUntil(() -> "{\"status\":\"ok\",\"events\":[]}".contentEquals(((TextView) otherEvents.findViewById(R.id.textViewApiResult)).getText()));
    }

    @Test
    public void onFirstStartThePushScreenSendsAPushThatBecomesANotificationAndShowsTheErrorWhenTheServerIsDown() {
        String token = ShadowFirebaseMessaging.token(app);
        // Waits until the advertising id is available and the push token has reached adjust, so
        // the push screen has a registered token to use.
        waitUntil(() -> AdvertisingIdProvider.getAdvertisingId(app) != null && server.adjustRequests.stream().anyMatch(r -> token.equals(r.get("push_token"))));

        PushNotificationActivity activity = Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.textViewStatus);
        activity.findViewById(R.id.buttonCallPushApi).performClick();
        waitUntil(() -> status.getText().toString().startsWith("Success calling API: sent - token=" + token + ",message_id="));
        // Delivers the pushes the shadow messaging class has queued, which should turn into the
        // campaign-11 notification.
        ShadowFirebaseMessaging.deliverPushes(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Showcase push for campaign 11", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        // The server property is read again for this second click and now points at an address
        // where the connection fails, so the status shows the error. finally restores the stub URL
        // for later tests.
        System.setProperty("showcase.server", "http://127.0.0.1:1/");
        try {
            activity.findViewById(R.id.buttonCallPushApi).performClick();
            waitUntil(() -> status.getText().toString().startsWith("Success error calling API: Failed to connect"));
        } finally {
            System.setProperty("showcase.server", server.getUrl() + "/");
        }
    }

    /**
     * A repeated message_id gives one notification. A deep_link becomes an ACTION_VIEW content
     * intent with that URI. A message without the is_ci_notification flag is ignored, so m-1, m-2
     * and m-4 remain. A new token reaches both the server and adjust.
     */
    @Test
    public void aCiPushBecomesOneNotificationOncePerMessageIdAndANewTokenReachesTheTrackerAndAdjust() {
        CustomFirebaseMessageReceiver receiver = Robolectric.buildService(CustomFirebaseMessageReceiver.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receiver.onMessageReceived(push("m-1", null));
        receiver.onMessageReceived(push("m-1", null));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Hello from the server", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        receiver.onMessageReceived(push("m-2", "connectedshowcase://offer/7"));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(notifications).getAllNotifications().stream().map(n -> shadowOf(n.contentIntent).getSavedIntent())
                .anyMatch(opened -> Intent.ACTION_VIEW.equals(opened.getAction()) && Uri.parse("connectedshowcase://offer/7").equals(opened.getData())));

        receiver.onMessageReceived(new RemoteMessage.Builder("app").addData("message_id", "m-3").addData("message", "not ours").build());
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        receiver.onMessageReceived(push("m-4", null));
        assertEquals(List.of("m-1", "m-2", "m-4"), shadowOf(notifications).getAllNotifications().stream()
                .map(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("message_id")).sorted().collect(Collectors.toList()));

        receiver.onNewToken("device-token-2");
        waitUntil(() -> server.tokens.containsValue("device-token-2"));
        waitUntil(() -> server.adjustRequests.stream().anyMatch(r -> "device-token-2".equals(r.get("push_token"))));
    }

    /**
     * Builds a flagged push message; deep_link is added only when given.
     */
    private static RemoteMessage push(String messageId, String deepLink) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app").addData("is_ci_notification", "true")
                .addData("message_id", messageId).addData("message", "Hello from the server");
        if (deepLink != null) message.addData("deep_link", deepLink);
        return message.build();
    }

    /**
     * An explicit ACTION_VIEW intent aimed at DeepLinkActivity, carrying the link as its data.
     */
    private Intent viewLink(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link), app, DeepLinkActivity.class);
    }

    private List<?> events() {
        return server.events.getOrDefault(AdvertisingIdProvider.getTrackingId(app), List.of());
    }

    private static JsonObject lastTrackerData() {
        return server.trackerData.get(server.trackerData.size() - 1);
    }

    /**
     * Depth-first search that returns true at the first TextView whose text matches. contentEquals
     * compares the CharSequence directly, so styled text also matches.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
