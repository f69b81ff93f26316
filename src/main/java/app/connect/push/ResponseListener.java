/*
 * Receives the result of an API request: the status code with parsed JSON on success, or the code,
 * response text and cause on failure.
 */
package app.connect.push;

import org.json.JSONException;
import org.json.JSONObject;

interface ResponseListener {
    void onFailure(int statusCode, String response, Throwable throwable);

    void onSuccess(int statusCode, JSONObject response) throws JSONException;
}
