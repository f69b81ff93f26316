/*
 * Lazily created singleton that runs each HTTP request as a RequestTask on an executor from
 * ExecutorFactory, which is itself created on first use.
 */
package app.connect.push;

import java.util.HashMap;
import java.util.concurrent.Executor;

class HttpExecutor {
    private static HttpExecutor instance;

    private Executor executor;

    private HttpExecutor() {
        //does nothing
    }

    public static HttpExecutor getInstance() {
        if (instance == null)
            instance = new HttpExecutor();
        return instance;
    }

    private Executor getExecutor() {
        if (executor == null)
            executor = ExecutorFactory.createExecutor();
        return executor;
    }

    /**
     * Returns at once; the outcome reaches the callback later through ResponseCallback's delivery
     * methods.
     */
    public void execute(String url, HashMap<String, String> params, ResponseCallback callback) {
        RequestTask task = new RequestTask(url, params, callback);
        getExecutor().execute(task);
    }
}
