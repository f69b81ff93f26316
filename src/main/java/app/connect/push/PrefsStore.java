/*
 * Process-wide store of SDK state, kept in a SharedPreferences file per package plus an in-memory
 * app key and location flag. init(Context) must run first. Without a context, getPrefs cannot open
 * the file, most getters return 0, null or false, and setters have no file to write to. Location
 * values are written one field at a time and read back by buildJson. buildJson also adds a
 * tracking id that is generated and saved on first read, the app key, the app version and the SDK
 * version.
 */
package app.connect.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

class PrefsStore {

    static PrefsStore instance;
    private String appKey;
    private Context context;
    Object lock = new Object();
    Object trackingLock = new Object();
    SharedPreferences prefs;
    private boolean locationEnabled;

    private String adjustToken;

    private String sdkVersion;

    PrefsStore() {
        // getInstance builds the instance before any init call, so context is null here and
        // sdkVersion is taken from SdkConfig without writing to prefs.
        initSdkVersion();
    }

    private void addLocationParams(JSONObject obj) throws JSONException {
        // With location disabled the passed object stays empty.
        if (locationEnabled) {
            float latitude = getLatitude();
            float longitude = getLongitude();
            float horizontal = getHorizontalAccuracy();
            long timestamp = getLocationTimestamp();

            float altitude = getAltitude();
            float bearing = getBearing();
            float bearingAccuracy = getBearingAccuracy();
            String provider = getLocationProvider();
            float speed = getSpeed();
            float speedAccuracy = getSpeedAccuracy();
            float verticalAccuracy = getVerticalAccuracy();
            boolean isFromMockProvider = isFromMockProvider();

            // A zero reading is treated as no value and put as null, which org.json's put handles
            // by removing the key. For example, latitude 0 leaves no "latitude" key.
            obj.put("latitude", (latitude != 0.0) ? latitude : null);
            obj.put("longitude", (longitude != 0.0) ? longitude : null);
            obj.put("horizontal_accuracy", (horizontal != 0.0) ? horizontal : null);
            obj.put("location_timestamp", (timestamp != 0.0) ? timestamp : null);
            obj.put("altitude", (altitude != 0.0) ? altitude : null);
            obj.put("bearing", (bearing != 0.0) ? bearing : null);
            obj.put("bearing_accuracy", (bearingAccuracy != 0.0) ? bearingAccuracy : null);
            obj.put("location_provider", provider);
            obj.put("speed", (speed != 0.0) ? speed : null);
            obj.put("speed_accuracy", (speedAccuracy != 0.0) ? speedAccuracy : null);
            obj.put("vertical_accuracy", (verticalAccuracy != 0.0) ? verticalAccuracy : null);
            // The mock-provider flag is sent only when both latitude and longitude are non-zero.
            obj.put("is_from_mock_provider", (latitude != 0.0 && longitude != 0.0) ? isFromMockProvider : null);
            obj.put("location_id", getLocationId());
        }
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }

