/*
 * Session failure tracking event that also records whether the SDK reported it would retry.
 */
package app.connect.push;

public class SessionFailureEvent extends TrackingEvent {
    private boolean willRetry;

    public void setWillRetry(boolean willRetry) {
        this.willRetry = willRetry;
    }

    public boolean getWillRetry() {
        return willRetry;
    }
}
