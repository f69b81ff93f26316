/*
 * Lazily created singleton holding the SDK version digits and the server base URL.
 */
package app.connect.push;

class SdkConfig {
    /**
     * Strips every non-digit, so "1.19.0" becomes "1190".
     */
    protected final String sdkVersion  = "1.19.0".replaceAll("[^0-9]", "");
    private static SdkConfig instance;

    // The "connect.tracker.server" system property points the SDK at another server.
    private String baseUrl = System.getProperty("connect.tracker.server", "https://ads.tracker.example");

    public static String getBaseUrl() {
        return getInstance().baseUrl;
    }

    public static SdkConfig getInstance(){
        if (instance == null)
            instance = new SdkConfig();

        return instance;
    }
}
