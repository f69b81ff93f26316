/*
 * Holds a request's url, parameters and listener while RequestBuffer waits for RequestQueue to
 * become ready; only the constructor sets the fields.
 */
package app.connect.push;

import java.util.HashMap;

class PendingRequest {
    private String url;
    private HashMap<String, String> params;
    private ResponseListener callback;

    /**
     * Leaves every field null.
     */
    public PendingRequest() {
        //does nothing
    }

    public PendingRequest(String url, HashMap<String, String> params, ResponseListener callback) {
        this();
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public ResponseListener getCallback() {
        return callback;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }
}
