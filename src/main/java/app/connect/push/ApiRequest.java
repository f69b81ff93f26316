/*
 * Sends a request through the shared HttpExecutor and reports the reply to a ResponseListener as
 * parsed JSON. getWithParams appends whatever getQueryString returns to the URL, logs the request,
 * and passes the URL and body params to the executor. Its callback logs the response, then calls
 * onSuccess with a JSONObject or onFailure with the raw body and error. Here getQueryString
 * returns "", so the URL is unchanged unless a subclass overrides it.
 */
package app.connect.push;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

class ApiRequest {
    private void logResponse(String url, int statusCode, String body) {
        Logger.debug(String.format("HTTP response: URL:[%s], status code: [%d], response body: [%s]", url, statusCode, body));
    }

    private void logRequest(String url, String httpMethod, String bodyParams) {
        Logger.debug(String.format("HTTP request: URL:[%s], HTTP method: [%s], params: [%s]", url, httpMethod, bodyParams));
    }


    /**
     * Hook for extra query parameters. The empty default adds nothing to the URL.
     */
    protected String getQueryString() throws UnsupportedEncodingException {
        return "";
    }

    /**
     * Same as getWithParams with an empty parameter map.
     */
    public void get(final String url, final ResponseListener listener) {
        getWithParams(url, new HashMap<String, String>(), listener);
    }

    public void getWithParams(final String url, final HashMap<String, String> params, final ResponseListener listener) {
        logRequest(url, "POST", params.toString());
        String query = null;
        try {
            // An encoding failure is only logged, and execution continues with query left null.
            query = getQueryString();
        } catch (UnsupportedEncodingException ex) {
            Logger.logError("Not possible to generate query string parameters.", ex);
        }
        String finalUrl = url;
        if(!StringUtils.isEmpty(query)) {
            Uri uri = Uri.parse(finalUrl);
            // Picks the separator from the URL's existing query. A URL already holding ?a=1 gets
            // "&" + query appended; one without a query gets "?" + query.
            boolean hasParams = uri.getQueryParameterNames().size() > 0;
            finalUrl += (hasParams ? "&" : "?") + query;
        }
        HttpExecutor.getInstance().execute(finalUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {

                // Logs the URL as passed in, not finalUrl, so the appended query does not appear
                // in the response log.
                logResponse(url, response.getStatusCode(), response.getBody());
                try {
                    // Any exception from parsing the body or from the listener's own onSuccess
                    // lands in the catch below. The listener then gets onFailure with the same
                    // status and body, even after onSuccess has started.
                    listener.onSuccess(response.getStatusCode(), new JSONObject(response.getBody()));
                } catch (Exception ex) {
                    listener.onFailure(response.getStatusCode(), response.getBody(), response.getError());
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
                logResponse(url, response.getStatusCode(), response.getBody());
                listener.onFailure(response.getStatusCode(), response.getBody(), response.getError());
            }
        });
    }
}
