/*
 * The showcase's application in its host, Robolectric: before the showcase starts, the host points
 * it at the stub server named by the "stubs.server" and "stubs.adjust" system properties and grants
 * what an install grants. Once it has started, Firebase's stand-in hands on the install's token.
 */
package stubs;

import android.Manifest;

import com.brarinex.connectedshowcase.ShowcaseApplication;

import static org.robolectric.Shadows.shadowOf;

public class HostedShowcaseApplication extends ShowcaseApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Hosts.pointAt(System.getProperty("stubs.server", "http://127.0.0.1:8080"));
        try {
            Hosts.pointAdjustAt(this, System.getProperty("stubs.adjust", "https://127.0.0.1:8443"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        ShadowFirebaseMessaging.start(this);
    }
}
