/*
 * Public static entry point that forwards each call to the ConnectTracker singleton. setConfig
 * sets a sandbox flag; while it is true, initialization, notification settings, push token, push
 * init and event tracking calls only log and return. Deep links, parameterized events, start,
 * resume, pause and stop forward whatever the flag.
 */
package app.connect.push;

import android.content.Context;
import android.net.Uri;

public class Tracker {

    /**
     * Static, so it applies to every later call until another setConfig changes it.
     */
    protected static boolean sandboxMode = false;

    public static NotificationHelper getNotifications() {
        return ConnectTracker.getInstance().getNotificationSettings();
    }

    @Deprecated
    public static void initialize(Context context) {
        if (sandboxMode) {
            return;
        }
        ConnectTracker.getInstance().init(context);
    }

    public static void trackDeeplink(Uri deeplink) {
        ConnectTracker.getInstance().handleDeepLink(deeplink);
    }

    public static void setConfig(ConnectConfig config) {
        // In sandbox mode applyConfig is never reached, so ConnectTracker does not receive the
        // configuration.
        sandboxMode = config.isSandbox();
        if (sandboxMode) {
            Logger.logSandbox("init sandbox mode", true);
            return;
        }
        ConnectTracker.getInstance().applyConfig(config);
    }

    @Deprecated
    public static void setNotifications (NotificationHelper notificationSettings) {
        if (sandboxMode) {
            Logger.log("Set notifications: [" + notificationSettings.toString() + "]");
            return;
        }
        ConnectTracker.getInstance().setNotificationSettings(notificationSettings);
    }

    protected static void setPushToken(String pushToken) {
        if (sandboxMode) {
            Logger.logSandbox("FCM Register token: [" + pushToken + "]", true);
            return;
        }
        ConnectTracker.getInstance().registerFcmToken(pushToken);
    }

    public static void trackEvent(String eventName, String eventValue) {
        if (sandboxMode) {
            Logger.logSandbox(String.format("Track event: [%s], [%s]", eventName, eventValue), true);
            return;
        }
        ConnectTracker.getInstance().trackEvent(eventName, eventValue);
    }

    public static void trackEventWithParams(String eventName, String[] urls) {
        // No sandbox check: this forwards even in sandbox mode.
        ConnectTracker.getInstance().resolveLinks(eventName, urls);
    }

    public static void start() {
        // Maps to the tracker's stopWaiting.
        ConnectTracker.getInstance().stopWaiting();
    }

    @Deprecated
    public static void initPush(String sender) {
        if (sandboxMode) {
            Logger.logSandbox("Init push notifications sender ID: [" + sender + "]", true);
            return;
        }
        // The sender id is only logged; it is not passed to initPushNotifications.
        ConnectTracker.getInstance().initPushNotifications();
    }

    public static void resume() {
        ConnectTracker.getInstance().resume();
    }

    public static void trackEventLabel(String stringifiedJSON) {
        if (sandboxMode) {
            Logger.logSandbox("Track event: [" + stringifiedJSON + "]", true);
            return;
        }
        ConnectTracker.getInstance().trackSimpleEvent(stringifiedJSON);
    }

    public static void pause() {
        // Pausing releases location use rather than calling the tracker's pause.
        ConnectTracker.getInstance().releaseLocation();
    }

    public static void stop() {
        // The tracker's pause is reached through stop.
        ConnectTracker.getInstance().pause();
    }
}
