/*
 * Turns FCM data messages into system notifications. handleRemoteMessage accepts only messages
 * flagged is_ci_notification and pulls out the deep link, text and ids, then processMessage skips
 * message ids already in the NotificationStore. A message with a deep link gets a notification
 * that opens an ACTION_VIEW intent on it; otherwise the notification opens the activity class
 * saved in preferences, falling back to the app's launcher activity. Both paths read the icon from
 * preferences when Tracker has no NotificationHelper, and post only when the icon resource is
 * valid.
 */
package app.connect.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

/**
 * Push notification handler
 */
class PushNotificationHandler {

    /**
     * Shared across instances and incremented per posted plain notification, so within one process
     * successive ones get ids 0, 1, 2 and do not replace each other.
     */
    private static int notificationCounter = 0;
    private Context context;
    NotificationStore notificationStore;

    PushNotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Notification Activity class setup by user
     */
    String getNotificationActivityClass() {
        String sharedPreferencesFile = "BrariNexPrefsFile_" + context.getPackageName();
        SharedPreferences sharedPref = context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
        // Returns null when no class was saved; showNotification then falls back to the launcher
        // activity.
        String notificationActivityClass = sharedPref.getString("notificationActivityClass", null);

        return notificationActivityClass;
    }

    /**
     * Handle remote message received
     */
    void handleRemoteMessage(RemoteMessage remoteMessage) {
        try {
            Logger.debugForced("Push notification received.", true);
            Map<String, String> data = remoteMessage.getData();

            // A missing or empty flag counts as false; otherwise Boolean.parseBoolean accepts only
            // "true", ignoring case, so "1" or "yes" are rejected.
            boolean isConnectNotification = data.get("is_ci_notification") != null && !data.get("is_ci_notification").equals("") ? Boolean.parseBoolean(data.get("is_ci_notification")) : false;
            if (isConnectNotification) {

                String deepLink = data.get("deep_link");
                String body = data.get("message");
                String messageId = data.get("message_id");
                // The FCM message id is only logged; duplicate detection uses the message_id data
                // field.
                String id = remoteMessage.getMessageId();
                long sentTime = remoteMessage.getSentTime();

                processMessage(deepLink, body, messageId, id, sentTime);

            } else {
                Logger.errorForced("Notification will not be handled by the SDK.", true);
            }
        } catch (Exception ex) {
            Logger.errorForced("Not possible to show push notification.", true);
            Logger.logError("Exception.", ex);
        }
    }

