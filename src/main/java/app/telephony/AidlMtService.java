package app.telephony;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;

import finddevice.ServiceClient;

import app.proxy.Logger;

/**
 * ServiceClient over the AIDL vendor service; every transport failure calls markAvailable before
 * surfacing as ServiceException.
 */
public final class AidlMtService extends ServiceClient {

    public static final int KEY_TYPE_ONE = 1;
    public static final int KEY_TYPE_TWO = 2;
    public static final int KEY_TYPE_THREE = 3;

    public static final String SERVICE_PACKAGE = "com.xiaomi.mtservice";
    public static final String SERVICE_DESCRIPTOR = "xiaomi.IMTService";

    public AidlMtService() {
        startAvailabilityGuard();
    }

    /**
     * Any Throwable, including lookup failures, counts as unavailable rather than propagating.
     */
    public static boolean isAidlServiceAvailable() {
        try {
            String AIDL_SERVICE_PATH = "vendor.xiaomi.hardware.aidl.mtdservice.IMTService/default";
            IBinder binder = ServiceManager.getService(AIDL_SERVICE_PATH);

            if (binder == null) {
                Logger.warn("isStorageServiceAvailable: binder is null");
                return false;
            } else if (IMTService.Stub.asInterface(binder) == null) {
                Logger.warn("isStorageServiceAvailable: service is null");
                return false;
            } else {
                return true;
            }
        } catch (Throwable t) {
            Logger.warn("isStorageServiceAvailable: exception", t);
            return false;
        }
    }

    @Override
    public String readKey(int keyType, String dataInHex) throws ServiceException {
        try {
            final IMTService service = getAidlService();

            String result = service.transformData(keyType, dataInHex);
            if (result == null) {
                // Callers always get a non-null string even if the service returns null.
                result = ""; /* just in case to prevent NPE */
            }
            return result;
        } catch (RemoteException e) {
            Logger.warn("Service not available. ");
            // Run before rethrowing, so the base class state is updated on every transport
            // failure.
            markAvailable();
            throw new ServiceException(e);
        } finally {
        }
    }

    @Override
    public String getFid2() throws ServiceException {
        try {
            final IMTService service = getAidlService();

            String fid = service.getFid();
            if (fid == null) {
                fid = "";
            }
            // A null FID becomes empty before normalizing, so normalizeFid never sees null.
            return normalizeFid(fid);
        } catch (RemoteException e) {
            Logger.warn("Service not available. ");
            markAvailable();
            throw new ServiceException(e);
        }
    }

    @Override
    public int verifyKey(String es, String sign) throws ServiceException {
        try {
            final IMTService service = getAidlService();

            return service.checkSignature(es, sign);
        } catch (RemoteException e) {
            Logger.warn("Service not available. ");
            markAvailable();
            throw new ServiceException(e);
        } finally {
        }
    }

    /**
     * Looks the binder up on every call instead of caching it, so a restarted service is picked
     * up.
     */
    public final IMTService getAidlService() throws ServiceException {
        IMTService service = null;
        try {
            String AIDL_SERVICE_PATH = "vendor.xiaomi.hardware.aidl.mtdservice.IMTService/default";
            IBinder binder = ServiceManager.getService(AIDL_SERVICE_PATH);
            if (binder != null) {
                service = IMTService.Stub.asInterface(binder);
            } else {
                Logger.warn("get null binder");
            }
        } catch (Throwable t) {
            Logger.warn(t);
        }

        if (service == null) {
            Logger.warn("Service not available. ");
            markAvailable();
            // Unlike the storage clients, this does not retry; it fails fast with
            // ServiceException.
            throw new ServiceException("Service not available. ");
        }
        return service;
    }
}
