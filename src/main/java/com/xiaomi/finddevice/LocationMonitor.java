/*
 * Binder call hook that logs the calling thread's stack trace and the call's code, parcels and
 * flags, then forwards the transaction unchanged.
 */
package com.xiaomi.finddevice;

import android.location.MiuiLocationManagerProxy;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;

import miui.cloud.common.XLogger;

public class LocationMonitor implements MiuiLocationManagerProxy.IInvokeMonitor {
    public boolean onInvoke(IBinder b, int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        XLogger.log(Arrays.toString(Thread.currentThread().getStackTrace()), String.format("code: %s, data: %s, reply %s, flags %s. ", new Object[]{Integer.valueOf(code), data, reply, Integer.valueOf(flags)}));
        // Forwarding keeps the intercepted call working; the caller gets transact's own result.
        return b.transact(code, data, reply, flags);
    }
}
