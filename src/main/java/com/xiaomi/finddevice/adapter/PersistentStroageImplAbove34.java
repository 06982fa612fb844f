/*
 * Stores small data blobs in the vendor mtdservice through AIDL entry calls, passing 0 as the
 * first argument and the path as the key. Writes wrap the bytes with SimpleStrongVerifier and
 * reads unfold them before handing them on. Non-zero statuses and failed verification raise a
 * storage-corrupted notification. Each operation blocks in getStorageService until the binder is
 * available.
 */
package com.xiaomi.finddevice.adapter;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.xiaomi.finddevice.common.PersistentStroage;
import com.xiaomi.finddevice.common.util.SimpleStrongVerifier;
import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import miui.cloud.common.XLogger;

import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;
import vendor.xiaomi.hardware.aidl.mtdservice.MTServiceResult;

public class PersistentStroageImplAbove34 {

    public static void clearTinyData(Context context, String path) {
        try {
            // Any non-zero status from deleteEntry counts as corrupted storage.
            int code = getStorageService().deleteEntry(0, path);
            if (code != 0) {
                XLogger.loge("error code: " + code);
                onStroageCorrupted(context);
            }
        } catch (RemoteException e) {
            XLogger.loge(e);
            onStroageCorrupted(context);
        }
    }

    /**
     * Calls the handler only when the entry reads back with status 0, a buffer, and successful
     * unwrapping and handling.
     */
    public static void readTinyData(Context context, String path, PersistentStroage.IDataHandler dataHandler) {
        MTServiceResult ret = null;
        try {
            ret = getStorageService().readEntry(0, path);
        } catch (RemoteException e) {
            XLogger.loge(e);
        }
        // A RemoteException leaves ret null and ends here silently, with no corruption notice,
        // unlike a bad status.
        if (null == ret) {
            XLogger.loge("persist add null ret");
            return;
        }

        // result code 41 is returned quietly, without a handler call or corruption notice
        if (41 == ret.code) {
            return;
        }

        // Status 0 with a null buffer skips this block and is reported as corruption.
        if (ret.code == 0 && ret.buf != null) {
            try {
                // A failed verification or a BadDataException, from unfolding or from the handler,
                // falls through to the corruption notice.
                byte[] data = SimpleStrongVerifier.unfold(ret.buf);
                dataHandler.onHandleData(data);
                return;
            } catch (SimpleStrongVerifier.VerfyFailedException e) {
                XLogger.loge(e);
            } catch (PersistentStroage.BadDataException e) {
                XLogger.loge(e);
            }
        }
        XLogger.loge("code=" + ret.code + ", buf=" + ret.buf);
        onStroageCorrupted(context);
    }

    public static void writeTinyData(Context context, String path, byte[] data) {
        // The wrapped form, not the raw bytes, is stored, and its length is sent with it.
        data = SimpleStrongVerifier.wrap(data);
        try {
            int code = getStorageService().writeEntry(0, path, data, data.length);
            // Any non-zero status from writeEntry counts as corrupted storage.
            if (code != 0) {
                XLogger.loge("error code: " + code);
                onStroageCorrupted(context);
            }
        } catch (RemoteException e) {
            XLogger.loge(e);
            onStroageCorrupted(context);
        }
    }

    /**
     * Logs and raises the storage-corrupted notification for the user.
     */
    private static void onStroageCorrupted(Context context) {
        XLogger.loge("called");
        FindDeviceNotification.notifyStorageCorrupted(context);
    }

    /**
     * Never returns null and never gives up. It retries once a second until a binder is obtained,
     * so callers can block indefinitely. An interrupt during the sleep is logged and the loop
     * continues.
     */
    private static IMTService getStorageService() {
        for (;;) {
            IMTService service = null;
            try {
                IBinder binder = ServiceManager.getService("vendor.xiaomi.hardware.aidl.mtdservice.IMTService/default");
                if (binder != null) {
                    service = IMTService.Stub.asInterface(binder);
                } else {
                    XLogger.loge("get null binder");
                }
            } catch (Throwable t) {
                XLogger.loge(t);
            }

            if (service != null) {
                return service;
            }

            XLogger.loge("retry get storage service");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                XLogger.loge(e);
            }
        }
    }
}
