/*
 * Base for conditions driven by an outside event: startWatch begins monitoring, and the first
 * event or destroy, whichever comes first, ends it.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;

/**
 * Implements the stop-monitor logic.
 */
public abstract class EventRunCondition extends RunCondition {
    private boolean mStopRequested;

    /**
     * 此方法必须调用一次. 否则事件不会到达.
     */
    public final void startWatch() {
        startMonitor();
    }

    /**
     * Call this to deliver event.
     */
    protected final void eventArrived() {
        satisfied();
        requestStopMonitor();
    }

    @Override
    public final void destroy(Context ctx) {
        requestStopMonitor();
        super.destroy(ctx);
    }

    protected abstract void startMonitor();
    protected abstract void stopMonitor();

    /**
     * The flag, checked under the monitor, lets stopMonitor run at most once; stopMonitor itself
     * runs outside the monitor.
     */
    private void requestStopMonitor() {
        synchronized (this) {
            if (mStopRequested) {
                return;
            }
            mStopRequested = true;
        }
        stopMonitor();
    }
}
