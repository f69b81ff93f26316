package com.brarinex.connectedshowcase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.connect.push.DeepLinkCallback;
import app.connect.push.Tracker;

public class IntentUtils {
    /**
     * True when the intent carries the flag as a true boolean extra.
     */
    public static boolean hasFlag(String flag, Intent intent) {
        return intent != null && intent.getBooleanExtra(flag, false);
    }

    /**
     * Hands a VIEW intent's link to the tracker and to the screen's handler.
     */
    public static void handleDeepLink(Activity activity, Intent intent, DeepLinkCallback handler) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri link = intent.getData();
            Tracker.trackDeeplink(link);
            if (handler != null) {
                handler.resolvedLinkCallback(link);
            }
        }
    }
}
