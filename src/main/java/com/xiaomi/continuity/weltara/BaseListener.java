package com.xiaomi.continuity.weltara;

/**
 * Common base of the connection listeners. Callbacks are run through {@link #execute(Runnable)},
 * which by default runs them on the calling thread.
 */
public interface BaseListener extends DirectExecutor {
}
