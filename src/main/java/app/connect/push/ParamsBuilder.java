/*
 * Fills the parameter objects for sessions, session failures, installs and named events from
 * shared stores and the SDK adapter's attribution. populateParams sets the fields common to all of
 * them, populateEvent adds a timestamp, and populateNamedEvent adds an event id as well. Failure
 * variants then set whether the request will be retried.
 */
package app.connect.push;

import com.adjust.sdk.AdjustAttribution;

class ParamsBuilder {
    private SdkAdapter source;

    public ParamsBuilder (SdkAdapter sdkAdapter) {
        this.source = sdkAdapter;
    }

    /**
     * Example: "Level Up!" has spaces turned into underscores and everything except letters,
     * digits and underscores removed, giving "Level_Up" and then "CI_EVENT_Level_Up". The result
     * is capped at 40 characters, so the 9-character prefix leaves room for 31 characters of name.
     * Null or empty input returns null.
     */
    static String formatEventName (String input) {
        String formattedName = null;

        if (!StringUtils.isEmpty(input)) {
            String preName = input.replace(' ', '_').replaceAll("[^0-9a-zA-Z_]+", "");

            formattedName = String.format("CI_EVENT_%s", preName);

            if (formattedName.length() >= 40) {
                formattedName = formattedName.substring(0, 40);
            }
        }
        return formattedName;
    }

    TrackingEvent createSessionSuccess(String timestamp) {

        TrackingEvent trackingEvent = new TrackingEvent();
        populateEvent(trackingEvent, timestamp);

        return trackingEvent;
    }

    SessionFailureEvent createSessionFailure (boolean willRetry, String timestamp) {
        SessionFailureEvent sessionFailureEvent = new SessionFailureEvent();
        populateEvent(sessionFailureEvent, timestamp);
        sessionFailureEvent.setWillRetry(willRetry);
        return sessionFailureEvent;
    }

    ImpressionInfo buildAttribution() {
        // Stays null when the adapter has no attribution, and BaseParams.toBundle then adds no
        // attribution entries.
        ImpressionInfo connectAttribution = null;
        AdjustAttribution adjustAttribution = source.getAttribution();

        if (adjustAttribution != null) {
            connectAttribution = new ImpressionInfo();
            connectAttribution.setCampaign(adjustAttribution.campaign);
            connectAttribution.setLineItem(adjustAttribution.adgroup);
            connectAttribution.setNetwork(adjustAttribution.network);
            connectAttribution.setCreative(adjustAttribution.creative);
            // The stored impression id is converted to text with String.valueOf.
            connectAttribution.setImpressionId(String.valueOf(PrefsStore.getInstance().getImpressionId()));
        }
        return connectAttribution;
    }

    BaseEvent createEventSuccess (String eventName, String timestamp, boolean formatted) {
        BaseEvent baseEvent = new BaseEvent();
        populateNamedEvent(baseEvent, eventName, timestamp, formatted);
        return baseEvent;
    }

    RetryableEvent createEventFailure (String eventName, String timestamp, boolean willRetry, boolean formatted) {
        RetryableEvent retryableEvent = new RetryableEvent();
        populateNamedEvent(retryableEvent, eventName, timestamp, formatted);
        retryableEvent.setWillRetry(willRetry);
        return retryableEvent;
    }

    void populateEvent(TimestampedParams builder, String timestamp) {
        populateParams(builder);
        builder.setTimestamp(timestamp);
    }

    /**
     * Reads the tracking id, advertising id and SDK version from their singletons on every call,
     * and builds a fresh attribution each time.
     */
    void populateParams (BaseParams builder) {
        builder.setTrackingId(PrefsStore.getInstance().getTrackingId());
        builder.setAdvertisingId(PrefsStore.getInstance().getAdvertisingId());
        builder.setAttribution(buildAttribution());
        builder.setSdkVersion(SdkConfig.getInstance().sdkVersion);
    }
    void populateNamedEvent (BaseEvent builder, String eventName, String timestamp, boolean formatted) {
        populateEvent(builder, timestamp);

        // Only formatted names pass through formatEventName; otherwise the caller's name is used
        // unchanged, including null.
        if (formatted) {
            builder.setEventId(ParamsBuilder.formatEventName(eventName));
        } else {
            builder.setEventId(eventName);
        }
    }

    /**
     * Install parameters get only the common fields, with no timestamp or event id.
     */
    SessionParams createInstallEvent() {
        SessionParams params = new SessionParams();
        populateParams(params);
        return params;
    }
}
