/*
 * Delivers a success result or an error to abstract handlers on the thread of the Looper given at
 * construction. postSuccess and postError wrap the value in a Message tagged MSG_SUCCESS or
 * MSG_ERROR and send it through the CallbackHandler. Its handleMessage casts msg.obj back to the
 * matching type and calls onSuccess or onError, so callers on any thread can report and the
 * handlers run on the Looper's thread.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在构造时所给Looper的线程上分发成功/错误回调
 */
public abstract class AsyncCallback<R, E extends CoreError> {
    public static final int MSG_SUCCESS = 0;
    public static final int MSG_ERROR = 1;

    public Handler handler;

    public AsyncCallback() {
        // Uses the calling thread's Looper; on a thread without one this is null and the other
        // constructor throws.
        this(Looper.myLooper());
    }

    public AsyncCallback(Looper looper) {
        if (looper == null) {
            throw new RuntimeException("Async Callback must have Looper");
        }
        this.handler = new CallbackHandler<>(this, looper);
    }

    public static class CallbackHandler<R, E extends CoreError> extends Handler {
        public AsyncCallback<R, E> callback;

        public CallbackHandler(AsyncCallback<R, E> callback, Looper looper) {
            super(looper);
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case MSG_SUCCESS: {
                    @SuppressWarnings("unchecked") R result = (R) msg.obj;
                    callback.onSuccess(result);
                    break;
                }
                case MSG_ERROR: {
                    @SuppressWarnings("unchecked") E error = (E) msg.obj;
                    callback.onError(error);
                    break;
                }
            }
        }
    }

    public void postSuccess(R result) {
        handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, result));
    }

    public void postError(E error) {
        handler.sendMessage(handler.obtainMessage(MSG_ERROR, error));
    }

    public abstract void onSuccess(R result);

    public abstract void onError(E error);
}
