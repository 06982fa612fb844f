/*
 * A one-shot condition holding at most one callback. Subclasses call satisfied(), which sets a
 * latch flag and then invokes the pending callback outside the monitor. wait registers a callback,
 * or returns true if the condition already holds. destroy drops the callback, so later satisfied()
 * calls notify no one, and wait then throws.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;

import miui.cloud.common.XLogger;

public abstract class RunCondition {

    private IConditionSatisfiedCallback mCallback;
    private boolean mConditionSatisfied;
    private boolean mDestroyed;

    public interface IConditionSatisfiedCallback {
        void onConditionSatisfied();
    }

    public void destroy(Context context) {
        synchronized (RunCondition.this) {
            mCallback = null;
            mDestroyed = true;
        }
    }

    /**
     * @return true means already satisfied.
     */
    public final boolean wait(IConditionSatisfiedCallback callback) {
        synchronized (RunCondition.this) {
            if (mDestroyed) {
                throw new IllegalStateException("Already destroyed. ");
            }
            if (mConditionSatisfied) {
                return true;
            }
            if (mCallback != null) {
                XLogger.log("Replace the existing pending callback. ");
            }
            // A second wait replaces the earlier callback, which is then never called.
            mCallback = callback;
            return false;
        }
    }

    protected final void satisfied() {
        IConditionSatisfiedCallback callback;
        synchronized (RunCondition.this) {
            mConditionSatisfied = true;
            callback = mCallback;
            mCallback = null;
        }
        if (callback != null) {
            callback.onConditionSatisfied();
        }
    }
}
