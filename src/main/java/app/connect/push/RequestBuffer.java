package app.connect.push;

import android.os.Handler;

import java.util.Date;
import java.util.LinkedList;

/**
 * Holds requests made before the queue is ready and keeps retrying every retryDelay until the
 * buffer is empty.
 */
class RequestBuffer {
    private Object lock;

    private long retryDelay;

    private Handler handler;

    private Runnable drainTask;

    private boolean running;

    public RequestBuffer() {
        lock = new Object();
        // Delay in milliseconds between drain attempts while requests are pending.
        retryDelay = 500L;
        pending = new LinkedList();
        ensureHandler();
        drainTask = new Runnable() {
            @Override
            public void run() {
                try {
                    drainPending();
                    // Checked under the lock, so a request that enqueue adds meanwhile is either
                    // seen here or starts the task again itself.
                    synchronized (lock) {
                        if (pending.size() > 0) {
                            log("Will restart task.");
                            // Without a handler, no retry is scheduled: the next enqueue starts
                            // the task again.
                            if (handler != null)
                                handler.postDelayed(this, retryDelay);
                            else
                                running = false;
                        } else {
                            log("All requests sent.");
                            running = false;
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(e.getMessage(), e);
                }
            }
        };
    }

    private void ensureHandler() {
        try {
            // Handler() binds to the current thread's looper and throws on a thread without one.
            // The handler then stays null, and creation is tried again on the next start.
            if (handler == null)
                handler = new Handler();
        } catch (Exception e) {
            log("Not possible to create handler: " + e.getMessage());
        }
    }

    private void log(String msg) {
        Logger.debug(String.format("%s - %s", "QueueManager", msg));
    }

    private LinkedList<PendingRequest> pending;

    private void drainPending() {
        // Sends nothing until the queue is ready. Once it is, each request goes straight out
        // through getWithParams.
        if (RequestQueue.getInstance().isReady()) {
            log(String.format("Will send requests: %s", new Date().toString()));
            while (pending.size() > 0) {
                PendingRequest pr;
                synchronized (lock) {
                    pr = pending.poll();
                }
                log(String.format("Will send request: %s", pr.getUrl()));
                RequestQueue.getInstance().getWithParams(pr.getUrl(), pr.getParams(), pr.getCallback());
            }

            log("No more requests to send.");
        }
    }

    private void startTask() {
        log("Will start task.");
        ensureHandler();
        // The first drain runs synchronously on the enqueuing thread while enqueue holds the lock.
        // The lock is reentrant, so the poll in drainPending can take it again. The flag is set
        // first, so that a drain that sends everything can clear it.
        running = true;
        drainTask.run();
    }

    public void enqueue(PendingRequest request) {
        synchronized (lock) {
            log("Request not ready to send. Will add to queue.");
            pending.add(request);
            if (!running)
                startTask();
        }
    }
}
