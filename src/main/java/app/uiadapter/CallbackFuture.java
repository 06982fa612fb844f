package app.uiadapter;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A task for an executor that tells its listener once it is done (with a result, a failure or a
 * cancel). The listener runs on the thread that finished the task.
 */
public class CallbackFuture<T> extends FutureTask<T> {
    public interface OnCompleteListener<T> {
        void onComplete(CallbackFuture<T> future);
    }

    private final OnCompleteListener<T> listener;

    public CallbackFuture(Callable<T> callable) {
        this(callable, null);
    }

    public CallbackFuture(Callable<T> callable, OnCompleteListener<T> listener) {
        super(callable);
        this.listener = listener;
    }

    @Override
    protected void done() {
        if (listener != null) {
            listener.onComplete(this);
        }
    }
}
