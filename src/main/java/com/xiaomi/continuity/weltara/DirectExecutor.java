package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Executor side of the SDK listeners: WeltaRaManager hands every binder callback to the
 * listener's execute. By default the work runs at once on the calling (binder) thread; a listener
 * overrides execute to move its callbacks to a thread of its choice.
 */
public interface DirectExecutor extends Executor {
    @Override
    default void execute(@NonNull Runnable command) {
        command.run();
    }
}