        return instance;
    }

    /**
     * Returns "" without a Context or if the package cannot be found; versionName itself may be
     * null.
     */
    private String getAppVersion() {
        String version = "";
        // Without a context the version is "". versionName itself may also be null.
        if (context == null) return version;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            java.util.logging.Logger.getLogger(PrefsStore.class.getName()).log(Level.SEVERE, null, ex);
        }

        return version;
    }

    static String getPrefsFileName(Context c) {
        Objects.requireNonNull(SdkConfig.getInstance());
        // The file name is the fixed prefix plus the package name, so each app gets its own file.
        return "BrariNexPrefsFile_" + c.getPackageName();
    }

    boolean isInstalledAdjustMissing() {
        // Without a context this reports false, meaning not missing. Otherwise it is true when the
        // key is absent or empty.
        if (context == null) return false;
        return getPrefs().getString("installed_adjust", "").isEmpty();
    }

    void resetLocation() {
        // Zero and false match the getters' defaults, so addLocationParams then omits these
        // fields. Putting a null provider string removes that key. location_id and
        // last_location_timestamp are left as they are.
        setLatitude(0);
        setLongitude(0);
        setHorizontalAccuracy(0);
        setLocationTimestamp(0);

        setAltitude(0);
        setBearing(0);
        setBearingAccuracy(0);
        setLocationProvider(null);
        setSpeed(0);
        setSpeedAccuracy(0);
        setVerticalAccuracy(0);
        setFromMockProvider(false);
    }

    void recordInstalledAdjust() {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Stores the current time as Date.toString text. isInstalledAdjustMissing checks only
        // whether the value is empty.
        String s = new Date().toString();
        editor.putString("installed_adjust", s);
        editor.apply();
    }

    public void initSdkVersion() {
        // With a context, the app's own versionName is preferred and saved under "sdk_version",
        // falling back to SdkConfig's digits on any failure.
        if(context == null) {
            sdkVersion = SdkConfig.getInstance().sdkVersion;
        }else {
            try {
                sdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                sdkVersion = SdkConfig.getInstance().sdkVersion;
            }

            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("sdk_version", sdkVersion);
            editor.apply();
        }
    }

    String getAdjustToken() {
        // Reads prefs on every call and overwrites the cached field with the stored value, "" when
        // none is stored.
        adjustToken = getPrefs().getString("adjust_token", "");
        return adjustToken;
    }

    void setAltitude(double altitude) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("altitude", (float) altitude);
        editor.apply();
    }

    void setBearing(float bearing) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("bearing", bearing);
        editor.apply();
    }

    void setLastLocationTimestamp(long timestamp) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("last_location_timestamp", timestamp);
        editor.apply();
    }

    void init(Context c) {
        // The context must be set first, because getTrackingId and getSdkVersion use it.
        // getTrackingId creates and saves an id on first init. getPrefs caches the file opened
        // through the first context, so a later init keeps that file.
        this.context = c;
        getTrackingId();
        getSdkVersion();
    }

    void setAdjustToken(String adjustToken) {
        this.adjustToken = adjustToken;

        // commit() writes synchronously, unlike the apply() used by most setters, so the token is
        // on disk when this returns.
        getPrefs().edit()
                .putString("adjust_token", adjustToken)
                .commit();
    }

    void setFromMockProvider(boolean isFromMockProvider) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("is_from_mock_provider", isFromMockProvider);
        editor.apply();
    }

    String getAdvertisingId() {
        // Returns null when no advertising id has been stored.
        return getPrefs().getString("advertising_id", null);
    }

    void setBearingAccuracy(float bearingAccuracy) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("bearing_accuracy", bearingAccuracy);
        editor.apply();
    }

    void setLocationTimestamp(long timestamp) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("location_timestamp", timestamp);
        editor.apply();
    }

    void setAdvertisingId(String advertisingId) {
        // Also committed synchronously, like the token.
        getPrefs()
                .edit()
                .putString("advertising_id", advertisingId)
                .commit();
    }

    public void setLocationEnabled(boolean locationToTrack) {
        this.locationEnabled = locationToTrack;
    }

    boolean isLocationEnabled() {
        return locationEnabled;
    }

    float getAltitude() {
        // Each location getter returns 0 without a context instead of touching prefs, and returns
        // the stored value or 0 otherwise.
        return context != null ? getPrefs().getFloat("altitude", 0) : 0;
    }

    void setHorizontalAccuracy(float accuracy) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("horizontal_accuracy", accuracy);
        editor.apply();
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    String getAppKey() {
        return appKey;
    }

    void setLatitude(float latitude) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("latitude", latitude);
        editor.apply();
    }

    void setLocationId(String locationId) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("location_id", locationId);
        editor.apply();
    }

    float getBearing() {
        return context != null ? getPrefs().getFloat("bearing", 0) : 0;
    }

    void setLongitude(float longitude) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("longitude", longitude);
        editor.apply();
    }

    void setLocationProvider(String locationProvider) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("location_provider", locationProvider);
        editor.apply();
    }

    float getBearingAccuracy() {
        return context != null ? getPrefs().getFloat("bearing_accuracy", 0) : 0;
    }

    void setSpeed(float speed) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("speed", speed);
        editor.apply();
    }

    void setRegistrationToken(String token) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("registrantion_token", token);
        editor.apply();
    }

    Context getContext() {
        return context;
    }

    void setSpeedAccuracy(float speedAccuracy) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("speed_accuracy", speedAccuracy);
        editor.apply();
    }

    float getHorizontalAccuracy() {
        return context != null ? getPrefs().getFloat("horizontal_accuracy", 0) : 0;
    }

    void setVerticalAccuracy(float verticalAccuracy) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat("vertical_accuracy", verticalAccuracy);
        editor.apply();
    }

    long getImpressionId() {
        return context != null ? getPrefs().getLong("impression_id", 0) : 0;
    }

    boolean isFromMockProvider() {
        return context != null ? getPrefs().getBoolean("is_from_mock_provider", false) : false;
    }

    long getLastLocationTimestamp() {
        return context != null ? getPrefs().getLong("last_location_timestamp", 0) : 0;
    }

    float getLatitude() {
        return context != null ? getPrefs().getFloat("latitude", 0) : 0;
    }

    public JSONObject buildJson() throws JSONException {
        // Example result:
        // {"location":{...},"tracking_id":"…","app_key":…,"app_version":…,"sdk_version":…}. A null
        // app key or version is put as null and so drops that key.
        JSONObject obj = new JSONObject();
        JSONObject location = new JSONObject();

        addLocationParams(location);

        obj.put("location", location);
        obj.put("tracking_id", getTrackingId());
        obj.put("app_key", appKey);
        obj.put("app_version", getAppVersion());
        // Uses SdkConfig's digits, not the "sdk_version" value saved by initSdkVersion.
        obj.put("sdk_version", SdkConfig.getInstance().sdkVersion);

        return obj;
    }

    String getLocationId() {
        return context != null ? getPrefs().getString("location_id", null) : null;
    }

    String getLocationProvider() {
        return context != null ? getPrefs().getString("location_provider", null) : null;
    }

    long getLocationTimestamp() {
        return context != null ? getPrefs().getLong("location_timestamp", 0) : 0;
    }

    float getLongitude() {
        return context != null ? getPrefs().getFloat("longitude", 0) : 0;
    }

    String getReferrer() {
        return context != null ? getPrefs().getString("referrer", null) : null;
    }

    String getRegistrationToken() {
        return context != null ? getPrefs().getString("registrantion_token", null) : null;
    }

    public String getSdkVersion() {
        // Falls back to SdkConfig's digits when nothing is stored. It needs a context, because
        // getPrefs is called unconditionally.
        return getPrefs().getString("sdk_version", SdkConfig.getInstance().sdkVersion);
    }

    SharedPreferences getPrefs() {
        if (prefs == null) {
            // The file is opened once and cached. The context must be non-null on the first call.
            prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    float getSpeed() {
        return context != null ? getPrefs().getFloat("speed", 0) : 0;
    }

    float getSpeedAccuracy() {
        return context != null ? getPrefs().getFloat("speed_accuracy", 0) : 0;
    }

    String getTrackingId() {
        // Without a context this returns null and generates nothing. Otherwise a random UUID is
        // created only when none is stored, saved with apply(), and returned at once.
        String id = null;
        if (context != null) {
            id = getPrefs().getString("tracking_id", null);
        }

        if (context != null && id == null) {
            id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("tracking_id", id);
            editor.apply();
            Logger.debug("Tracking id generate: " + id);
        }

        return id;
    }

    float getVerticalAccuracy() {
        return context != null ? getPrefs().getFloat("vertical_accuracy", 0) : 0;
    }

    boolean isInstallMissing() {
        // False without a context. Otherwise true when the "installed" key is absent or empty.
        if (context == null) return false;
        return getPrefs().getString("installed", "").isEmpty();
    }


}
