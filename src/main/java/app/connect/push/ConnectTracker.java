/*
 * Routes every tracker call to the server and to the external SDK. Each entry point builds a
 * parameter map, and send adds the store's JSON to it and queues the request; answers that name a
 * location id are kept. The set-up request is made only once stopWaiting runs. It loads the SDK's
 * token and mapping, the signing key and the server's date, and only then is the SDK initialized.
 * init must run before anything that touches the context, the store or adjustTracker; applyConfig
 * and initPush call it themselves. While location is enabled, requests collect in a shared list
 * and all run together when one location read succeeds or fails.
 */
package app.connect.push;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Core of the tracker, behind the static Tracker. It joins the parts: the stored preferences, the
 * server's set-up (the external SDK's token and event mapping, the signing key and the server's
 * date), the signed requests, the external SDK, the device location and the notifications.
 * <p>
 * Nothing is asked of the server until start (stopWaiting). Every request carries PrefsStore's
 * JSON; while location is enabled, a request first waits for a location read (or its time-out).
 */
class ConnectTracker {
    /**
     * Host suffixes of the external SDK's short links, which resolveLinks resolves; other links
     * stay as they are.
     */
    private static final String[] SHORT_LINK_HOSTS = {"adjust.com", "adj.st", "go.link"};

    /**
     * Created on the first getInstance call and kept in this static field, so every caller shares
     * one tracker and its state.
     */
    private static ConnectTracker instance;

    /**
     * The application context; once it is non-null, init is done and later init calls return at
     * once.
     */
    private Context context;
    private AdjustTracker adjustTracker;
    private LocationProvider locationProvider;
    private NotificationHelper notificationSettings;
    /**
     * Stays true until the set-up request is sent; a failed set-up sets it back, so the next
     * stopWaiting asks again.
     */
    private boolean waiting = true;
    /**
     * The signing key from the set-up answer; it is null until that answer arrives.
     */
    private String hmacKey;
    /**
     * Requests held until a location read ends. Its own monitor guards it, because withLocation
     * adds to it and the location callbacks drain it.
     */
    private final List<Runnable> waitingForLocation = new ArrayList<>();

    static ConnectTracker getInstance() {
        if (instance == null) {
            instance = new ConnectTracker();
        }
        return instance;
    }

    /**
     * Runs once: legacy preferences are migrated before the store reads them.
     */
    void init(Context c) {
        if (context != null) {
            return;
        }
        context = c.getApplicationContext();
        PreferencesMigrator.migrate(context);
        PrefsStore.getInstance().init(context);
        adjustTracker = new AdjustTracker(context);
    }

    void applyConfig(ConnectConfig config) {
        // init comes first so that the store and adjustTracker exist; if init already ran, it
        // returns at once.
        init(config.getContext());
        PrefsStore.getInstance().setAppKey(config.getToken());
        // The config's enabled flag decides whether each request waits for a location read.
        PrefsStore.getInstance().setLocationEnabled(config.isEnabled());
        adjustTracker.setTracker(config.getTracker());
        // Notification settings are replaced only when the config carries some;
        // setNotificationSettings also sets up the channel.
        if (config.getPushNotification() != null) {
            setNotificationSettings(config.getPushNotification());
        }
    }

