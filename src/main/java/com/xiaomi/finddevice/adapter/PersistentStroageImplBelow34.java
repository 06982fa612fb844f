/*
 * Stores small data blobs through the ILorvoTia interface, passing 0 as the first argument and the
 * path as the key. Writes wrap the bytes with SimpleStrongVerifier and send them as a boxed Byte
 * list. Reads collect the callback's list into a byte array, unfold it and pass it to the handler.
 * Failures raise a storage-corrupted notification, and each operation blocks in getStorageService
 * until the service is obtained.
 */
package com.xiaomi.finddevice.adapter;

import android.content.Context;
import android.os.RemoteException;

import com.xiaomi.finddevice.common.PersistentStroage;
import com.xiaomi.finddevice.common.util.SimpleStrongVerifier;
import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import miui.cloud.common.XLogger;

import lorvotia.ILorvoTia;

public class PersistentStroageImplBelow34 {

    public static void clearTinyData(Context context, String path) {
        try {
            // Any non-zero status from getIntByKey counts as corrupted storage.
            int code = getStorageService().getIntByKey(0, path);
            if (code != 0) {
                XLogger.loge("error code: " + code);
                onStroageCorrupted(context);
            }
        } catch (RemoteException e) {
            XLogger.loge(e);
            onStroageCorrupted(context);
        }
    }

    public static void readTinyData(Context context, String path, PersistentStroage.IDataHandler dataHandler) {
        // One-element arrays let the anonymous callback hand results back, since captured locals
        // must be effectively final. The starting code of -1 stays if the callback never runs.
        final int[] code = {-1};
        final byte[][] data = {null};
        try {
            getStorageService().fetchData(0, path, new ILorvoTia.ResultCallback() {
                @Override
                public void onResult(int ret, ArrayList<Byte> rbuf) {
                    code[0] = ret;
                    // A non-zero status or a null list leaves data[0] null.
                    if (ret != 0 || rbuf == null) {
                        return;
                    }
                    int size = rbuf.size();
                    byte[] tmp = new byte[size];
                    int i = 0;
                    // Copying stops at the first null element. For [1, null, 3] it ends with i =
                    // 1, which differs from size 3, so data[0] stays null and the read is reported
                    // as corrupted.
                    while (i < size) {
                        Byte b = rbuf.get(i);
                        if (b == null) {
                            XLogger.loge("null Byte encountered");
                            break;
                        }
                        tmp[i] = b;
                        i++;
                    }
                    // Only a full copy is published; an empty list gives size 0 = i, so a
                    // zero-length array is accepted.
                    if (size == i) {
                        data[0] = tmp;
                    }
                }
            });
        } catch (RemoteException e) {
            XLogger.loge(e);
        }

        // result code 41 is returned quietly, without a handler call or corruption notice
        if (41 == code[0]) {
            return;
        }

        if (code[0] == 0 && data[0] != null) {
            try {
                // A failed verification or a BadDataException, from unfolding or from the handler,
                // falls through to the corruption notice.
                data[0] = SimpleStrongVerifier.unfold(data[0]);
                dataHandler.onHandleData(data[0]);
                return;
            } catch (SimpleStrongVerifier.VerfyFailedException e) {
                XLogger.loge(e);
            } catch (PersistentStroage.BadDataException e) {
                XLogger.loge(e);
            }
        }
        // Data is logged only as null or a placeholder, never as its bytes.
        XLogger.loge("code: " + code[0] + "data: " + (data[0] == null ? "null" : "[...]"));
        onStroageCorrupted(context);
    }

    public static void writeTinyData(Context context, String path, byte[] data) {
        // The wrapped form is what gets stored, and the list size sent is the wrapped length.
        data = SimpleStrongVerifier.wrap(data);
        ArrayList<Byte> mirror = new ArrayList<Byte>();
        // Each byte is boxed into the list form writeData expects.
        for (byte b : data) {
            mirror.add(b);
        }
        try {
            int code = getStorageService().writeData(0, path, mirror, mirror.size());
            // Any non-zero status from writeData counts as corrupted storage.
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
     * Never returns null and loops with a one-second sleep until getService yields a service, so
     * callers can block indefinitely. A RemoteException or NoSuchElementException is logged and
     * retried, and an interrupt is logged and the loop continues.
     */
    private static ILorvoTia getStorageService() {
        for (;;) {
            ILorvoTia service = null;
            try {
                service = ILorvoTia.getService();
            } catch (RemoteException e) {
                XLogger.loge(e);
            } catch (NoSuchElementException e) {
                XLogger.loge(e);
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
