/*
 * Connects the library's event tracking to the Adjust SDK and feeds the SDK's result callbacks
 * back into the library's own trackers. initialize configures the SDK once from values in
 * PrefsStore, attaches session parameters and result listeners, starts the SDK and forwards
 * activity pause and resume to it. checkEventMapping calls initialize and then turns an event name
 * into an SDK event through the event mapping. Each SDK result is turned into a tracking event by
 * the params builder and routed by attribution: while the facade reports none, the event goes to
 * the SDK tracker, and after that it goes straight to the main tracker.
 */
package app.connect.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

class AdjustTracker extends AdjustHelper {

    /**
     * Set only at the very end of a successful initialize, so an exception part way through leaves
     * it false and the next call runs the whole setup again.
     */
    private boolean initialized;
    /**
     * Remembers a failed class lookup, so the reflection check and its error log happen at most
     * once per instance.
     */
    private boolean sdkMissing = false;

    public AdjustTracker(Context context) {
        super(context);
    }

    // Events go through the SDK tracker while no attribution is available yet.
    private void sendEvent(RetryableEvent event) {
        if (hasNoAttribution()) {
            getSdkTracker().addErrorEvent(event);
        } else {
            // Once attribution exists, the event is dropped without any message when there is no
            // main tracker.
            if (getTracker() != null) {
                getTracker().addParams(event);
            }
        }
    }

    /**
     * Used when the SDK is not initialized, the mapping is null or the event has no non-empty key;
     * the event is reported as a failure that will not retry.
     */
    private void trackUnmappedEvent(String event) {
        Logger.errorForced("Event mapping not found for: " + event, true);
        RetryableEvent unmappedEvent = getParamsBuilder().createEventFailure(event, EventFactory.getTimestamp(), false, true);
        sendEvent(unmappedEvent);
    }

    private void addImpressionId() {
        long impressionId = PrefsStore.getInstance().getImpressionId();
        // A stored id of zero or below is passed as null rather than as a number; for example 0
        // gives null and 42 gives "42".
        setSessionParameter("old_impression_id", impressionId > 0 ? String.valueOf(impressionId) : null);
    }

    /**
     * Detects the optional SDK dependency by loading one of its classes by name; the
     * ClassNotFoundException from a missing class is caught and yields false.
     */
    private boolean isSdkPresent() {
        boolean result = false;
        try {
            Class.forName("com.adjust.sdk.AdjustConfig");
            result = true;
        } catch (Exception ignore) { }
        return result;
    }

    private void registerLifecycleCallbacks() {
        // Callbacks can only be registered on an Application, so with any other context pause and
        // resume are never forwarded automatically.
        if (getContext() instanceof Application) {
            ((Application) getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Logger.debug("Acitivity Lifecycle - onActivityCreated - " + activity.getClass().getName());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Logger.debug("Acitivity Lifecycle - onActivityDestroyed - " + activity.getClass().getName());
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Only pause and resume reach the SDK; the other callbacks just log.
                    getAdjustFacade().onPause();
                    Logger.debug("Acitivity Lifecycle - onActivityPaused - " + activity.getClass().getName());
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    getAdjustFacade().onResume();
                    Logger.debug("Acitivity Lifecycle - onActivityResumed - " + activity.getClass().getName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Logger.debug("Acitivity Lifecycle - onActivitySaveInstanceState - " + activity.getClass().getName());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Logger.debug("Acitivity Lifecycle - onActivityStarted - " + activity.getClass().getName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Logger.debug("Acitivity Lifecycle - onActivityStopped - " + activity.getClass().getName());
                }
            });
        }
    }

    private void setUpSdkListeners() {
        // Without a main tracker no listener is attached, so SDK results are not reported
        // anywhere.
        if (getTracker() != null) {
            getAdjustFacade().getGoogleAdId(getContext(), new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    PrefsStore.getInstance().setAdvertisingId(googleAdId);
                    logMessage("Got advertising id: " + googleAdId);
                }
            });

