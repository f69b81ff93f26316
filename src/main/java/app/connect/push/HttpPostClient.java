/*
 * Performs a form-encoded HTTP POST with retries and packs the result into an HttpResponse. post()
 * opens a fresh connection for each attempt. When params exist, buildQuery encodes them as the
 * request body, and readStream reads a capped amount of the success or error stream. An
 * IOException whose class matches retryExceptions, checked through isAnyInstance, causes a 1.5 s
 * sleep and another attempt. Any other failure ends the loop with the error recorded in the
 * response.
 */
package app.connect.push;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class HttpPostClient {
    /**
     * Exception types that earn another attempt. Matching uses isInstance, so subclasses of
     * SocketException such as ConnectException are retried too.
     */
    private static final HashSet<Class<?>> retryExceptions = new HashSet<>();

    static {
        retryExceptions.add(UnknownHostException.class);
        retryExceptions.add(SocketException.class);
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in the map's iteration order,
     * URL-encoding each key and value as UTF-8. For example, {a: "x y", b: "1"} gives "a=x+y&b=1"
     * or the reverse order, and an empty map gives "".
     */
    private String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Returns true as soon as ex is an instance of any listed class, and false for an empty set.
     */
    private boolean isAnyInstance(HashSet<Class<?>> classes, Throwable ex) {
        for (Class<?> clazz : classes)
            if (clazz.isInstance(ex)) return true;

        return false;
    }

    /**
     * Makes up to six attempts, with count running from 1 to 6. Each attempt can wait 10 s to
     * connect and 10 s per read. Any status other than 200, including other 2xx codes, sets an
     * error but still reads the body; a 200 clears the error of a failed earlier attempt. An
     * IOException from closing the stream leaves this method.
     */
    public HttpResponse post(URL url, HashMap<String, String> params) throws IOException {
        HttpResponse response = new HttpResponse();
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        String body = null;
        boolean finished = false;
        int count = 0;
        // Network errors such as unknown host or socket failures are retried
        while (!finished && count <= 5) {
            count++;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(10000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);

                // With no params no body is written. getResponseCode below performs the exchange
                // in both branches.
                if (params != null && params.size() > 0) {
                    urlConnection.setDoOutput(true);
                    OutputStream out = urlConnection.getOutputStream();
                    out.write(buildQuery(params).getBytes("UTF-8"));
                    out.flush();
                    out.close();
                } else {
                    urlConnection.connect();
                }
                int statusCode = urlConnection.getResponseCode();

                // The status is stored before the body is read, so a later read failure still
                // leaves this code in the response.
                response.setStatusCode(statusCode);

                if (statusCode == 200) {
                    // An earlier attempt's network error no longer applies.
                    response.setError(null);
                    inputStream = urlConnection.getInputStream();
                } else {
                    response.setError(new Exception("HTTP error code: " + statusCode));
                    // getErrorStream can return null when the server sends no error body, in which
                    // case body is not assigned.
                    inputStream = urlConnection.getErrorStream();
                }

                if (inputStream != null) {
                    body = readStream(inputStream, 4048);
                }

                finished = true;
            } catch (IOException ex) {
                // A retryable error sleeps and loops again. The error is stored on every attempt,
                // so if all attempts fail, the caller sees the last network error.
                if (isAnyInstance(retryExceptions, ex)) {
                    SystemClock.sleep(1500L);
                } else {
                    finished = true;
                }
                response.setError(ex);
            } catch (Exception ex) {
                response.setError(ex);
                finished = true;
            } finally {
                // Runs after every attempt, so each retry starts with a new connection.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        // body holds only what was read from a stream. If no stream was ever read, it stays null.
        response.setBody(body);
        return response;
    }

    /**
     * Reads at most maxReadSize chars as UTF-8 and stops at end of stream or when the budget
     * reaches zero. The read is tried before the budget test, so once the budget is spent, one
     * more chunk can be consumed and discarded. The stream is not closed here; post closes it.
     */
    public String readStream(InputStream stream, int maxReadSize) throws IOException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] rawBuffer = new char[maxReadSize];
        int readSize;
        StringBuffer buffer = new StringBuffer();
        while (((readSize = reader.read(rawBuffer)) != -1) && maxReadSize > 0) {
            // After partial reads the remaining budget can be smaller than the buffer. For
            // example, with a budget of 4048, a first read of 3000 leaves 1048, and a next read of
            // 2000 is cut to 1048.
            if (readSize > maxReadSize) {
                readSize = maxReadSize;
            }
            buffer.append(rawBuffer, 0, readSize);
            maxReadSize -= readSize;
        }
        return buffer.toString();
    }
}
