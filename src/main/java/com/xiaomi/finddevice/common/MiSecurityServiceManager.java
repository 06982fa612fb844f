/*
 * Binds on demand to a bundled security service and forwards a power-off password flag request to
 * it, reporting success when the service returns zero. getService binds once, then blocks on this
 * object's monitor until onServiceConnected stores the interface and calls notifyAll. mIsBind and
 * mService are shared state guarded by that monitor.
 */
package com.xiaomi.finddevice.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.micloudsdk.utils.ThreadUtil;

import main.java.com.xiaomi.bspsecurity.IMSCInterface;

import miui.cloud.common.XLogger;

public class MiSecurityServiceManager implements ServiceConnection {

    private IMSCInterface mService;
    private boolean mIsBind;
    private Context mContext;

    public MiSecurityServiceManager(Context context) {
        mContext = context;
    }

    public boolean setPowerOffPasswordFlagToFastboot(boolean enable) throws MiSecurityNotAvailableException, RemoteException, InterruptedException {
        ThreadUtil.ensureWorkerThread();

        // May block until the service connects, or throws if binding is refused.
        long result = getService().setPowerOffPasswordFlagToFastboot(enable);
        XLogger.logi("result: " + result);
        // Only a zero result counts as success; any other value, such as -1, gives false.
        return result == 0;
    }

    /**
     * Unbinds if bound and clears mIsBind and mService, so a later call binds again.
     */
    public synchronized void release() {
        if (mIsBind) {
            mContext.unbindService(this);
            mIsBind = false;
        }
        mService = null;
    }

    @Override
    public synchronized void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mService = IMSCInterface.Stub.asInterface(iBinder);
        // Wakes callers blocked in getService; they can run because wait() released the monitor.
        notifyAll();
        XLogger.logi("onServiceConnected. ");
    }

    @Override
    public synchronized void onServiceDisconnected(
            ComponentName componentName) {
        // mService and mIsBind stay as they are; only release clears them.
        XLogger.logi("onServiceDisConnected. ");
    }

    private synchronized IMSCInterface getService() throws MiSecurityNotAvailableException, InterruptedException {
        if (mIsBind == false) {
            Intent intent = new Intent();
            intent.setAction("com.xiaomi.bspsecurity.MSCService");
            intent.setPackage("com.xiaomi.bspsecurity");
            // On failure mIsBind stays false, so the next call tries to bind again.
            if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                throw new MiSecurityNotAvailableException("Can't bind service");
            } else {
                mIsBind = true;
            }
        }

        // The check repeats after every wakeup because wait() can return before mService is set.
        while (true) {
            if (mService != null) {
                return mService;
            }

            wait();
        }
    }

    public static class MiSecurityNotAvailableException extends Exception {
        public MiSecurityNotAvailableException(String msg) {
            super(msg);
        }
    }
}
