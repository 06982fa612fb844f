/*
 * Routes each storage operation to the AIDL or HIDL storage client, deciding afresh on every call
 * by probing the services.
 */
package app.telephony;

import android.content.Context;

import finddevice.DataHelper;

import app.proxy.Logger;

import java.util.HashSet;
import java.util.Set;

public class StorageServiceRouter {
    public static final Set<String> KNOWN_DEVICES = new HashSet<>();
    static {
        KNOWN_DEVICES.add("shennong");
        KNOWN_DEVICES.add("houji");

        KNOWN_DEVICES.add("dijun");
        KNOWN_DEVICES.add("jinghu");
        KNOWN_DEVICES.add("violin");
    }

    /**
     * Returns true when the AIDL service is present and false when only HIDL is; otherwise it
     * polls every second with no limit, so it may block forever if neither registers. AIDL is
     * checked first on each round, so it wins when both are present.
     */
    public static boolean isStorageReady() {
        /*  aidl first */
        while (!AidlStorageClient.isServiceAvailable()) {
            /* fallback to hidl */
            if (HidlStorageClient.isServiceAvailable()) {
                return false;
            }

            Logger.warn("storage service not available, need retry ");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.warn("happen exception" + e);
            }
        }
        return true;
    }


    /**
     * The probe runs on every call, so a backend that appears later is picked up on the next
     * operation.
     */
    public static void deleteData(Context ctx, String name) {
        if (isStorageReady()) {
            AidlStorageClient.deleteFile(ctx, name);
        } else {
            HidlStorageClient.deleteFile(ctx, name);
        }
    }

    public static void readData(Context ctx, String name, final DataHelper.DataHandler dataHandler) {
        if (isStorageReady()) {
            AidlStorageClient.readFile(ctx, name, dataHandler);
        } else {
            HidlStorageClient.readFile(ctx, name, dataHandler);
        }
    }

    public static void writeData(Context ctx, String name, byte[] data) {
        if (isStorageReady()) {
            AidlStorageClient.writeFile(ctx, name, data);
        } else {
            HidlStorageClient.writeFile(ctx, name, data);
        }
    }
}
