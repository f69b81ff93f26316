package app.connect.push;

/**
 * Event failure that also records whether the SDK will retry.
 */
public class RetryableEvent extends BaseEvent {
    private boolean willRetry;

    public void setWillRetry(boolean willRetry) {
        this.willRetry = willRetry;
    }

    public boolean getWillRetry() {
        return willRetry;
    }
}
