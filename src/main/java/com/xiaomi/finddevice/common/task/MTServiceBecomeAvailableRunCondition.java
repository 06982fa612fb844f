/*
 * Becomes satisfied the first time MTService reports that it became available. startMonitor
 * registers a listener with a main-looper Handler, and stopMonitor removes that same listener.
 */
package com.xiaomi.finddevice.common.task;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.finddevice.common.MTService;

public class MTServiceBecomeAvailableRunCondition extends EventRunCondition {
    private MTService.OnServiceBecomeAvailableListener mListener;

    @Override
    protected void startMonitor() {
        mListener = new MTService.OnServiceBecomeAvailableListener() {
            @Override
            public void onMTServiceBecomeAvailable(MTService mtService) {
                // Satisfies the condition and stops monitoring, which removes this listener.
                eventArrived();
            }
        };
        MTService.get().addOnServiceBecomeAvailableListener(
                mListener, new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void stopMonitor() {
        MTService.get().removeOnServiceBecomeAvailableListener(mListener);
    }
}
