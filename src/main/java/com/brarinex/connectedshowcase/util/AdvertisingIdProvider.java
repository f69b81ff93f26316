/*
 * Opens the tracker's private preferences file, named from a fixed prefix and the package name,
 * and returns the stored ids; each getter gives null when its id is missing.
 */
package com.brarinex.connectedshowcase.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the ids that the tracker keeps in its preferences file.
 */
public class AdvertisingIdProvider {
    private static SharedPreferences getTrackerPrefs(Context context) {
        return context.getSharedPreferences("BrariNexPrefsFile_" + context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getTrackingId(Context context) {
        return getTrackerPrefs(context).getString("tracking_id", null);
    }

    public static String getAdvertisingId(Context context) {
        return getTrackerPrefs(context).getString("advertising_id", null);
    }
}
