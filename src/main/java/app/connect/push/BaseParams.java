/*
 * Holds the tracking id, SDK version, advertising id and optional attribution that every outgoing
 * parameter set carries. toBundle turns them into an Android Bundle under fixed CI_ keys, and the
 * attribution adds its own entries when it is present.
 */
package app.connect.push;

import android.os.Bundle;

class BaseParams {
    protected String trackingId;
    protected String sdkVersion;
    protected String advertisingId;
    protected ImpressionInfo attribution;

    public ImpressionInfo getAttribution() {
        return attribution;
    }

    public void setAttribution(ImpressionInfo attribution) {
        this.attribution = attribution;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public Bundle toBundle () {
        Bundle bundle = new Bundle();

        bundle.putString("CI_TRACKING_ID", trackingId);
        bundle.putString("CI_CONNECTSDK_VERSION", sdkVersion);
        // String.valueOf turns a null advertising id into the text "null", while null tracking id
        // or version values are stored as null.
        bundle.putString("CI_ADVERTISING_ID", String.valueOf(advertisingId));

        if (attribution != null) {
            attribution.addToBundle(bundle);
        }
        return bundle;
    }

    void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
