package app.connect.push;

/**
 * A timestamped event that carries its event id.
 */
public class BaseEvent extends TimestampedParams {
    protected String eventId;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
