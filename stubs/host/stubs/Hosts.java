/*
 * Points the SDKs and the showcase at the stub server, through their settings, and the attribution
 * SDK through its own test settings. Used by the showcase's host and the tests.
 */
package stubs;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;

import javax.net.ssl.SSLContext;

public class Hosts {
    public static void pointAt(String serverUrl) {
        System.setProperty("connectad.server", serverUrl + "/");
        System.setProperty("connect.tracker.server", serverUrl);
        System.setProperty("showcase.server", serverUrl + "/");
    }

    public static void pointAdjustAt(Context context, String adjustUrl) throws Exception {
        AdjustTestOptions options = new AdjustTestOptions();
        options.context = context;
        options.teardown = true;
        options.baseUrl = adjustUrl;
        options.gdprUrl = adjustUrl;
        options.subscriptionUrl = adjustUrl;
        options.tryInstallReferrer = false;
        Adjust.setTestOptions(options);
        final SSLContext trust = StubServer.sslContext(false);
        AdjustFactory.setConnectionOptions((connection, clientSdk) -> connection.setSSLSocketFactory(trust.getSocketFactory()));
    }
}
