/*
 * Builds one ConnectConfig from the showcase's token and the BuildConfig flags, hands it to the
 * tracker and starts the tracker. It then starts the ad SDK with the app id. The flags decide
 * whether requests wait for a location read, whether callbacks reach ShowcaseParamsHandler and
 * whether push settings are given.
 */
package com.brarinex.connectedshowcase;

import android.app.Application;

import com.brarinex.connectadsdk.ConnectAd;
import com.brarinex.connectedshowcase.util.DebugLog;

import app.connect.push.ConnectConfig;
import app.connect.push.NotificationHelper;
import app.connect.push.Tracker;

/**
 * Starts the tracker and the ad SDK with the showcase's set-up and the BuildConfig flags.
 */
public class ShowcaseApplication extends Application {
    /**
     * The showcase's id at the ad server and in the showcase's queries.
     */
    public static final String APP_ID = "50";
    /**
     * The showcase's key at the tracking server.
     */
    public static final String TRACKER_TOKEN = "showcase-token";

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectConfig config = new ConnectConfig();
        config.setContext(this);
        config.setToken(TRACKER_TOKEN);
        // With location on, each tracker request waits for a location read.
        config.setEnabled(BuildConfig.use_location_services);
        if (BuildConfig.use_callbacks) {
            config.setTracker(new ShowcaseParamsHandler());
        }
        if (BuildConfig.use_push_notification_services) {
            // The channel name is the app's name; the tracker's getChannelName returns it for the
            // notification channel.
            NotificationHelper notifications = new NotificationHelper(this);
            notifications.setIconResId(R.drawable.ic_notification);
            notifications.setChannelName(getString(R.string.app_name));
            config.setPushNotification(notifications);
        }
        Tracker.setConfig(config);
        Tracker.start();

        ConnectAd.setConnectAppid(APP_ID);
        // The ad SDK starts on its own, and its outcome is only logged.
        ConnectAd.connectAdInit(this, new ConnectAd.ConnectAdInitListener() {
            @Override
            public void onInitializationFinished() {
                DebugLog.log("Ad SDK initialized.", true);
            }

            @Override
            public void onInitializationFailed(String error) {
                DebugLog.logError("Ad SDK failed to initialize: " + error);
            }
        });
    }
}
