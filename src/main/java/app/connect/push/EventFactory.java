package app.connect.push;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class EventFactory {
    /**
     * The current time in the form the external SDK stamps its results with, e.g.
     * "2026-12-16T20:00:00.000Z+0000".
     */
    static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z", Locale.US).format(new Date());
    }
}
