package ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one piece of work off the main thread and hands its result (or what it threw) to the
 * callbacks on the main thread. Either callback may be null.
 */
public class AsyncTask2<T> {
    public interface AsyncTaskCallback<T> {
        T run() throws Throwable;
    }

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface ErrorCallback {
        void onError(Throwable error);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AsyncTaskCallback<T> task;
    private final SuccessCallback<T> successCallback;
    private final ErrorCallback errorCallback;
    private volatile boolean cancelled;

    public AsyncTask2(AsyncTaskCallback<T> task, SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        this.task = task;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public AsyncTask2<T> execute() {
        EXECUTOR.execute(() -> {
            try {
                final T result = task.run();
                MAIN.post(() -> {
                    if (!cancelled && successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                });
            } catch (final Throwable t) {
                MAIN.post(() -> {
                    if (!cancelled && errorCallback != null) {
                        errorCallback.onError(t);
                    }
                });
            }
        });
        return this;
    }

    /** The callbacks are not told after this; work already running goes on. */
    public void cancel() {
        cancelled = true;
    }
}
