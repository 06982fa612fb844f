/*
 * Keeps one NoiseService per process and guards its start. startService refuses non-owner users
 * and any start while one is pending or running, reporting NOT_OWN_USER or CONFLICT through the
 * callback, then launches the service in the foreground. The service reports back through
 * setService and removeService, which clear the pending flag and notify the callback of start and
 * stop.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.v2.command.NoiseService;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;

import app.proxy.Logger;

public class NoiseServiceManager {
    public enum FailedReason {
        CONFLICT,
        NOT_OWN_USER;
    }

    public interface NoiseServiceCallback {
        void onServiceStarted(long timeout);
        void onServiceStopped();
        void onStartFailed(FailedReason reason);
    }
    private NoiseService mNoiseService;
    private Context mContext;
    private NoiseServiceCallback mCallback;
    /**
     * Set when a start intent is sent and cleared only by setService, so a start that never
     * reports back makes later starts fail with CONFLICT.
     */
    private boolean mIsStaring = false;

    private static volatile NoiseServiceManager sInstance;

    private NoiseServiceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static NoiseServiceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NoiseServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new NoiseServiceManager(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isServiceRunning() {
        return mNoiseService != null;
    }

    public void removeService() {
        mNoiseService = null;
        if (mCallback != null) {
            mCallback.onServiceStopped();
        }
        // The callback is dropped after the stop notice, so each new session needs setCallback
        // again.
        mCallback = null;
    }

    public void setCallback(NoiseServiceCallback callback) {
        mCallback = callback;
    }

    public void setService(NoiseService service) {
        mNoiseService = service;
        mIsStaring = false;
        // A null service only clears the pending flag without notifying; a real one reports a
        // fixed 60000 ms timeout.
        if (mCallback != null && service != null) {
            mCallback.onServiceStarted(60000L);
        }
    }

    public void startService(String operator, String sourceDeviceName) {
        // Failures are reported only when a callback is set; otherwise the call just returns.
        if (!OwnerChecker.isOwnerUser()) {
            if (mCallback != null) {
                Logger.info("not own user");
                mCallback.onStartFailed(FailedReason.NOT_OWN_USER);
            }
            return;
        }

        if (mIsStaring) {
            if (mCallback != null) {
                Logger.info("STARTING...");
                mCallback.onStartFailed(FailedReason.CONFLICT);
            }
            return;
        }

        if (mNoiseService != null) {
            if (mCallback != null) {
                Logger.info("RUNNING...");
                mCallback.onStartFailed(FailedReason.CONFLICT);
            }
            return;
        }

        mIsStaring = true;
        Intent startService = new Intent(mContext, NoiseService.class);
        // Extras are added only for non-null, non-empty values.
        if (operator != null && !operator.isEmpty()) {
            startService.putExtra("operator", operator);
        }
        if (sourceDeviceName != null && !sourceDeviceName.isEmpty()) {
            startService.putExtra("source_device_name", sourceDeviceName);
        }
        ForegroundNotifications.startForegroundServiceSafely(mContext, startService);
    }
    public void stopService() {
        if (!OwnerChecker.isOwnerUser()) {
            return;
        }

        // mNoiseService is not cleared here; it stays set until removeService runs.
        if (mNoiseService != null) {
            Intent stopService = new Intent(mContext, NoiseService.class);
            mContext.stopService(stopService);
        }
    }



}
