package app.telephony;

import android.os.RemoteException;

import vendor.xiaomi.hardware.mtdservice.V1_0.IMTService;

import finddevice.ServiceClient;

import app.proxy.Logger;

import java.util.NoSuchElementException;

/**
 * ServiceClient over the HIDL IMTService service, mirroring AidlMtService's null handling and
 * failure path.
 */
public final class HidlMtService extends ServiceClient {

    public static final int KEY_TYPE_ONE = 1;
    public static final int KEY_TYPE_TWO = 2;
    public static final int KEY_TYPE_THREE = 3;

    public static final String SERVICE_PACKAGE = "com.xiaomi.mtservice";
    public static final String SERVICE_DESCRIPTOR = "xiaomi.IMTService";

    public HidlMtService() {
        startAvailabilityGuard();
    }

    /**
     * NoSuchElementException is caught along with RemoteException because a missing HIDL service
     * can surface either way.
     */
    public static boolean isHidlServiceAvailable() {
        try {
            return IMTService.getService() != null;
        } catch (RemoteException | NoSuchElementException e) {
            Logger.warn("isStorageServiceAvailable exception" + e);
            return false;
        }
    }

    @Override
    public String readKey(int keyType, String dataInHex) throws ServiceException {
        try {
            final IMTService service = getHidlService();

            String result = service.transformData(keyType, dataInHex);
            if (result == null) {
                // Callers always get a non-null string even if the service returns null.
                result = ""; /* just in case to prevent NPE */
            }
            return result;
        } catch (RemoteException e) {
            Logger.warn("Service not available. ");
            markAvailable();
            throw new ServiceException(e);
        } finally {
        }
    }

    @Override
    public String getFid2() throws ServiceException {
        try {
            final IMTService service = getHidlService();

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
            final IMTService service = getHidlService();

            return service.checkSignature(es, sign);
        } catch (RemoteException e) {
            Logger.warn("Service not available. ");
            markAvailable();
            throw new ServiceException(e);
        } finally {
        }
    }

    /**
     * Fetched per call and never retried; a missing service calls markAvailable and throws.
     */
    public final IMTService getHidlService() throws ServiceException {
        IMTService service = null;
        try {
            service = IMTService.getService();
        } catch (RemoteException e) {
            Logger.warn(e);
        } catch (NoSuchElementException e) {
            Logger.warn(e);
        }

        if (service == null) {
            Logger.warn("Service not available. ");
            markAvailable();
            throw new ServiceException("Service not available. ");
        }
        return service;
    }
}