    /**
     * Generate push notification
     */
    void showNotification(String messageId, String messageBody, String titleBody) {
        Logger.info("this.getClass().getPackageName(): " + context.getPackageName());
        // Intent to launch app
        Intent intent = null;
        Class<?> c = null;
        PendingIntent pendingIntent = null;
        String notificationActivityClass = null;
        try {
            notificationActivityClass = getNotificationActivityClass();
            // Class.forName on a null name throws, so a missing preference takes the fallback in
            // finally.
            c = Class.forName(notificationActivityClass);
        } catch (Exception ex) {
            Logger.logError("Error onMessageReceived.", ex);
        } finally {
            // Runs when the saved class is absent or cannot be loaded; if both lookups fail, c
            // stays null and the notification is posted without a content intent.
            if (c == null) {
                try {
                    notificationActivityClass = getLaunchActivityClass();
                    c = Class.forName(notificationActivityClass);
                } catch (Exception ex) {
                    Logger.logError("Error onMessageReceived.", ex);
                }
            }
        }

        if (c != null) {
            intent = new Intent();
            // The intent is addressed by the class name; c only confirms that the class can be
            // loaded.
            intent.setClassName(context, notificationActivityClass);
            intent.putExtra("message_id", messageId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Extras are ignored when intents are matched, so the request code comes from the
            // message id: each message keeps its own PendingIntent and message_id.
            pendingIntent = PendingIntent.getActivity(context,
                    Objects.hashCode(messageId) /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Logger.info("onMessageRecieved() message_id: " + messageId);

        // Without a configured helper, a fresh one takes its icon from preferences, which reads as
        // 0 when unset.
        NotificationHelper notificationHelper = Tracker.getNotifications();
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(context);
            notificationHelper.setIconResId(getSmallIconResId());
            Logger.info("ConnectPushNotification is not defined. Creating new instance.");
        }

        Notification.Builder builder = notificationHelper.build();
        builder.setContentTitle(titleBody)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Check if iconResId is valid
        if (IconUtils.isValidIconResource(context, notificationHelper.getIconResId())) {
            // Nothing is posted if the icon resource is invalid, and the counter only advances
            // when a notification is posted.
            notificationManager.notify(notificationCounter++ /* ID of notification */, builder.build());
        }
    }

    void showDeepLinkNotification(String deepLink, String body, String titleBody, String messageId) {
        NotificationHelper notificationHelper = Tracker.getNotifications();
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(context);
            notificationHelper.setIconResId(getSmallIconResId());
            Logger.info("ConnectPushNotification is not defined. Creating new instance.");
        }

        // Unlike showNotification, the builder comes from createBuilder and the small icon from
        // resolveIconResId, while the validity check below still uses getIconResId.
        Notification.Builder builder = NotificationHelper.createBuilder(context);
        builder
                .setAutoCancel(true)
                .setSmallIcon(notificationHelper.resolveIconResId())
                .setContentTitle(titleBody)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(body);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("message_id", messageId);
        intent.setData(Uri.parse(deepLink));
        // As in showNotification, the request code keeps one PendingIntent per message, also for
        // notifications with the same deep link.
        builder.setContentIntent(PendingIntent.getActivity(context, Objects.hashCode(messageId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        //Check if iconResId is valid
        if (IconUtils.isValidIconResource(context, notificationHelper.getIconResId())) {
            // The tag is the message id and the numeric id is the current time cut to an int, so
            // each post gets its own slot.
            notificationManager.notify(messageId, (int) System.currentTimeMillis(), builder.build());
        }
    }

    void processMessage(String deepLink, String body, String messageId, String id, long sentTime) {
        try {
            Logger.debug(String.format("Push notification data: Message Id: %s, Message: %s, Deep Link: %s, MessageId: %s, Sent Time: %s", messageId, body, deepLink, id, sentTime));
            String titleBody = "";
            try {
                // The title is the app label; if it cannot be loaded the title stays empty.
                titleBody = context.getString(context.getApplicationInfo().labelRes);
            } catch (Exception ex) {
                //Use empty string
            }

            // A message id already stored is skipped entirely; otherwise a null or empty deepLink
            // takes the plain path. If showing throws, the id is not marked and the catch below
            // logs it.
            if (!getNotificationStore().isNotified(messageId)) {
                if (!StringUtils.isEmpty(deepLink)) {
                    showDeepLinkNotification(deepLink, body, titleBody, messageId);
                } else {
                    showNotification(messageId, body, titleBody);
                }
                // Remember the message so it is not shown twice
                getNotificationStore().markNotified(messageId);
            } else {
                Logger.debug("Notification already exists in database.");
            }

        } catch (Exception ex) {
            Logger.errorForced("Not possible to show push notification.", true);
            Logger.logError("Exception.", ex);
        }
    }

    /**
     * Application launcher activity class
     */
    String getLaunchActivityClass() {
        // Throws if the package has no launch intent; showNotification catches this.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .getComponent().getClassName();
    }

    NotificationStore getNotificationStore() {
        if (notificationStore == null) {
            notificationStore = new NotificationStore(context);
        }
        return notificationStore;
    }

    /**
     * Gets resource id of notification icon
     */
    int getSmallIconResId() {
        String sharedPreferencesFile = "BrariNexPrefsFile_" + context.getPackageName();
        SharedPreferences sharedPref = context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
        // Reads 0 when no icon was saved.
        int smallIconResId = sharedPref.getInt("notificationSmallIcon", 0);

        return smallIconResId;
    }
}
