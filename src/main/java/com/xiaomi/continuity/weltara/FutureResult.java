/*
 * The instance lock guards the completion flags, the stored values and both callback lists, and a
 * one-count latch releases waiters. Each completer copies its callback list under the lock and
 * runs the copy outside it, so a callback may register further callbacks without blocking on the
 * lock. Registration and completion both decide under that lock, so each callback is either in the
 * copy the completer runs or is run by the registering thread, never both.
 */
package com.xiaomi.continuity.weltara;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The result of an asynchronous service call: completed once, by setResult or setError. Success
 * and failure callbacks registered before completion run when it completes (on the completing
 * thread); registered after, they run at once. await blocks until completion or the timeout.
 */
public class FutureResult<T> {

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface FailureCallback {
        void onFailure(int errorCode, String message);
    }

    private final CountDownLatch latch = new CountDownLatch(1);
    private final List<SuccessCallback<T>> successCallbacks = new ArrayList<>();
    private final List<FailureCallback> failureCallbacks = new ArrayList<>();
    /**
     * done is set by whichever of setResult or setError comes first; failed records which one it
     * was, and so whether result or errorCode and message hold the outcome.
     */
    private boolean done;
    private boolean failed;
    private T result;
    private int errorCode;
    private String message;

    public void setResult(T result) {
        List<SuccessCallback<T>> callbacks;
        synchronized (this) {
            // Later completions are dropped without notice, so a second setResult, or a setError
            // after a result, changes nothing.
            if (done) {
                return;
            }
            this.result = result;
            done = true;
            callbacks = new ArrayList<>(successCallbacks);
        }
        // The latch opens before the callbacks run, so an await caller can resume while callbacks
        // are still running.
        latch.countDown();
        for (SuccessCallback<T> callback : callbacks) {
            callback.onSuccess(result);
        }
    }

    public void setError(int errorCode, String message) {
        List<FailureCallback> callbacks;
        synchronized (this) {
            if (done) {
                return;
            }
            this.errorCode = errorCode;
            this.message = message;
            failed = true;
            done = true;
            callbacks = new ArrayList<>(failureCallbacks);
        }
        latch.countDown();
        for (FailureCallback callback : callbacks) {
            callback.onFailure(errorCode, message);
        }
    }

    public FutureResult<T> onSuccess(SuccessCallback<T> callback) {
        boolean runNow;
        synchronized (this) {
            runNow = done && !failed;
            // Once done, the callback is never stored; a success callback on a failed future is
            // simply ignored.
            if (!done) {
                successCallbacks.add(callback);
            }
        }
        if (runNow) {
            // result was written before done under the same lock this thread just held, so reading
            // it outside the lock sees the stored value.
            callback.onSuccess(result);
        }
        return this;
    }

    public FutureResult<T> onFailure(FailureCallback callback) {
        boolean runNow;
        synchronized (this) {
            runNow = done && failed;
            if (!done) {
                failureCallbacks.add(callback);
            }
        }
        if (runNow) {
            callback.onFailure(errorCode, message);
        }
        return this;
    }

    /** Waits up to timeoutMs for completion; true when the result or error has arrived. */
    public boolean await(long timeoutMs) {
        try {
            return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the caller still see the interruption; returning
            // false makes it look the same as a timeout.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
