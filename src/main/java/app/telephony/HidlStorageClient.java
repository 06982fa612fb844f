/*
 * HIDL counterpart of AidlStorageClient: it talks to ILorvoTia, passes 0 as each call's first
 * argument, and uses the same VtCodec wrapping and result codes. Reads arrive through a callback
 * as a list of boxed Bytes, which is copied into a byte array before unwrapping; writes box the
 * wrapped bytes into a list. getService retries forever, so any operation can block until the
 * service registers.
 */
package app.telephony;

import android.content.Context;
import android.os.RemoteException;

import app.device.common.VtCodec;

import lorvotia.ILorvoTia;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import finddevice.DataHelper;

import app.proxy.Logger;

public class HidlStorageClient {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_OK = 0;
    public static final int RESULT_SKIPPED = 41;
    public static final int RESULT_FAILED = 3;

    public static void deleteFile(Context ctx, String name) {
        try {
            ILorvoTia service = getService();
            // A zero result from getIntByKey counts as success; anything else, or a
            // RemoteException, leads to reportFailure.
            int result = service.getIntByKey(0, name);
            if (RESULT_SUCCESS == result) {
                return;
            }

            Logger.warn("error code: " + result);
        } catch (RemoteException e) {
            Logger.warn(e);
        }

        reportFailure(ctx);
    }

    /**
     * Polls ILorvoTia.getService once a second. NoSuchElementException and RemoteException are
     * logged and retried and interrupts are swallowed, so the loop ends only with a non-null
     * proxy.
     */
    public static ILorvoTia getService() {
        while (true) {
            ILorvoTia service = null;
            try {
                service = ILorvoTia.getService();
            } catch (RemoteException e) {
                Logger.warn(e);
            } catch (NoSuchElementException e) {
                Logger.warn(e);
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
            return ILorvoTia.getService() != null;
        } catch (RemoteException | NoSuchElementException e) {
            Logger.warn("isStorageServiceAvailable exception" + e);
            return false;
        }
    }

    public static void reportFailure(Context ctx) {
        Logger.warn("called");
        FindDeviceNotification.notifyStorageCorrupted(ctx);
    }

    public static void readFile(Context ctx, String name, final DataHelper.DataHandler dataHandler) {
        // Single-element arrays let the anonymous callback write results out, because captured
        // locals must be effectively final. code starts at -1, so if fetchData throws before the
        // callback runs, the read is reported as a failure.
        final int[] code = {-1};
        final byte[][] data = {null};
        try {
            getService().fetchData(0, name, new ILorvoTia.ResultCallback() {
                @Override
                public void onResult(int iCode, ArrayList<Byte> oData) {
                    code[0] = iCode;

                    // A non-success code, including 41, leaves data[0] null; only the code is
                    // recorded.
                    if (code[0] != RESULT_SUCCESS || oData == null) {
                        return;
                    }

                    int len = oData.size();

                    byte[] buf = new byte[len];
                    int i = 0;
                    for (i = 0; i < len; ++i) {
                        Byte b = oData.get(i);
                        if (b == null) {
                            Logger.warn("null Byte encountered");
                            break;
                        }
                        buf[i] = b.byteValue();
                    }

                    // A null element ends the copy early and leaves i below len, so data stays
                    // null and even a success code ends in reportFailure. Example: a list of 3
                    // with a null at index 1 stops with i = 1.
                    if (len == i) {
                        data[0] = buf;
                    }
                }
            });
        } catch (RemoteException e) {
            Logger.warn(e);
        }

        if (RESULT_SKIPPED == code[0]) {
            return;
        }

        if (code[0] == RESULT_SUCCESS && data[0] != null) {
            try {
                data[0] = VtCodec.unwrap(data[0]);
                dataHandler.onHandleData(data[0]);
                return;
            } catch (VtCodec.VtException e) {
                Logger.warn(e);
            } catch (DataHelper.DataException e) {
                Logger.warn(e);
            }
        }

        Logger.warn("code: " + code[0] + "data: " + (data[0] == null ? "null" : "[...]"));
        reportFailure(ctx);
    }

    public static void writeFile(Context ctx, String name, byte[] data) {
        int result = -1;
        try {
            byte[] field = VtCodec.wrap(data);

            // writeData takes a list of boxed bytes; the size passed equals the wrapped array's
            // length.
            ArrayList<Byte> wrapped = new ArrayList<>();
            for (byte b : field) {
                wrapped.add(b);
            }

            result = getService().writeData(0, name, wrapped, wrapped.size());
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
