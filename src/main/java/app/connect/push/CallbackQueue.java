/*
 * Contract for collecting four kinds of event and session-start outcomes and sending them out on
 * flush().
 */
package app.connect.push;

interface CallbackQueue {
    void flush();
    void addSessionStartSuccess(TrackingEvent event);

    void addSessionStartError(SessionFailureEvent event);

    void addSuccessEvent(BaseEvent event);

    void addErrorEvent(RetryableEvent event);
}
