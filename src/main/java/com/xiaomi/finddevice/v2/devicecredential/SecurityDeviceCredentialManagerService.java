/*
 * Serves a Binder interface that lets permitted callers ask whether keys live in the trusted
 * environment, read the device id, sign data and force a credential reload. Transaction 1 answers
 * inline. Transactions 2, 3 and 4 check the permission and interface, read a listener binder,
 * queue work on the foreground or background executor and return at once; the result or error code
 * reaches the listener later. mRemoteCallCounts counts calls in progress, rising when a
 * transaction starts and falling when the inline call or queued task ends. Reloads from sign and
 * forceReload share one ReloadPolicy, so its locking and retry throttle apply across both.
 */
package com.xiaomi.finddevice.v2.devicecredential;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import finddevice.FindExecutor;
import com.xiaomi.finddevice.common.util.KeyTool;
import com.xiaomi.finddevice.v2.DeviceCredentialTZ;
import devicecredential2.CredentialErrors;
import devicecredential2.ListenerStubHelper;
import devicecredential2.RemoteCallFinishedListener;
import finddevice.ServiceClient;

import java.util.concurrent.atomic.AtomicInteger;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;

public class SecurityDeviceCredentialManagerService extends Binder {

    private Context mContext;
    private DeviceCredentialTZ mDeviceCredentialTZ;
    /**
     * Used only in log lines to show how many calls are in flight.
     */
    private final AtomicInteger mRemoteCallCounts = new AtomicInteger(0);
    private ReloadPolicy mReloadPolicy;

    public SecurityDeviceCredentialManagerService(Context context) {
        this.mContext = context;
        DeviceCredentialTZ deviceCredentialTZ = DeviceCredentialTZ.get();
        this.mDeviceCredentialTZ = deviceCredentialTZ;
        this.mReloadPolicy = new ReloadPolicy(this.mContext, deviceCredentialTZ);
    }

    private boolean isThisDeviceSupported() {
        // The other operations throw -100 when this is false; transaction 1 reports it to the
        // caller as 1 or 0.
        return XDeviceInfo.getKeyStoreTypeUnblocking() == XDeviceInfo.KeyStoreType.TZ;
    }

    private String getSecurityDeviceId() throws CredentialErrors.CodedCredentialException {
        if (!isThisDeviceSupported()) {
            throw new CredentialErrors.CodedCredentialException(-100);
        }
        try {
            return this.mDeviceCredentialTZ.getFId();
        } catch (ServiceClient.ServiceException e) {
            XLogger.loge(e);
            throw new CredentialErrors.CodedCredentialException(-101);
        }
    }

    /**
     * Checks run in order: device support (-100), key type 0 or 1 (-102), then non-null, non-empty
     * data (-103). Only after all three pass may a reload and the signing happen.
     */
    public byte[] sign(int keyType, byte[] data, boolean reloadIfNecessary) throws CredentialErrors.CodedCredentialException {
        if (!isThisDeviceSupported()) {
            throw new CredentialErrors.CodedCredentialException(-100);
        } else if (keyType != 1 && keyType != 0) {
            throw new CredentialErrors.CodedCredentialException(-102);
        } else if (data == null || data.length <= 0) {
            throw new CredentialErrors.CodedCredentialException(-103);
        } else {
            try {
                // A reload is attempted only when the caller asked for one and the credential is
                // unprovisioned. handleReload checks provisioning again under its lock, so a
                // caller that waited behind a successful reload skips provisioning.
                if (reloadIfNecessary && !this.mDeviceCredentialTZ.isProvisioned()) {
                    this.mReloadPolicy.handleReload();
                }
                try {
                    byte[] signature = this.mDeviceCredentialTZ.sign(data);
                    // A signature that fails the standard-format check is reported as -104 instead
                    // of being returned.
                    if (KeyTool.isValidStandardSignature(signature)) {
                        return signature;
                    }
                    throw new CredentialErrors.CodedCredentialException(-104);
                } catch (ServiceClient.ServiceException e) {
                    throw new CredentialErrors.CodedCredentialException(-101);
                }
            } catch (ServiceClient.ServiceException e) {
                XLogger.loge(e);
                throw new CredentialErrors.CodedCredentialException(-101);
            }
        }
    }

