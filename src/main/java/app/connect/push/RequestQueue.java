/*
 * Singleton front for signed API GET requests. When an HMAC key and a session time both exist,
 * requests go straight to the inherited ApiRequest sending; otherwise they are parked in a
 * RequestBuffer that retries until isReady holds. getQueryString adds the current session time and
 * an authorization value computed by HmacSigner to each request.
 */
package app.connect.push;

import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.HashMap;

class RequestQueue extends ApiRequest {
    private static RequestQueue instance;
    private RequestBuffer buffer;

    private RequestQueue() {
        buffer = new RequestBuffer();
    }

    private String sign(String key, String baseString) throws SignatureException {
        return HmacSigner.computeSignature(key, baseString);
    }

    private void logQueue(String msg) {
        Logger.debug(String.format("%s - %s", "QueueManager", msg));
    }
    public static RequestQueue getInstance() {
        if (instance == null)
            instance = new RequestQueue();
        return instance;
    }

    @Override
    protected String getQueryString() {
        // Session time in whole seconds; for example 12345678 ms gives date=12345, and the same
        // number ends the signed base string after the app key.
        long unixTime = SessionTimer.getInstance().getDate().getTime() / 1000L;
        String queryString = "date=" + unixTime;
        String baseString = PrefsStore.getInstance().getAppKey() + unixTime;
        try {
            String hmacKey = ConnectTracker.getInstance().getHmacKey();
            String authorization = sign(hmacKey, baseString);
            // The hex signature is Base64-encoded and then URL-encoded so that it fits into the
            // query string.
            authorization = StringUtils.encodeBase64(authorization);
            queryString += ("&auth=" + URLEncoder.encode(authorization, "utf-8"));
        } catch (Exception e) {
            // On any signing error the query carries only the date, with no auth value.
            Logger.logError("Failed to add authorization header.", e);
        }
        return queryString;
    }

    @Override
    public void getWithParams(String url, HashMap<String, String> params, ResponseListener responseListener) {
        try {
            // Readiness is checked on each call, and the buffer resends a parked request through
            // this same method once isReady holds.
            if (isReady()) {
                logQueue("Request ready to send.");
                super.getWithParams(url, params, responseListener);
            } else {
                PendingRequest request = new PendingRequest(url, params, responseListener);
                buffer.enqueue(request);
            }
        } catch (Exception e) {
            Logger.logError(e.getMessage(), e);
        }
    }

    /**
     * Both conditions are required: a non-empty HMAC key to sign with and a session time to sign.
     */
    public boolean isReady() {
        return !StringUtils.isEmpty(ConnectTracker.getInstance().getHmacKey()) &&
                SessionTimer.getInstance().hasValue();
    }
}
