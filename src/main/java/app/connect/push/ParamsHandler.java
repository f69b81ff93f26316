/*
 * Receives each kind of built parameter object through one overload per type.
 */
package app.connect.push;

public interface ParamsHandler {
    void addParams(BaseEvent params);
    void addParams(RetryableEvent params);
    void addParams(SessionParams params);
    void addParams(TrackingEvent params);
    void addParams(SessionFailureEvent params);
}
