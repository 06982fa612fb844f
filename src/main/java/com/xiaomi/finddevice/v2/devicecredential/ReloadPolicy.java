/*
 * Serialises provisioning of the trusted-environment device credential and limits how often it is
 * retried. Both public entry points are synchronized and funnel into performReloadLocked, which
 * calls provision and records the outcome and time of each attempt. Recent no-key and server-side
 * failures are replayed for a while instead of being retried. Ordinary reloads run only while the
 * credential is unprovisioned, whereas forced reloads also run on a provisioned device until one
 * succeeds. Checked failures are mapped to CodedCredentialException error codes.
 */
package com.xiaomi.finddevice.v2.devicecredential;

import android.content.Context;

import com.xiaomi.finddevice.v2.DeviceCredentialTZ;

import account.auth.FindService;
import devicecredential2.CredentialErrors;
import finddevice.SdkKeyProvider;
import finddevice.ServiceClient;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class ReloadPolicy {
    private Context mContext;
    private DeviceCredentialTZ mDeviceCredentialTZ;
    /**
     * Set after the first successful forced reload and never cleared, so later forced reloads on a
     * provisioned device are refused with -108.
     */
    private volatile boolean mForceReloadSuccess = false;
    /**
     * Null after a successful attempt. Together with mLastReloadTime it drives the five-minute
     * replay in performReloadLocked; the time stays -1 until the first attempt.
     */
    private CredentialErrors.CodedCredentialException mLastReloadError = null;
    private long mLastReloadTime = -1;

    public ReloadPolicy(Context context, DeviceCredentialTZ deviceCredentialTZ) {
        this.mContext = context;
        this.mDeviceCredentialTZ = deviceCredentialTZ;
    }

    public synchronized void handleReload() throws CredentialErrors.CodedCredentialException {
        try {
            // A provisioned credential needs no reload, so this returns without calling provision.
            if (!this.mDeviceCredentialTZ.isProvisioned()) {
                performReloadLocked();
            }
        } catch (ServiceClient.ServiceException e) {
            throw new CredentialErrors.CodedCredentialException(-101);
        }
    }

    public synchronized void handleForceReload() throws CredentialErrors.CodedCredentialException {
        try {
            // An unprovisioned credential is always reloaded. A provisioned one is reloaded only
            // if no forced reload has succeeded yet; if the reload throws, the flag stays false
            // and the next forced call tries again.
            if (!this.mDeviceCredentialTZ.isProvisioned() || !this.mForceReloadSuccess) {
                performReloadLocked();
                this.mForceReloadSuccess = true;
                return;
            }
            throw new CredentialErrors.CodedCredentialException(-108);
        } catch (ServiceClient.ServiceException e) {
            throw new CredentialErrors.CodedCredentialException(-101);
        }
    }

    private void performReloadLocked() throws CredentialErrors.CodedCredentialException {
        CredentialErrors.CodedCredentialException lastReloadError = this.mLastReloadError;
        // Only -106 and -107 are replayed; -101 and -105 results are retried on the very next
        // call.
        if (lastReloadError != null && (lastReloadError.errorCode == -107 || this.mLastReloadError.errorCode == -106)) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: a -107 failure recorded at 1,000,000 ms makes a call at 1,200,000 ms
            // rethrow it (200,000 < 300,000), while a call at 1,400,000 ms retries. A recorded
            // time at or after now, as after the clock moves back, also retries.
            long lastReloadTime = this.mLastReloadTime;
            // Repeat the last server-side failure for 5 minutes instead of retrying
            if (lastReloadTime < currentTimeMillis && currentTimeMillis - lastReloadTime < 300000) {
                throw this.mLastReloadError;
            }
        }
        CredentialErrors.CodedCredentialException reloadError = null;
        try {
            // A false result means the server had no key to hand out, recorded as -106.
            if (!this.mDeviceCredentialTZ.provision(this.mContext, true, SdkKeyProvider.getInstance())) {
                XLogger.loge("No available key on server. ");
                reloadError = new CredentialErrors.CodedCredentialException(-106);
                throw reloadError;
            }
        } catch (ServiceClient.ServiceException e) {
            XLogger.log(e);
            reloadError = new CredentialErrors.CodedCredentialException(-101);
            throw reloadError;
        } catch (InterruptedException e) {
            XLogger.loge(e);
            reloadError = new CredentialErrors.CodedCredentialException(-107);
            throw reloadError;
        } catch (FindService.ResponseException e) {
            XLogger.loge(e);
            reloadError = new CredentialErrors.CodedCredentialException(-107);
            throw reloadError;
        } catch (FindService.HttpException e) {
            XLogger.loge(e);
            reloadError = new CredentialErrors.CodedCredentialException(-107);
            throw reloadError;
        } catch (FindService.RequestException e) {
            XLogger.loge(e);
            reloadError = new CredentialErrors.CodedCredentialException(-107);
            throw reloadError;
        } catch (FindService.ApiException e) {
            XLogger.loge(e);
            reloadError = new CredentialErrors.CodedCredentialException(-107);
            throw reloadError;
        } catch (IOException e) {
            XLogger.loge(e);
            reloadError = new CredentialErrors.CodedCredentialException(-105);
            throw reloadError;
        } finally {
            this.mLastReloadError = reloadError;
            this.mLastReloadTime = System.currentTimeMillis();
        }
    }
}
