package com.xiaomi.finddevice.v2.devicecredential;

import android.content.Context;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.SDKMTServiceKeyProvider;
import com.xiaomi.finddevice.v2.DeviceCredentialTZ;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.security.devicecredential.SecurityDeviceCredentialManager;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class ReloadPolicy {
    private Context mContext;
    private DeviceCredentialTZ mDeviceCredentialTZ;
    private volatile boolean mForceReloadSuccess = false;
    private SecurityDeviceCredentialManager.OperationFailedException mLastReloadError = null;
    private long mLastReloadTime = -1;

    public ReloadPolicy(Context context, DeviceCredentialTZ deviceCredentialTZ) {
        this.mContext = context;
        this.mDeviceCredentialTZ = deviceCredentialTZ;
    }

    public synchronized void handleReload() throws SecurityDeviceCredentialManager.OperationFailedException {
        try {
            if (!this.mDeviceCredentialTZ.isProvisioned()) {
                performReloadLocked();
            }
        } catch (MTService.MTServiceNotAvailableException e) {
            throw new SecurityDeviceCredentialManager.OperationFailedException(-101);
        }
    }

    public synchronized void handleForceReload() throws SecurityDeviceCredentialManager.OperationFailedException {
        try {
            if (!this.mDeviceCredentialTZ.isProvisioned() || !this.mForceReloadSuccess) {
                performReloadLocked();
                this.mForceReloadSuccess = true;
                return;
            }
            throw new SecurityDeviceCredentialManager.OperationFailedException(-108);
        } catch (MTService.MTServiceNotAvailableException e) {
            throw new SecurityDeviceCredentialManager.OperationFailedException(-101);
        }
    }

    private void performReloadLocked() throws SecurityDeviceCredentialManager.OperationFailedException {
        SecurityDeviceCredentialManager.OperationFailedException lastReloadError = this.mLastReloadError;
        if (lastReloadError != null && (lastReloadError.errorCode == -107 || this.mLastReloadError.errorCode == -106)) {
            long currentTimeMillis = System.currentTimeMillis();
            long lastReloadTime = this.mLastReloadTime;
            // Repeat the last server-side failure for 5 minutes instead of retrying
            if (lastReloadTime < currentTimeMillis && currentTimeMillis - lastReloadTime < 300000) {
                throw this.mLastReloadError;
            }
        }
        SecurityDeviceCredentialManager.OperationFailedException reloadError = null;
        try {
            if (!this.mDeviceCredentialTZ.provision(this.mContext, true, SDKMTServiceKeyProvider.get())) {
                XLogger.loge("No available key on server. ");
                reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-106);
                throw reloadError;
            }
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.log(e);
            reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-101);
            throw reloadError;
        } catch (InterruptedException e2) {
            XLogger.loge(e2);
            reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-107);
            throw reloadError;
        } catch (IRequestManager.BadResponseException e3) {
            XLogger.loge(e3);
            reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-107);
            throw reloadError;
        } catch (IRequestManager.RequestException e4) {
            XLogger.loge(e4);
            reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-107);
            throw reloadError;
        } catch (IRequestManager.RequestPrepareException e5) {
            XLogger.loge(e5);
            reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-107);
            throw reloadError;
        } catch (IRequestManager.OperationFailedException e6) {
            XLogger.loge(e6);
            reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-107);
            throw reloadError;
        } catch (IOException e7) {
            XLogger.loge(e7);
            reloadError = new SecurityDeviceCredentialManager.OperationFailedException(-105);
            throw reloadError;
        } finally {
            this.mLastReloadError = reloadError;
            this.mLastReloadTime = System.currentTimeMillis();
        }
    }
}
