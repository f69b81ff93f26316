/*
 * Creates notification builders and, on API 26 and up, the notification channel they post to. The
 * channel class, the Builder(Context, String) constructor and createNotificationChannel are
 * reached by reflection. A failure there yields null or a plain Builder rather than an exception
 * reaching the caller. setupChannel registers the channel whose id createBuilder attaches to
 * builders. Each instance holds icon, sound, app name and channel name settings, and build()
 * applies the icon and sound.
 */
package app.connect.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotificationHelper {
    /**
     * One id is used both for creating the channel and for creating builders, so the two stay
     * matched.
     */
    private static String channelId = "CONNECT_TRACKER_CHANNEL_ID";
    private Context context;
    private int iconResId = -1;
    private Uri soundUri = null;
    private String appName;
    private String className = null;
    private String channelName;

    public NotificationHelper(Context context) {
        // In sandbox mode the constructor returns before storing the Context, leaving context and
        // className null.
        if (Tracker.sandboxMode) {
            Logger.log("onResume");
            return;
        }

        this.context = context;
        className = context.getClass().getName();
        Logger.info(className);
    }

    public static Notification.Builder createBuilder(Context context) {
        // The plain builder is the result below API 26 or when the channel-aware constructor
        // cannot be made.
        Notification.Builder builder = new Notification.Builder(context);
        try {
            if (supportsChannels()) {
                Object b = newBuilderWithChannel(context, channelId);
                if (b != null) builder = (Notification.Builder) b;
            }
        } catch (Exception ex) {
            Logger.logError("Error getting NotificationCompat.Builder parameters.", ex);
        }
        return builder;
    }

    static Object newBuilderWithChannel(Context context, String channelId) {
        try {
            // Builder(Context, String) exists only from API 26. Any failure returns null, so
            // createBuilder keeps its plain builder.
            Class cls = Class.forName("android.app.Notification$Builder");
            Class contextCls = Class.forName("android.content.Context");
            Constructor<?> constructor = cls.getDeclaredConstructor(contextCls, String.class);
            return constructor.newInstance(context, channelId);
        } catch (Exception ex) {
            return null;
        }
    }

    static void setupChannel(NotificationManager manager) {
        // A null channel object makes each following step do nothing. Vibration and description
        // are set before createChannel registers the channel, since the platform keeps most
        // channel settings fixed once created.
        if (supportsChannels()) {
            Object notificationChannel = createChannelObject();
            enableVibration(notificationChannel);
            setChannelDescription(notificationChannel);
            createChannel(notificationChannel, manager);
        }
    }

    static void enableVibration(Object notificationChannel) {
        try {
            if (notificationChannel != null) {
                Method m = notificationChannel.getClass().getMethod("enableVibration", boolean.class);
                m.invoke(notificationChannel, true);
            }
        } catch (Exception ex) {
        }
    }

    static void createChannel(Object notificationChannel, NotificationManager manager) {
        try {
            if (notificationChannel != null) {
                Class channelCls = Class.forName("android.app.NotificationChannel");
                manager.getClass().getMethod("createNotificationChannel", channelCls)
                        .invoke(manager, notificationChannel);
            }

        } catch (Exception ex) {
            // Failure is logged instead of thrown, so channel setup never breaks the caller.
            Logger.errorForced("Not possible to create notification channel", true);
        }
    }

    static void setChannelDescription(Object notificationChannel) {
        try {
            if (notificationChannel != null) {
                String description = ConnectTracker.getInstance().getChannelDescription();
                // An empty description leaves the channel without one.
                if (!StringUtils.isEmpty(description)) {
                    notificationChannel.getClass().getMethod("setDescription", String.class).invoke(notificationChannel, description);
                }
            }
        } catch (Exception ex) {
        }
    }

    private static boolean supportsChannels() {
        // NotificationChannel and channel-aware builders exist from API 26, VERSION_CODES.O.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    static Object createChannelObject() {
        try {
            Class channelCls = Class.forName("android.app.NotificationChannel");
            Constructor<?> constructor = channelCls.getConstructor(String.class, CharSequence.class, int.class);
            // The channel name comes from ConnectTracker, not from this instance's channelName
            // field.
            CharSequence channelName = ConnectTracker.getInstance().getChannelName();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            return constructor.newInstance(channelId, channelName, importance);
        } catch (Exception ex) {
            Logger.errorForced("Not possible to create notification channel", true);
            return null;
        }
    }

    public Notification.Builder build() {
        Notification.Builder builder = createBuilder(context);
        int smallIconResId = this.resolveIconResId();
        // resolveIconResId returns iconResId, so validating smallIconResId checks the same id that
        // getIconResId hands to setSmallIcon.
        if (IconUtils.isValidIconResource(context, smallIconResId)) {
            builder.setSmallIcon(getIconResId());
        }
        // Uses the configured sound, or the system default notification sound when none is set.
        // Auto-cancel removes the notification when tapped.
        builder.setSound(getSoundUri() != null ? getSoundUri() : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setAutoCancel(true);
        return builder;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setSoundUri(Uri soundUri) {
        this.soundUri = soundUri;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    // Falls back to the launcher icon, then to a system icon, when the configured one is not usable
    public int resolveIconResId() {
        // An id of -1 skips every check and is returned as is. Otherwise the chosen id is written
        // back to iconResId. Example: configured id invalid and launcher icon valid gives the
        // launcher id; both invalid gives the system info icon if valid, else the configured id
        // stays.
        int smallIconResId = this.getIconResId();
        if (smallIconResId != -1) {
            if (!IconUtils.isValidIconResource(context, smallIconResId)) {
                smallIconResId = IconUtils.getLauncherIconId(context,context.getPackageName());
                if ( !(smallIconResId != -1 && IconUtils.isValidIconResource(context, smallIconResId)) ) {
                    if (IconUtils.isValidIconResource(context, android.R.drawable.ic_menu_info_details)) {
                        iconResId = android.R.drawable.ic_menu_info_details;
                    }
                } else {
                    iconResId = smallIconResId;
                }
            } else {
                iconResId = smallIconResId;
            }
        }

        return iconResId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getClassName() {
        return className;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getAppName() {
        // Returns "App" when no name was set or it is empty.
        if (StringUtils.isEmpty(appName)) {
            return "App";
        }
        return appName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Uri getSoundUri() {
        return soundUri;
    }
}
