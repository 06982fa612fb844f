package util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Runs tasks on one Looper: the executor that Context.bindService takes (Android Q and later), so
 * the connection callbacks arrive on that looper's thread.
 */
public class LooperHandler extends Handler implements Executor {

    public LooperHandler(@NonNull Looper looper) {
        super(looper);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        if (!post(command)) {
            throw new java.util.concurrent.RejectedExecutionException(getLooper() + " is shutting down");
        }
    }
}