    /**
     * Asks the server for its set-up, once; a failed request lets a later start ask again.
     */
    void stopWaiting() {
        if (!waiting) {
            return;
        }
        // Cleared before the request is sent, so a second call while the request is in flight does
        // not ask again.
        waiting = false;
        // Sent through ApiRequest directly rather than through send, so it neither waits for a
        // location read nor goes through RequestQueue. It still carries the store's JSON.
        new ApiRequest().getWithParams(SdkConfig.getBaseUrl() + "/sdk/setup", requestParams(new HashMap<String, String>()), new ResponseListener() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) throws JSONException {
                // The SDK's token and mapping are read from the whole answer; the key and the date
                // are read from its data object. initialize runs last, after all of these are
                // stored.
                adjustTracker.handleSetupResponse(response);
                JSONObject data = response.getJSONObject("data");
                hmacKey = data.getString("hmac_key");
                SessionTimer.getInstance().setStoredSeconds(data.getLong("date"));
                adjustTracker.initialize();
            }

            @Override
            public void onFailure(int statusCode, String response, Throwable throwable) {
                // Forced, so the failure reaches logcat even though isDebug is false.
                Logger.errorForced("Not possible to get the tracker set-up: " + statusCode, true);
                waiting = true;
            }
        });
    }

    void resume() {
        // Lifecycle calls only go to the external SDK; no request is sent. They need init to have
        // run, since adjustTracker is built there.
        adjustTracker.getAdjustFacade().onResume();
    }

    void pause() {
        adjustTracker.getAdjustFacade().onPause();
    }

    /**
     * Forgets the stored location; the next request reads it again.
     */
    void releaseLocation() {
        PrefsStore.getInstance().resetLocation();
    }

    void trackEvent(String eventName, String eventValue) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_name", eventName);
        // A null value leaves the key out instead of sending an empty one.
        if (eventValue != null) {
            params.put("event_value", eventValue);
        }
        send("/sdk/event", params);
        adjustTracker.checkEventMapping(eventName, eventValue);
    }

    void trackSimpleEvent(String stringifiedJson) {
        HashMap<String, String> params = new HashMap<>();
        // The caller's JSON text is sent unparsed, as a single label value.
        params.put("label", stringifiedJson);
        send("/sdk/event", params);
    }

    /**
     * Resolves each link, then sends the event once with the resolved links, comma-separated, in
     * the order given. A link that can't be resolved is sent as it was given.
     */
    void resolveLinks(final String eventName, final String[] urls) {
        // A copy, so a link whose resolution gives null keeps its original text at its own index.
        final String[] resolved = urls.clone();
        // A one-element array lets the anonymous callbacks count down a shared total.
        final int[] pending = {urls.length};
        for (int i = 0; i < urls.length; i++) {
            final int index = i;
            adjustTracker.resolveLink(urls[i], SHORT_LINK_HOSTS, new DeepLinkCallback() {
                @Override
                public void resolvedLinkCallback(Uri resolvedLink) {
                    // The write and the count-down share one lock, so the event is sent only once,
                    // after the last callback. For {a, b}, pending starts at 2. If b resolves to
                    // x, the array becomes {a, x} and pending 1. If a then gives null, a stays and
                    // pending reaches 0, so "a,x" is sent.
                    synchronized (resolved) {
                        if (resolvedLink != null) {
                            resolved[index] = resolvedLink.toString();
                        }
                        if (--pending[0] == 0) {
                            sendLinks(eventName, resolved);
                        }
                    }
                }
            });
        }
        // With no links there are no callbacks, so the event is sent here with an empty links
        // value.
        if (urls.length == 0) {
            sendLinks(eventName, urls);
        }
    }

    private void sendLinks(String eventName, String[] links) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_name", eventName);
        // The links are joined with commas; an empty array gives an empty string.
        params.put("links", TextUtils.join(",", links));
        send("/sdk/event", params);
    }

    void handleDeepLink(Uri deepLink) {
        // The SDK gets the link before the request is queued.
        adjustTracker.handleDeepLink(deepLink);
        HashMap<String, String> params = new HashMap<>();
        params.put("link", deepLink.toString());
        send("/sdk/deeplink", params);
    }

    void registerFcmToken(String token) {
        PrefsStore.getInstance().setRegistrationToken(token);
        adjustTracker.setRegistrationToken(token);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // The advertising id is added only when the store has one.
        String advertisingId = PrefsStore.getInstance().getAdvertisingId();
        if (advertisingId != null) {
            params.put("advertising_id", advertisingId);
        }
        send("/sdk/token", params);
    }

    void initPush(String token, Context c) {
        // init runs first, so this works even before applyConfig.
        init(c);
        registerFcmToken(token);
    }

    /**
     * Creates the channel and registers the messaging service's current token.
     */
    void initPushNotifications() {
        // Uses context, so init must have run before this.
        NotificationHelper.setupChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        try {
            // Only a successful token task registers the token. An exception thrown while asking
            // is logged, and nothing is registered.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    registerFcmToken(token);
                }
            });
        } catch (Exception e) {
            Logger.errorForced("Not possible to get the push token: " + e.getMessage(), true);
        }
    }

    NotificationHelper getNotificationSettings() {
        return notificationSettings;
    }

    void setNotificationSettings(NotificationHelper notificationSettings) {
        this.notificationSettings = notificationSettings;
        // Sets up the channel again once the settings change; context must already be set, as
        // applyConfig ensures.
        NotificationHelper.setupChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The settings' channel name, else their app name.
     */
    String getChannelName() {
        if (notificationSettings == null) {
            // The fallback name when no settings were given.
            return "App";
        }
        String name = notificationSettings.getChannelName();
        // A null or empty channel name falls back to the app name.
        return StringUtils.isEmpty(name) ? notificationSettings.getAppName() : name;
    }

    String getChannelDescription() {
        // The description repeats the channel name.
        return getChannelName();
    }

    String getHmacKey() {
        return hmacKey;
    }

    private HashMap<String, String> requestParams(HashMap<String, String> params) {
        try {
            // The JSON goes into the caller's own map under "data", and that same map is returned.
            params.put("data", PrefsStore.getInstance().buildJson().toString());
        } catch (JSONException e) {
            // If the JSON fails to build, the request is still sent, without data.
            Logger.logError("Not possible to build the request data.", e);
        }
        return params;
    }

    /**
     * Sends a signed request, once the location is read when location is enabled. An answer that
     * names a location id is kept for the next requests and for the external SDK.
     */
    private void send(final String path, final HashMap<String, String> params) {
        withLocation(new Runnable() {
            @Override
            public void run() {
                // The data is built inside run, after any location read has been stored, so the
                // request carries the newest location.
                RequestQueue.getInstance().getWithParams(SdkConfig.getBaseUrl() + path, requestParams(params), new ResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) throws JSONException {
                        JSONObject data = response.optJSONObject("data");
                        // optJSONObject gives null when data is missing or is not an object, so
                        // such answers change nothing.
                        if (data != null && data.has("location_id")) {
                            PrefsStore.getInstance().setLocationId(data.getString("location_id"));
                            adjustTracker.setLocationId(data.getString("location_id"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                        Logger.errorForced(String.format("Request to %s failed: %s - %s", path, statusCode, response), true);
                    }
                });
            }
        });
    }

    private void withLocation(Runnable request) {
        // With location off, the request runs at once, on the caller's thread.
        if (!PrefsStore.getInstance().isLocationEnabled()) {
            request.run();
            return;
        }
        // The request is queued before the provider starts, so a read that ends at once still
        // finds it.
        synchronized (waitingForLocation) {
            waitingForLocation.add(request);
        }
        // One provider and one listener are kept for the tracker. Both outcomes drain the queue,
        // so a failed read still lets the requests go, only without a new location.
        if (locationProvider == null) {
            locationProvider = new LocationProvider(context);
            locationProvider.setListener(new LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    storeLocation(location);
                    runWaitingRequests();
                }

                @Override
                public void onFailure() {
                    runWaitingRequests();
                }
            });
        }
        // start is called only when canRun returns false; either way, the request is already
        // queued.
        if (!locationProvider.canRun()) {
            locationProvider.start();
        }
    }

    private void runWaitingRequests() {
        List<Runnable> requests;
        synchronized (waitingForLocation) {
            // The list is copied and cleared under the lock, then run outside it. A request queued
            // in the meantime waits for the next read rather than being run twice or lost.
            requests = new ArrayList<>(waitingForLocation);
            waitingForLocation.clear();
        }
        for (Runnable request : requests) {
            request.run();
        }
    }

    private void storeLocation(Location location) {
        PrefsStore prefs = PrefsStore.getInstance();
        // Coordinates are narrowed to float, which keeps about seven significant digits; for
        // example, 48.8583701 becomes about 48.85837.
        prefs.setLatitude((float) location.getLatitude());
        prefs.setLongitude((float) location.getLongitude());
        prefs.setHorizontalAccuracy(location.getAccuracy());
        // The fix's own time, as distinct from the storage time set at the end.
        prefs.setLocationTimestamp(location.getTime());
        prefs.setAltitude(location.getAltitude());
        prefs.setBearing(location.getBearing());
        prefs.setLocationProvider(location.getProvider());
        prefs.setSpeed(location.getSpeed());
        // These three accuracies exist only from API 26 (O); on older devices the store keeps
        // whatever it held before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prefs.setBearingAccuracy(location.getBearingAccuracyDegrees());
            prefs.setSpeedAccuracy(location.getSpeedAccuracyMetersPerSecond());
            prefs.setVerticalAccuracy(location.getVerticalAccuracyMeters());
        }
        prefs.setFromMockProvider(location.isFromMockProvider());
        // The wall-clock time of this storage, separate from the fix's time.
        prefs.setLastLocationTimestamp(System.currentTimeMillis());
    }
}
