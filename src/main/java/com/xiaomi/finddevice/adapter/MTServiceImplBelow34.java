/*
 * Sends fid reads, ECC signing and reload requests to the V1_0 IMTService, which is obtained from
 * its static getService on every call. Null strings from the service become empty strings, and the
 * fid also passes through preprocessFid. Failed lookups and RemoteExceptions are logged, call
 * needCheckServiceBecomeAvailable and are rethrown as MTServiceNotAvailableException. The
 * constructor calls startCheckServiceBecomeAvailableThread.
 */
package com.xiaomi.finddevice.adapter;

import android.os.RemoteException;

import com.xiaomi.finddevice.common.MTService;

import java.util.NoSuchElementException;

import miui.cloud.common.XLogger;

import vendor.xiaomi.hardware.mtdservice.V1_0.IMTService;

public final class MTServiceImplBelow34 extends MTService {
    public MTServiceImplBelow34() {
        startCheckServiceBecomeAvailableThread();
    }

    @Override
    public String getFid() throws MTService.MTServiceNotAvailableException {
        try {
            String fid = getService().getFid();
            // A null fid becomes an empty string before preprocessFid sees it.
            return preprocessFid(fid != null ? fid : "");
        } catch (RemoteException e) {
            XLogger.loge("Service not available. ");
            needCheckServiceBecomeAvailable();
            throw new MTService.MTServiceNotAvailableException(e);
        } catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public String eccSign(int index, String challenge) throws MTService.MTServiceNotAvailableException {
        try {
            String eccSign = getService().eccSign(index, challenge);
            // A null signature is returned as an empty string rather than null.
            return eccSign != null ? eccSign : "";
        } catch (RemoteException e) {
            XLogger.loge("Service not available. ");
            needCheckServiceBecomeAvailable();
            throw new MTService.MTServiceNotAvailableException(e);
        } catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public int reload(String path, String data) throws MTService.MTServiceNotAvailableException {
        try {
            // The result code is passed through as is, and only RemoteException is converted here.
            return getService().reload(path, data);
        } catch (RemoteException e) {
            XLogger.loge("Service not available. ");
            needCheckServiceBecomeAvailable();
            throw new MTService.MTServiceNotAvailableException(e);
        } catch (Throwable t) {
            throw t;
        }
    }

    private IMTService getService() throws MTService.MTServiceNotAvailableException {
        IMTService service = null;
        try {
            // This lookup may fail with RemoteException or NoSuchElementException. Both are only
            // logged, so the null check below raises the single not-available exception.
            service = IMTService.getService();
        } catch (RemoteException e) {
            XLogger.loge(e);
        } catch (NoSuchElementException e) {
            XLogger.loge(e);
        }
        if (service != null) {
            return service;
        }
        XLogger.loge("Service not available. ");
        needCheckServiceBecomeAvailable();
        throw new MTService.MTServiceNotAvailableException("Service not available. ");
    }
}
