/*
 * Abstraction over building the SDK configuration: configure creates it from a context, app token
 * and environment, the setters attach log level and tracking listeners, and getAdjustConfig
 * returns the result, letting AdjustHelper take a substitute implementation through its
 * constructor.
 */
package app.connect.push;

import android.content.Context;

import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

interface AdjustSdkApi {
    void configure(Context context, String token, String environment);
    void setLogLevel(LogLevel logLevel);
    void setAttributionListener(OnAttributionChangedListener listener);
    void setEventFailedListener(OnEventTrackingFailedListener listener);
    void setEventSucceededListener(OnEventTrackingSucceededListener listener);
    void setSessionFailedListener(OnSessionTrackingFailedListener listener);
    void setSessionSucceededListener(OnSessionTrackingSucceededListener listener);
    AdjustConfig getAdjustConfig();
}
