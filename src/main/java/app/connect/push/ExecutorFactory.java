package app.connect.push;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ExecutorFactory {
    /**
     * One background thread, so requests leave in the order they were made.
     */
    static Executor createExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