            // The attribution listener is only set while the install is not yet recorded, because
            // its only job is to produce the install event.
            if (!isInstallRecorded()) {
                getAdjustApi().setAttributionListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        logMessage("onAttributionChanged: " + attribution.toString());
                        // Only an attribution change that finds the install still missing in
                        // PrefsStore records it, flushes the SDK tracker and then adds the install
                        // event to the main tracker, in that order.
                        if (PrefsStore.getInstance().isInstalledAdjustMissing()) {
                            PrefsStore.getInstance().recordInstalledAdjust();
                            getSdkTracker().flush();
                            getTracker().addParams(getParamsBuilder().createInstallEvent());
                        }
                    }
                });
            }

            getAdjustApi().setSessionSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess) {
                    logMessage("onFinishedSessionTrackingSucceeded: " + sessionSuccess.toString());
                    TrackingEvent event = getParamsBuilder().createSessionSuccess(sessionSuccess.timestamp);
                    // Same routing rule as sendEvent, but session successes go to their own slot
                    // in the SDK tracker.
                    if (hasNoAttribution()) {
                        getSdkTracker().addSessionStartSuccess(event);
                    } else {
                        getTracker().addParams(event);
                    }
                }
            });

            getAdjustApi().setSessionFailedListener(new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailure) {
                    logMessage("onFinishedSessionTrackingFailed: " + sessionFailure.toString());

                    // Only a final failure whose message contains "Ignoring too frequent session"
                    // is dropped; a failure that will retry, or one with an empty message, is
                    // still reported.
                    boolean ignore = !sessionFailure.willRetry &&
                            !StringUtils.isEmpty(sessionFailure.message) &&
                            sessionFailure.message.contains("Ignoring too frequent session");

                    if (!ignore) {
                        SessionFailureEvent event = getParamsBuilder().createSessionFailure(sessionFailure.willRetry, sessionFailure.timestamp);
                        if (hasNoAttribution()) {
                            getSdkTracker().addSessionStartError(event);
                        } else {
                            getTracker().addParams(event);
                        }
                    }
                }
            });

            getAdjustApi().setEventSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess) {
                    logMessage("onFinishedEventTrackingSucceeded: " + eventSuccess.toString());
                    String event = EventTokenMapper.findEventName(getEventMapping(), eventSuccess.eventToken);
                    // A success whose token maps to no event name is not reported at all, while
                    // failures are always reported, with a null name when unmapped.
                    if (!StringUtils.isEmpty(event)) {
                        BaseEvent baseEvent = getParamsBuilder().createEventSuccess(event, eventSuccess.timestamp, true);
                        if (hasNoAttribution()) {
                            getSdkTracker().addSuccessEvent(baseEvent);
                        } else {
                            getTracker().addParams(baseEvent);
                        }
                    }
                }
            });

            getAdjustApi().setEventFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure) {
                    logMessage("setOnEventTrackingFailedListeners: " + eventFailure.toString());
                    String event = null;
                    // With a null or empty mapping the lookup is skipped and the failure is sent
                    // with a null event name.
                    if (getEventMapping() != null && getEventMapping().size() > 0) {
                         event = EventTokenMapper.findEventName(getEventMapping(), eventFailure.eventToken);
                    }
                    RetryableEvent baseEvent = getParamsBuilder().createEventFailure(event, eventFailure.timestamp, eventFailure.willRetry, true);
                    sendEvent(baseEvent);
                }
            });
        }
    }

    /**
     * Attribution is read from the SDK on each call, so routing switches to the main tracker as
     * soon as the SDK has one.
     */
    private boolean hasNoAttribution() {
        return getAdjustFacade().getAttribution() == null;
    }

    private boolean isInstallRecorded() {
        return !PrefsStore.getInstance().isInstallMissing();
    }

    /**
     * Returns true only when the event was handed to the SDK. If the SDK is not initialized, the
     * mapping is null or the event has no non-empty key, the event is reported as unmapped and
     * false is returned; an exception is logged and also gives false.
     */
    @Override
    public boolean checkEventMapping(String event, String revenue) {
        boolean tracked = false;
        try {
            // After the first success the initialized guard makes this call do no setup, and
            // before that it lets tracking begin once a token has been stored.
            initialize();
            if (getEventMapping() != null && initialized) {
                String key = getEventMapping().get(event);
                Logger.debug("External Key: " + key + " - Event Name: " + event);
                if (!StringUtils.isEmpty(key)) {
                    Logger.debug(String.format("Will track event in External SDK: %s - %s - %s", event, key, revenue));
                    AdjustEvent adjustEvent = new AdjustEvent(key);
                    if (!StringUtils.isEmpty(revenue)) {
                        // The revenue string is sent unchanged as the "value" callback parameter;
                        // a null or empty revenue adds no parameter.
                        adjustEvent.addCallbackParameter("value", revenue);
                    }

                    getAdjustFacade().trackEvent(adjustEvent);
                    tracked = true;
                    Logger.debugForced(String.format("Event tracked in External SDK: %s", event), true);
                    return tracked;
                }
            }
            trackUnmappedEvent(event);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.logError("Error tracking event in External SDK: " + e.getMessage(), e);
            } else {
                Logger.errorForced("Error tracking event in External SDK: " + e.getMessage(), true);
            }
        }
        return tracked;
    }

    /**
     * Does nothing unless setup has not yet succeeded, an Adjust token is stored and the SDK was
     * not found missing earlier; any exception is logged and leaves the instance uninitialized.
     */
    @Override
    public void initialize() {
        try {
            Logger.debug(String.format("Init external SDK: %s - %s", initialized, PrefsStore.getInstance().getAdjustToken()));
            if (!initialized && !StringUtils.isEmpty(PrefsStore.getInstance().getAdjustToken()) && !sdkMissing) {
                if (!isSdkPresent()) {
                    sdkMissing = true;
                    Logger.errorForced("External SDK dependency not added. Please follow the documentation to add the dependency.", true);
                } else {
                    // isSandbox decides which SDK environment the token is configured for.
                    String environment = isSandbox() ? "sandbox" : "production";
                    getAdjustApi().configure(getContext(), PrefsStore.getInstance().getAdjustToken(), environment);
                    // Verbose SDK logging is switched on only while the library logger is in debug
                    // mode.
                    if (Logger.isDebug()) {
                        getAdjustApi().setLogLevel(LogLevel.VERBOSE);
                    }

                    addImpressionId();

                    String trackingId = PrefsStore.getInstance().getTrackingId();
                    String adjustToken = PrefsStore.getInstance().getAdjustToken();
                    String sdkVersion = PrefsStore.getInstance().getSdkVersion();

                    Logger.debug("Tracking Id fetched for callback parameter: " + trackingId);
                    Logger.debug("Adjust Token fetched for callback parameter: " + adjustToken);
                    Logger.debug("Sdk Version fetched for callback parameter: " + sdkVersion);

                    setSessionParameter("tracking_id", trackingId);
                    setSessionParameter("adjust_token", adjustToken);
                    setSessionParameter("ci_sdk_version", sdkVersion);
                    setSessionParameter("registrantion_token", PrefsStore.getInstance().getRegistrationToken());
                    setSessionParameter("referrer", PrefsStore.getInstance().getReferrer());

                    // Listeners are set on the SDK API object before onCreate, which hands that
                    // object's config to the SDK.
                    setUpSdkListeners();

                    getAdjustFacade().onCreate(getAdjustApi());

                    // Registered only after the SDK has started, so forwarded pause and resume
                    // calls always reach a running SDK.
                    registerLifecycleCallbacks();

                    // Registering callbacks does not replay past events, so an activity that is
                    // already resumed would not report itself; this call resumes the SDK without
                    // waiting for the next activity resume.
                    getAdjustFacade().onResume();

                    initialized = true;
                    Logger.debugForced("External SDK initialized. Is sandbox: " + isSandbox(), true);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.logError("Error initializing external SDK: " + e.getMessage(), e);
            } else {
                Logger.errorForced("Error initializing external SDK: " + e.getMessage(), true);
            }
        }
    }
}
