/*
 * Static entry points that carry out FCM message and token callbacks: incoming messages go to a
 * new PushNotificationHandler unless sandbox mode is on, and new tokens are passed to
 * ConnectTracker.initPush.
 */
package app.connect.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Proxy to intercept the Push notification behavior
 */
public class ConnectMessagingService extends FirebaseMessagingService {

    /**
     * Actual behavior of FirebaseMessagingService onMessageReceived
     */
    public static void handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        // In sandbox mode the message is only logged and no notification is shown.
        if (Tracker.sandboxMode) {
            Logger.logSandbox("onMessageReceived", true);
            return;
        }

        PushNotificationHandler handler = new PushNotificationHandler(context);
        handler.handleRemoteMessage(remoteMessage);
    }

    /**
     * Actual behavior of FirebaseMessagingService onNewToken
     */
    public static void handleNewToken(String token, Context context) {
        // Any failure in initPush, including from getInstance, is logged rather than thrown to the
        // caller.
        try {
            Logger.debug("ConnectTrackerListener - FCM - onNewToken");
            ConnectTracker.getInstance().initPush(token, context);
        } catch (Exception e) {
            Logger.logError(e.getMessage(), e);
        }

    }
}
