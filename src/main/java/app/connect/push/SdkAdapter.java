/*
 * Instance interface over the static Adjust SDK calls that the tracking code needs: starting with
 * a configuration, lifecycle, session parameters, event tracking, attribution, advertising id,
 * push token and link handling. AdjustSdkAdapter forwards each of these methods to the SDK.
 */
package app.connect.push;

import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustLinkResolution;
import com.adjust.sdk.OnDeviceIdsRead;

interface SdkAdapter {
    void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdRead);
    void appWillOpenUrl(Uri uri, Context context);
    void onCreate(AdjustSdkApi adjustSdkApi);
    void setPushToken(String pushToken, Context context);
    void resolveLink(String shortUrl, String[] allowedUrlParams, AdjustLinkResolution.AdjustLinkResolutionCallback callback);
    void addSessionCallbackParameter(String key, String value);
    AdjustAttribution getAttribution();
    void onPause();
    void onResume();
    void removeSessionCallbackParameter(String key);
    void trackEvent(AdjustEvent event);
}
