/*
 * Base class that hands HTTP results back to the thread that created it. The constructor captures
 * that thread's Looper. deliverSuccess and deliverFailure wrap the response in a Message, what 0
 * for success and 1 for failure, and post it there, where dispatchMessage calls onSuccess or
 * onFailure.
 */
package app.connect.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

abstract class ResponseCallback {
    private static class ResponseHandler extends Handler {
        private final ResponseCallback callback;

        ResponseHandler(ResponseCallback callback, Looper looper) {
            super(looper);
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            callback.dispatchMessage(message);
        }
    }

    private Looper looper;

    private Handler handler;

    public ResponseCallback() {
        looper = Looper.myLooper();
        // Without a Looper no handler is created, and delivery falls back to a direct call.
        if (!hasNoLooper())
            handler = new ResponseHandler(this, looper);
    }

    private Boolean hasNoLooper() {
        return looper == null;
    }

    public void dispatchMessage(Message message) {
        // Message codes other than 0 and 1 are ignored.
        switch (message.what) {
            case 0:
                onSuccess((HttpResponse) message.obj);
                break;
            case 1:
                onFailure((HttpResponse) message.obj);
                break;
        }
    }

    public abstract void onFailure(HttpResponse response);

    public abstract void onSuccess(HttpResponse response);

    public void deliverFailure(HttpResponse response) {
        Message message = Message.obtain(handler, 1, response);
        // With no Looper the subclass method runs synchronously on the delivering thread, for
        // example the request's executor thread.
        if (hasNoLooper())
            dispatchMessage(message);
        else
            handler.sendMessage(message);
    }

    public void deliverSuccess(HttpResponse response) {
        Message message = Message.obtain(handler, 0, response);
        if (hasNoLooper())
            dispatchMessage(message);
        else
            handler.sendMessage(message);
    }
}
