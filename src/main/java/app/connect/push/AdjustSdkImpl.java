/*
 * Default AdjustSdkApi that holds one AdjustConfig and forwards the log level and each tracking
 * listener to it.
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

class AdjustSdkImpl implements AdjustSdkApi {

    private AdjustConfig adjustConfig;

    @Override
    public void configure(Context context, String token, String environment) {
        // configure must run before any setter or getAdjustConfig, which otherwise meet a null
        // config; calling it again makes a new config, discarding listeners and log level set
        // earlier.
        adjustConfig = new AdjustConfig(context, token, environment);
    }

    @Override
    public void setLogLevel(LogLevel logLevel) {
        adjustConfig.setLogLevel(logLevel);
    }

    @Override
    public void setAttributionListener(OnAttributionChangedListener listener) {
        adjustConfig.setOnAttributionChangedListener(listener);
    }

    @Override
    public void setEventFailedListener(OnEventTrackingFailedListener listener) {
        adjustConfig.setOnEventTrackingFailedListener(listener);
    }

    @Override
    public void setEventSucceededListener(OnEventTrackingSucceededListener listener) {
        adjustConfig.setOnEventTrackingSucceededListener(listener);
    }

    @Override
    public void setSessionFailedListener(OnSessionTrackingFailedListener listener) {
        adjustConfig.setOnSessionTrackingFailedListener(listener);
    }

    @Override
    public void setSessionSucceededListener(OnSessionTrackingSucceededListener listener) {
        adjustConfig.setOnSessionTrackingSucceededListener(listener);
    }

    @Override
    public AdjustConfig getAdjustConfig() {
        // Returns null until configure has run.
        return adjustConfig;
    }

}
