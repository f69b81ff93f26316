/*
 * Mutable settings object: each setter stores its argument unchanged and the matching getter
 * returns it, with no validation or defaults beyond Java's, so an unset field reads as null or
 * false.
 */
package app.connect.push;

import android.content.Context;

/**
 * Model configuration for ConnectTracker
 */
public class ConnectConfig {

    private boolean sandbox;
    private String token;
    private boolean enabled;
    private NotificationHelper notificationHelper;
    private ParamsHandler paramsHandler;
    private Context context;

    public String getToken() {
        return token;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPushNotification(NotificationHelper notificationHelper) {
        this.notificationHelper = notificationHelper;
    }

    /**
     * The params handler is stored here under the tracker name; getTracker returns the same
     * object.
     */
    public void setTracker(ParamsHandler paramsHandler) {
        this.paramsHandler = paramsHandler;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NotificationHelper getPushNotification() {
        return notificationHelper;
    }

    public ParamsHandler getTracker() {
        return this.paramsHandler;
    }

    public Context getContext() {
        return context;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
