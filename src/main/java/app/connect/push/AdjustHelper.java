/*
 * Base for wiring a third-party attribution SDK: session parameters, push tokens, deep links and
 * link resolution go through an SdkAdapter, while AdjustSdkApi holds the SDK configuration that
 * subclasses build in initialize(). handleSetupResponse reads a JSON setup payload into the stored
 * SDK token, a sandbox flag and an event-name-to-key map, which subclasses use through
 * checkEventMapping. A callback queue is created lazily from the tracker given to setTracker and
 * the params builder made in the constructor, so the order of these calls matters.
 */
package app.connect.push;

import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.AdjustLinkResolution;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract Base 3rd Party
 */
abstract class AdjustHelper {

    /**
     * Event name to SDK key, filled by handleSetupResponse; null until a setup response with a
     * non-empty event_mapping array arrives.
     */
    private Map<String, String> eventMapping;
    private Context context;
    private SdkAdapter adjust;
    private AdjustSdkApi adjustApi;
    private ParamsHandler tracker;
    private CallbackQueue sdkTracker;
    private boolean sandbox;
    private ParamsBuilder paramsBuilder;

    public AdjustHelper(Context context) {
        this(context, new AdjustSdkAdapter(), new AdjustSdkImpl());
    }

    public AdjustHelper(Context context, SdkAdapter adjust, AdjustSdkApi adjustApi) {
        this.context = context;
        this.adjust = adjust;
        this.adjustApi = adjustApi;
        // Relies on adjust being assigned above, because getAdjustFacade returns that field.
        this.paramsBuilder = new ParamsBuilder(getAdjustFacade());
    }

    public AdjustSdkApi getAdjustApi() {
        return adjustApi;
    }

    /**
     * Open the deep link callback URL
     *
     * @param callbackUri
     */
    public void handleDeepLink(Uri callbackUri) {
        adjust.appWillOpenUrl(callbackUri, context);
    }


    /**
     * Set the Adjust Tracker
     *
     * @param tracker
     */
    protected void setTracker(ParamsHandler tracker) {
        this.tracker = tracker;
    }

    /**
     * Simple Logger
     *
     * @param message
     */
    protected void logMessage(String message) {
        Logger.debug("AdjustHelper - " + message);
    }

    /**
     * Set session parameter in Adjust session
     *
     * @param key
     * @param value
     */
    protected void setSessionParameter(String key, String value) {
        // Removing first makes a new value replace the old one; a null or empty value leaves the
        // key cleared.
        adjust.removeSessionCallbackParameter(key);

        if (!StringUtils.isEmpty(value)) {
            adjust.addSessionCallbackParameter(key, value);
        }
    }

    /**
     * Resolve a link that is an Adjust link
     *
     * @param linkAdjustToResolve
     * @param queries
     * @param callback
     */
    public void resolveLink(String linkAdjustToResolve, String[] queries, final DeepLinkCallback callback) {

        adjust.resolveLink(linkAdjustToResolve, queries, new AdjustLinkResolution.AdjustLinkResolutionCallback() {
            @Override
            public void resolvedLinkCallback(Uri resolvedLink) {
                callback.resolvedLinkCallback(resolvedLink);
            }
        });
    }


    /**
     * Handles the setup json response to configure the 3rd party SDK
     *
     * @param response
     */
    public void handleSetupResponse(JSONObject response) {
        try {
            Logger.debug("Loggin CI Setup Response: " + response.toString(2));
            // The token is stored before it is checked, so an empty adj_token still overwrites the
            // stored one; a missing data object or adj_token throws and is logged in the catch
            // below.
            PrefsStore.getInstance().setAdjustToken(response.getJSONObject("data").getString("adj_token"));
            if (!StringUtils.isEmpty(PrefsStore.getInstance().getAdjustToken())) {
                // is_sandbox defaults to false when absent; it is only read when a token exists,
                // otherwise the previous flag stays.
                sandbox = response.getJSONObject("data").has("is_sandbox") ? response.getJSONObject("data").getBoolean("is_sandbox") : false;

                if (response.getJSONObject("data").has("event_mapping") && !response.getJSONObject("data").isNull("event_mapping") && response.getJSONObject("data").getJSONArray("event_mapping").length() > 0) {
                    JSONArray eventMappingJson = response.getJSONObject("data").getJSONArray("event_mapping");
                    // The map is assigned before the loop, so an entry lacking name or key leaves
                    // a partial map; a repeated name keeps the last key, e.g. two entries named
                    // open with keys a and b map open to b.
                    eventMapping = new HashMap<>();
                    for (int i = 0; i < eventMappingJson.length(); i++) {
                        JSONObject event = eventMappingJson.getJSONObject(i);
                        eventMapping.put(event.getString("name"), event.getString("key"));
                    }
                    Logger.debugForced("External SDK event mapping: " + eventMapping.toString(), true);
                } else {
                    Logger.errorForced("No event mapping setup to this application.", true);
                }

            } else {
                Logger.errorForced("External SDK key not found.", true);
            }
        } catch (Exception ex) {
            Logger.logError("Error creating external SDK mapping: " + ex.getMessage(), ex);
        }
    }

    protected Map<String, String> getEventMapping() {
        return eventMapping;
    }

    /**
     * @param regId
     */
    public void setRegistrationToken(String regId) {
        // The token is sent both as a session callback parameter and as the SDK push token.
        adjust.addSessionCallbackParameter("registration_token", regId);
        adjust.setPushToken(regId, context);
    }

    abstract boolean checkEventMapping(String event, String eventKey);

    /**
     * @return Adjust instance
     */
    public SdkAdapter getAdjustFacade() {
        return adjust;
    }

    /**
     * Sets Location ID
     *
     * @param locationId
     */
    public void setLocationId(String locationId) {
        Logger.debug("Will set location id: " + locationId);
        adjust.removeSessionCallbackParameter("location_id");

        if (!StringUtils.isEmpty(locationId)) {
            adjust.addSessionCallbackParameter("location_id", locationId);
        }
    }

    /**
     * Initialize the 3rd party SDK
     */
    abstract void initialize();

    protected Context getContext() {
        return context;
    }

    protected CallbackQueue getSdkTracker() {
        // Built once on the first call with the tracker current at that moment, so setTracker must
        // come first or the queue is built with null.
        if (sdkTracker == null) {
            sdkTracker = new InMemoryCallbackQueue(tracker, getParamsBuilder());
        }
        return sdkTracker;
    }

    protected ParamsHandler getTracker() {
        return tracker;
    }

    public ParamsBuilder getParamsBuilder() {
        return paramsBuilder;
    }

    protected boolean isSandbox() {
        return sandbox;
    }

}
