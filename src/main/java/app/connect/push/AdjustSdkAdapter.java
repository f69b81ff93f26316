/*
 * Implements SdkAdapter by forwarding each call unchanged to the static methods of the Adjust SDK
 * and its link resolver, so callers work through an interface instance instead of the static API.
 * It keeps no state of its own. The only conversion happens in onCreate, which passes on the
 * configuration object taken from the given AdjustSdkApi.
 */
package app.connect.push;

import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustLinkResolution;
import com.adjust.sdk.OnDeviceIdsRead;

class AdjustSdkAdapter implements SdkAdapter {
    @Override
    public void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdRead) {
        Adjust.getGoogleAdId(context, onDeviceIdRead);
    }

    @Override
    public void appWillOpenUrl(Uri uri, Context context) {
        Adjust.appWillOpenUrl(uri, context);
    }

    @Override
    public void onCreate(AdjustSdkApi adjustSdkApi) {
        // Only the config object reaches the SDK here, so listeners and settings must already be
        // set on the AdjustSdkApi before this call.
        Adjust.onCreate(adjustSdkApi.getAdjustConfig());
    }

    @Override
    public void setPushToken(String pushToken, Context context) {
        Adjust.setPushToken(pushToken, context);
    }

    @Override
    public void resolveLink(String shortUrl, String[] allowedUrlParams, AdjustLinkResolution.AdjustLinkResolutionCallback callback) {
        // Link resolution goes through AdjustLinkResolution rather than Adjust, and the result
        // arrives on the given callback.
        AdjustLinkResolution.resolveLink(shortUrl, allowedUrlParams, callback);
    }

    @Override
    public void addSessionCallbackParameter(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

    @Override
    public AdjustAttribution getAttribution() {
        return Adjust.getAttribution();
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void removeSessionCallbackParameter(String key) {
        Adjust.removeSessionCallbackParameter(key);
    }

    @Override
    public void trackEvent(AdjustEvent event) {
        Adjust.trackEvent(event);
    }
}
