package app.connect.push;

/**
 * A timestamped result of the external SDK, such as a tracked session.
 */
public class TrackingEvent extends TimestampedParams {
}