    /**
     * Errors from handleForceReload, including -108 once a forced reload has succeeded on a
     * provisioned device, propagate to the caller as thrown.
     */
    private void forceReload() throws CredentialErrors.CodedCredentialException {
        if (!isThisDeviceSupported()) {
            throw new CredentialErrors.CodedCredentialException(-100);
        }
        this.mReloadPolicy.handleForceReload();
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int value = 0;
        // For code 1 the finally block decrements the counter even when the permission or
        // interface check throws. For the queued codes, the counter is decremented in the task
        // instead.
        if (code == 1) {
            XLogger.log("isThisDeviceSupported START: current remoteCallCounts: " + this.mRemoteCallCounts.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            try {
                enforcePermission();
                data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");
                boolean isThisDeviceSupported = isThisDeviceSupported();
                reply.writeNoException();
                // value doubles as the boolean written back, 1 for supported and 0 otherwise.
                if (isThisDeviceSupported) {
                    value = 1;
                }
                reply.writeInt(value);
            } finally {
                XLogger.log("isThisDeviceSupported END: current remoteCallCounts: " + this.mRemoteCallCounts.decrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            }
        } else if (code == 2) {
            XLogger.log("getSecurityDeviceId START: current remoteCallCounts: " + this.mRemoteCallCounts.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            enforcePermission();
            data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");
            // A null listener makes the call fail with IllegalArgumentException, since the result
            // would have nowhere to go.
            RemoteCallFinishedListener listener = ListenerStubHelper.asInterface(data.readStrongBinder());
            if (listener != null) {
                asyncGetSecurityDeviceId(listener, Binder.getCallingPid());
                reply.writeNoException();
            } else {
                throw new IllegalArgumentException("listener == null(IOnRemoteCallFinishedListener).");
            }
        } else if (code == 3) {
            XLogger.log("sign START: current remoteCallCounts: " + this.mRemoteCallCounts.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            enforcePermission();
            data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");
            RemoteCallFinishedListener listener = ListenerStubHelper.asInterface(data.readStrongBinder());
            if (listener != null) {
                // Reads must match the caller's write order: listener binder, key type, data
                // array, then an int where any nonzero value enables reload.
                int keyType = data.readInt();
                byte[] signData = data.createByteArray();
                if (data.readInt() != 0) {
                    value = 1;
                }
                asyncSign(keyType, signData, value == 1, listener, Binder.getCallingPid());
                reply.writeNoException();
            } else {
                throw new IllegalArgumentException("listener == null(IOnRemoteCallFinishedListener).");
            }
        } else if (code != 4) {
            // 1598968902 is the code Binder uses to query the interface descriptor, so it is
            // answered with the descriptor string. Any other unknown code goes to the base class.
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");
        } else {
            XLogger.log("forceReload START: current remoteCallCounts: " + this.mRemoteCallCounts.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            enforcePermission();
            data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");
            RemoteCallFinishedListener listener = ListenerStubHelper.asInterface(data.readStrongBinder());
            if (listener != null) {
                asyncForceReload(listener, Binder.getCallingPid());
                reply.writeNoException();
            } else {
                throw new IllegalArgumentException("listener == null(IOnRemoteCallFinishedListener).");
            }
        }
        return true;
    }

    private void enforcePermission() {
        // checkCallingOrSelfPermission also passes when this process itself holds the permission,
        // not only when the remote caller does.
        if (this.mContext.checkCallingOrSelfPermission("com.xiaomi.permission.ACCESS_SECURITY_DEVICE_CREDENTIAL") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Need com.xiaomi.permission.ACCESS_SECURITY_DEVICE_CREDENTIAL permission. ");
        }
    }

    private void asyncGetSecurityDeviceId(final RemoteCallFinishedListener listener, final int pid) {
        // The id lookup runs on the foreground executor. A failure is reported as an empty string
        // with its error code, a success with code 0.
        FindExecutor.getForeground().execute(new Runnable() {
            @Override
            public void run() {
                int errorCode;
                String securityDeviceId;
                try {
                    securityDeviceId = SecurityDeviceCredentialManagerService.this.getSecurityDeviceId();
                    errorCode = 0;
                } catch (CredentialErrors.CodedCredentialException e) {
                    securityDeviceId = "";
                    errorCode = e.errorCode;
                }
                try {
                    // A RemoteException here, such as when the caller has died, is only logged;
                    // the counter is still decremented below.
                    listener.onResult(errorCode, securityDeviceId);
                } catch (RemoteException e) {
                    XLogger.log("getSecurityDeviceId: " + e);
                }
                XLogger.log("getSecurityDeviceId END: current remoteCallCounts: " + SecurityDeviceCredentialManagerService.this.mRemoteCallCounts.decrementAndGet() + ", Calling Pid: " + pid);
            }
        });
    }

    private void asyncSign(final int keyType, final byte[] signData, final boolean reloadIfNecessary, final RemoteCallFinishedListener listener, final int pid) {
        // Signing and force reload run on the background executor because both may call provision
        // through ReloadPolicy.
        FindExecutor.getBackground().execute(new Runnable() {
            @Override
            public void run() {
                int errorCode = 0;
                // Starts as an empty array, so a failed sign still sends a non-null signature
                // along with the error code.
                byte[] signature = new byte[0];
                try {
                    signature = SecurityDeviceCredentialManagerService.this.sign(keyType, signData, reloadIfNecessary);
                } catch (CredentialErrors.CodedCredentialException e) {
                    errorCode = e.errorCode;
                }
                try {
                    listener.onSignResult(errorCode, signature);
                } catch (RemoteException e) {
                    XLogger.log("sign: " + e);
                }
                XLogger.log("getSecurityDeviceId END: current remoteCallCounts: " + SecurityDeviceCredentialManagerService.this.mRemoteCallCounts.decrementAndGet() + "Calling Pid: " + pid);
            }
        });
    }

    private void asyncForceReload(final RemoteCallFinishedListener listener, final int pid) {
        FindExecutor.getBackground().execute(new Runnable() {
            @Override
            public void run() {
                int errorCode;
                try {
                    SecurityDeviceCredentialManagerService.this.forceReload();
                    errorCode = 0;
                } catch (CredentialErrors.CodedCredentialException e) {
                    errorCode = e.errorCode;
                }
                try {
                    // Force reload has no payload, so success is reported through onError with
                    // code 0.
                    listener.onError(errorCode);
                } catch (RemoteException e) {
                    XLogger.log("forceReload: " + e);
                }
                XLogger.log("forceReload END: current remoteCallCounts: " + SecurityDeviceCredentialManagerService.this.mRemoteCallCounts.decrementAndGet() + ", Calling Pid: " + pid);
            }
        });
    }
}
