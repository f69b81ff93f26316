/*
 * Runnable that POSTs a parameter map to a URL with HttpPostClient and reports the outcome to an
 * optional ResponseCallback. HttpExecutor creates one per request and runs it on its executor
 * thread.
 */
package app.connect.push;

import java.net.URL;
import java.util.HashMap;

class RequestTask implements Runnable {

    private String url;
    private HashMap<String, String> params;
    private ResponseCallback callback;

    public RequestTask(String url, HashMap<String, String> params, ResponseCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpPostClient httpClient = new HttpPostClient();
            HttpResponse response = httpClient.post(new URL(url), params);
            // With a null callback the response is discarded.
            if (callback != null) {
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // goes to deliverFailure.
                if (response.getStatusCode() == 200) {
                    callback.deliverSuccess(response);
                } else {
                    callback.deliverFailure(response);
                }
            }
        } catch (Exception e) {
            // An exception is delivered as a failure on the callback's looper, with the exception
            // set as the response error.
            if (callback != null) {
                HttpResponse response = new HttpResponse();
                response.setError(e);
                callback.deliverFailure(response);
            }

        }
    }
}
