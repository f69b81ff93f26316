/*
 * Holds pending outcomes in memory. On flush it turns each one into a params object through
 * ParamsBuilder, passes it to ParamsHandler, then empties all four lists. Outputs go in a fixed
 * order: event successes, event failures, session-start successes, session-start failures, each
 * list in insertion order. Nothing is persisted, so items not yet flushed exist only in this
 * instance.
 */
package app.connect.push;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps events in four lists until flush(). Each add only appends, so duplicates are kept. Adds
 * wait while a flush runs, so none is lost or breaks its iteration.
 */
class InMemoryCallbackQueue implements CallbackQueue {
    private List<BaseEvent> successEvents;
    private List<RetryableEvent> errorEvents;
    private List<TrackingEvent> sessionStartSuccesses;
    private List<SessionFailureEvent> sessionStartErrors;
    private ParamsHandler handler;
    private ParamsBuilder requestFactory;

    public InMemoryCallbackQueue(ParamsHandler paramsHandler, ParamsBuilder requestFactory) {
        // These are synchronized wrappers. clear() is public and not synchronized on this object,
        // so when it is called directly, only the wrappers' own locking applies.
        this.successEvents = Collections.synchronizedList(new ArrayList());
        this.errorEvents = Collections.synchronizedList(new ArrayList());
        this.sessionStartSuccesses = Collections.synchronizedList(new ArrayList());
        this.sessionStartErrors = Collections.synchronizedList(new ArrayList());
        this.handler = paramsHandler;
        this.requestFactory = requestFactory;
    }

    @Override
    public synchronized void flush() {
        for (BaseEvent event : this.successEvents) {
            this.handler.addParams(this.requestFactory.createEventSuccess(event.getEventId(), event.getTimestamp(), false));
        }

        for (RetryableEvent event : this.errorEvents) {
            this.handler.addParams(this.requestFactory.createEventFailure(event.getEventId(), event.getTimestamp(), event.getWillRetry(), false));
        }

        for (TrackingEvent event : this.sessionStartSuccesses) {
            this.handler.addParams(this.requestFactory.createSessionSuccess(event.getTimestamp()));
        }

        for (SessionFailureEvent event : this.sessionStartErrors) {
            this.handler.addParams(this.requestFactory.createSessionFailure(event.getWillRetry(), event.getTimestamp()));
        }

        this.clear();
    }

    @Override
    public synchronized void addSessionStartSuccess(TrackingEvent result) {
        this.log("addSessionStartSuccess: " + result.getTimestamp());
        this.sessionStartSuccesses.add(result);
    }

    @Override
    public synchronized void addSessionStartError(SessionFailureEvent result) {
        this.log("addSessionStartError: " + result.getTimestamp());
        this.sessionStartErrors.add(result);
    }

    @Override
    public synchronized void addSuccessEvent(BaseEvent result) {
        this.log("addSuccessEvent: " + result.getEventId());
        this.successEvents.add(result);
    }

    @Override
    public synchronized void addErrorEvent(RetryableEvent result) {
        this.log("addErrorEvent: " + result.getEventId());
        this.errorEvents.add(result);
    }

    void log(String message) {
        Logger.debug("InMemoryCallbackQueue - " + message);
    }

    /**
     * Empties the four lists without sending anything.
     */
    public void clear() {
        this.successEvents.clear();
        this.errorEvents.clear();
        this.sessionStartSuccesses.clear();
        this.sessionStartErrors.clear();
    }
}
