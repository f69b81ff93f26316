/*
 * Adds a string timestamp to the base parameters and writes it into the Bundle under CI_TIMESTAMP.
 */
package app.connect.push;

import android.os.Bundle;

class TimestampedParams extends BaseParams {
    protected String timestamp;

    public TimestampedParams() {
        // do nothing
    }

    @Override
    public Bundle toBundle() {
        Bundle data = super.toBundle();
        // Written even when the timestamp is null.
        data.putString("CI_TIMESTAMP", timestamp);
        return data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
