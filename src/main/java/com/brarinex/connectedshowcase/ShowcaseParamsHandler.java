/*
 * Implements each ParamsHandler overload by logging the event's bundle at info level; for the two
 * failure kinds it also logs the retry flag. Java picks the overload from the argument's declared
 * type, so a RetryableEvent passed as a BaseEvent goes to the first method.
 */
package com.brarinex.connectedshowcase;

import com.brarinex.connectedshowcase.util.DebugLog;

import app.connect.push.BaseEvent;
import app.connect.push.ParamsHandler;
import app.connect.push.RetryableEvent;
import app.connect.push.SessionFailureEvent;
import app.connect.push.SessionParams;
import app.connect.push.TrackingEvent;

/**
 * The showcase's own handler of the tracker's callbacks: it logs what it receives.
 */
public class ShowcaseParamsHandler implements ParamsHandler {
    @Override
    public void addParams(BaseEvent params) {
        DebugLog.log("Event tracked: " + params.toBundle(), true);
    }

    @Override
    public void addParams(RetryableEvent params) {
        DebugLog.log("Event failed: " + params.toBundle() + ", will retry: " + params.getWillRetry(), true);
    }

    /**
     * Install data also arrives here, and it is only logged.
     */
    @Override
    public void addParams(SessionParams params) {
        DebugLog.log("Install: " + params.toBundle(), true);
    }

    @Override
    public void addParams(TrackingEvent params) {
        DebugLog.log("Session tracked: " + params.toBundle(), true);
    }

    @Override
    public void addParams(SessionFailureEvent params) {
        DebugLog.log("Session failed: " + params.toBundle() + ", will retry: " + params.getWillRetry(), true);
    }
}
