/*
 * Moves okhttp callbacks, which arrive on a network thread, to the thread that created this
 * object. Subclasses turn onResponse and onFailure into postSuccess, postFailure or postProgress.
 * Each post wraps its arguments in a message object and sends it to a Handler on the creator's
 * looper, whose handleMessage then calls onSuccess, onError or onProgress on that thread, in
 * posting order.
 */
package net.jalvovia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import net.model.HttpResult;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AsyncCallback<R, E extends HttpResult> implements ResultCallback<R> {
    public static final int WHAT_SUCCESS = 0;
    public static final int WHAT_PROGRESS = 1;
    public static final int WHAT_FAILURE = 2;

    public Handler handler;

    /**
     * The looper is captured here, so results arrive on the constructing thread; a thread without
     * a looper logs an error and falls back to the main looper.
     */
    public AsyncCallback() {
        Looper looper = Looper.myLooper();

        if (looper == null) {
            Log.e("AsyncHandler", "Async Callback must have Looper");
            looper = Looper.getMainLooper();
        }

        handler = new CallbackHandler<>(this, looper);
    }

    public abstract void onFailure(Call call, IOException e);
    public abstract void onResponse(Response response);

    /**
     * Default ignores progress; override to show it.
     */
    public void onProgress(long bytesDone, long bytesTotal) {}

    /**
     * final so every failure takes the handler route; the response is null for network failures.
     */
    public final void postFailure(E result, Exception exception, Response response) {
        FailureMessage<E> data = new FailureMessage<>();
        data.result = result;
        data.exception = exception;
        data.response = response;

        handler.sendMessage(handler.obtainMessage(WHAT_FAILURE, data));
    }

    public void postProgress(long bytesDone, long bytesTotal) {
        ProgressMessage data = new ProgressMessage();
        data.bytesDone = bytesDone;
        data.bytesTotal = bytesTotal;
        handler.sendMessage(handler.obtainMessage(WHAT_PROGRESS, data));
    }

    public void postSuccess(R result, Response response) {
        SuccessMessage<R> data = new SuccessMessage<>();
        data.body = result;
        data.response = response;
        handler.sendMessage(handler.obtainMessage(WHAT_SUCCESS, data));
    }

    /**
     * Dispatches on the what codes above and calls back into the owning AsyncCallback.
     */
    public static class CallbackHandler<R, E extends HttpResult> extends Handler {
        public AsyncCallback<R, E> owner;

        public CallbackHandler(AsyncCallback<R, E> owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Unknown what values are ignored.
            switch (msg.what) {
                case WHAT_PROGRESS:
                    ProgressMessage progressMessage = (ProgressMessage) msg.obj;
                    owner.onProgress(progressMessage.bytesDone, progressMessage.bytesTotal);
                    break;
                case WHAT_FAILURE:
                    // postFailure sends WHAT_FAILURE only with a FailureMessage<E>, so this cast
                    // matches what it builds.
                    FailureMessage<E> failureMessage = (FailureMessage<E>) msg.obj;
                    owner.onError(failureMessage.result, failureMessage.exception, failureMessage.response);
                    break;
                case WHAT_SUCCESS:
                    SuccessMessage<R> responseMessage = (SuccessMessage<R>) msg.obj;
                    owner.onSuccess(responseMessage.body, responseMessage.response);
                    break;
            }
        }
    }

    public static class ProgressMessage {
        public long bytesDone;
        public long bytesTotal;
    }

    public static class SuccessMessage<R> {
        public R body;
        public Response response;
    }

    public static class FailureMessage<E extends HttpResult> {
        public E result;
        public Exception exception;
        public Response response;
    }
}
