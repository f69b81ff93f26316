package com.brarinex.connectedshowcase.util;

import android.util.Log;

/**
 * The showcase's log, under the SDK's tag.
 */
public class DebugLog {
    private static final String TAG = "[ConnectSdk]";

    /**
     * Important messages are logged as info, the others as debug.
     */
    public static void log(String message, boolean important) {
        if (important) {
            Log.i(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
