/*
 * Receives send results on whatever thread calls the stub and delivers each one to the wrapped
 * SendResultCallback through the given executor. onResult only schedules the work; forwardResult
 * runs on the executor with the same xid and result.
 */
package com.xiaomi.continuity.channel;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.Executor;

public class ExecutorResultCallback extends SendResultCallback2.SendResultCallbackStub {

    @NonNull
    public final SendResultCallback lListener;
    @NonNull
    public final Executor executor;

    public ExecutorResultCallback(@NonNull SendResultCallback lListener, @NonNull Executor executor) {
        this.lListener = Objects.requireNonNull(lListener, "invalid null lListener");
        this.executor = executor;
    }
    public final void forwardResult(int xid, String result) {
        lListener.onResult(xid, result);
    }

    @NonNull
    public SendResultCallback getLListener() {
        return lListener;
    }
    @Override
    public void onResult(int xid, String result) {
        // Returns at once; delivery order follows the executor, so a multi-threaded pool may hand
        // results over out of order.
        executor.execute(() -> forwardResult(xid, result));
    }

    @NonNull
    public Executor getExecutor() {
        return executor;
    }
}
