package app.telephony;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;

import app.device.common.VtCodec;

import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import finddevice.DataHelper;

import app.proxy.Logger;

import vendor.xiaomi.hardware.aidl.mtdservice.MTServiceResult;

/**
 * Static storage access over the AIDL service; any failure other than a skip is reported through
 * FindDeviceNotification.notifyStorageCorrupted.
 */
public class AidlStorageClient {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_OK = 0;
    public static final int RESULT_SKIPPED = 41;
    public static final int RESULT_FAILED = 3;

    public static void deleteFile(Context ctx, String name) {
        try {
            IMTService service = getService();
            // Entry slot 0 is used by every operation in this class.
            int result = service.deleteEntry(0, name);
            if (RESULT_SUCCESS == result) {
                return;
            }

            Logger.warn("error code: " + result);
        } catch (RemoteException e) {
            Logger.warn(e);
        }

        // Reached on both a non-zero result and a RemoteException.
        reportFailure(ctx);
    }

    /**
     * Blocks the calling thread, retrying once per second until the binder is available; it never
     * returns null.
     */
    public static IMTService getService() {
        while (true) {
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

            if (service != null) {
                return service;
            }

            Logger.warn("retry get storage service");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.warn(e);
            }
        }
    }

    public static boolean isServiceAvailable() {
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

    public static void reportFailure(Context ctx) {
        Logger.warn("called");
        FindDeviceNotification.notifyStorageCorrupted(ctx);
    }

    public static void readFile(Context ctx, String name, final DataHelper.DataHandler dataHandler) {
        MTServiceResult res = null;
        try {
            // Only RemoteException is caught; a null result or a transport failure both lead to
            // the null return below without reporting.
            res = getService().readEntry(0, name);
        } catch (RemoteException e) {
            Logger.warn(e);
        }

        if (res == null) {
            Logger.warn("persist add null ret");
            return;
        }

        // Code 41 is treated as a silent no-op, neither delivered nor reported.
        if (RESULT_SKIPPED == res.code) {
            return;
        }

        if (res.code == RESULT_SUCCESS && res.buf != null) {
            try {
                // Data is stored wrapped by VtCodec, so it must be unwrapped before it reaches the
                // handler.
                dataHandler.onHandleData(VtCodec.unwrap(res.buf));
                return;
            } catch (VtCodec.VtException e) {
                Logger.warn(e);
            } catch (DataHelper.DataException e) {
                Logger.warn(e);
            }
        }

        Logger.warn("code=" + res.code + ", buf=" + res.buf);
        // Reported for other codes, a null buffer, an unwrap failure or a handler failure.
        reportFailure(ctx);
    }

    public static void writeFile(Context ctx, String name, byte[] data) {
        int result = -1;
        try {
            byte[] field = VtCodec.wrap(data);

            // The length passed is the wrapped length, not the caller's data length.
            result = getService().writeEntry(0, name, field, field.length);
            if (RESULT_OK == result) {
                return;
            }

            Logger.warn("error code: " + result);
        } catch (RemoteException e) {
            Logger.warn(e);
        }

        reportFailure(ctx);
    }
}
