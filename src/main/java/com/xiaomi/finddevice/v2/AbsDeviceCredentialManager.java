/*
 * Keeps a list of change listeners, each paired with the Handler that must run its callback, and
 * announces a new device credential to all of them. notifyDeviceCredentialChange posts one
 * callback per pair and then triggers the batch job service with the DEVICE_CREDENTIAL_CHANGED
 * event. All three methods that touch the list are synchronized on the manager.
 */
package com.xiaomi.finddevice.v2;

import android.os.Handler;
import android.util.Pair;

import job.JobEvent;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import java.util.ArrayList;
import java.util.List;

import app.proxy.Logger;

public abstract class AbsDeviceCredentialManager implements IDeviceCredentialManager {
    private static void notifyDeviceCredentialChangeToListener(
            final IDeviceCredential deviceCredential,
            final Pair<OnChangeListener, Handler> listener) {
        // Posting makes the callback run later on the handler's thread, outside the manager's
        // lock, rather than on the caller's thread.
        listener.second.post(new Runnable() {
            @Override
            public void run() {
                listener.first.onDeviceCredentialChanged(deviceCredential);
            }
        });
    }

    private List<Pair<OnChangeListener, Handler>> mOnChangeListeners =
            new ArrayList<Pair<OnChangeListener, Handler>>();

    @Override
    public synchronized void addOnChangeListener(OnChangeListener listener, Handler handler) {
        if (listener == null || handler == null) {
            throw new IllegalArgumentException("Both listener and handler can not be null. ");
        }

        int count = mOnChangeListeners.size();
        Pair<OnChangeListener, Handler> pair;
        for (int i = 0; i < count; i++) {
            pair = mOnChangeListeners.get(i);
            // Listeners are matched by identity; adding one again, even with another handler,
            // keeps the first pair unchanged.
            if (pair.first == listener) {
                Logger.info("Already add. ");
                return;
            }
        }

        mOnChangeListeners.add(Pair.create(listener, handler));
    }

    public synchronized void notifyDeviceCredentialChange(IDeviceCredential newDeviceCredential) {
        for (Pair<OnChangeListener, Handler> listener : mOnChangeListeners) {
            notifyDeviceCredentialChangeToListener(newDeviceCredential, listener);
        }
        // The job is triggered even when no listener is registered.
        BatchJobService.triggerNow(Application.getCurrent(), JobEvent.DEVICE_CREDENTIAL_CHANGED);
    }

    @Override
    public synchronized void removeOnChangeListener(OnChangeListener listener) {
        int count = mOnChangeListeners.size();
        Pair<OnChangeListener, Handler> pair;
        for (int i = 0; i < count; i++) {
            pair = mOnChangeListeners.get(i);
            if (pair.first == listener) {
                // Returning right after the removal means the loop never reads the shifted
                // indices.
                mOnChangeListeners.remove(i);
                return;
            }
        }

        Logger.info("Not added. ");
    }
}
