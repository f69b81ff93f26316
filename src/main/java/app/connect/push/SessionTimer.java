/*
 * Keeps a reference time in seconds and moves it forward with the device's monotonic uptime, as
 * one shared instance. setStoredSeconds fixes the base value and the uptime at that moment, and
 * getDate adds the uptime that has passed since.
 */
package app.connect.push;

import android.os.SystemClock;

import java.util.Date;

class SessionTimer {
    private long storedSeconds;
    private long startedAt;

    private static SessionTimer instance;

    private long elapsedSeconds () {
        return SystemClock.elapsedRealtime() / 1000;
    }

    private SessionTimer() {}

    public static SessionTimer getInstance() {
        if (instance == null) {
            instance = new SessionTimer();
        }
        return instance;
    }

    public Date getDate () {
        Date current = null;
        if (hasValue()) {
            // Example: stored 1000 s, set at uptime 50 s, read at uptime 80 s gives 1030 s, which
            // becomes Date(1030000).
            long seconds = storedSeconds + (elapsedSeconds() - startedAt);
            current = new Date(seconds * 1000);
        }
        return current;
    }

    public void setStoredSeconds (long startValue) {
        storedSeconds = startValue;
        startedAt = elapsedSeconds();
    }

    public boolean hasValue () {
        // A stored value of 0 counts as unset, and getDate then returns null.
        return storedSeconds != 0;
    }
}
