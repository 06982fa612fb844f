/*
 * Forwards fid reads, ECC signing and reload requests to a binder service that ServiceManager
 * looks up by name, repeating the lookup on every call. Null strings from the service become empty
 * strings, and the fid also passes through preprocessFid. A failed lookup or a RemoteException is
 * logged, calls needCheckServiceBecomeAvailable and surfaces as MTServiceNotAvailableException.
 * The constructor calls startCheckServiceBecomeAvailableThread before any of these calls can be
 * made.
 */
package com.xiaomi.finddevice.adapter;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.xiaomi.finddevice.common.MTService;

import miui.cloud.common.XLogger;

import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;

public final class MTServiceImplAbove34 extends MTService {
    public MTServiceImplAbove34() {
        startCheckServiceBecomeAvailableThread();
    }

    @Override
    public String getFid() throws MTService.MTServiceNotAvailableException {
        try {
            String fid = getService().getFid();
            // A null fid is replaced by an empty string first, so preprocessFid never receives
            // null.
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
            // A null signature is returned as an empty string, so callers get either text or an
            // exception.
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
            // The int from the service is returned unchanged. A lookup failure in getService
            // passes through the Throwable rethrow as MTServiceNotAvailableException.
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
            // No binder is cached, so each call repeats this lookup.
            IBinder binder = ServiceManager.getService("vendor.xiaomi.hardware.aidl.mtdservice.IMTService/default");
            if (binder != null) {
                service = IMTService.Stub.asInterface(binder);
            } else {
                XLogger.loge("get null binder");
            }
        } catch (Throwable tr) {
            // Any lookup error is only logged here, and the null check below turns it into the
            // same exception as a missing binder.
            XLogger.loge(tr);
        }
        if (service != null) {
            return service;
        }
        XLogger.loge("Service not available. ");
        needCheckServiceBecomeAvailable();
        throw new MTService.MTServiceNotAvailableException("Service not available. ");
    }
}
