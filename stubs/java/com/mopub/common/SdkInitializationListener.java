/* Stand-in for the MoPub SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
