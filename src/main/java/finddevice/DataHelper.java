package finddevice;

import android.content.Context;
import android.text.TextUtils;

import app.device.common.OwnerChecker;

import app.telephony.StorageServiceRouter;

/**
 * DataHelper, a storage for named binary data.
 */
public class DataHelper {

    /**
     * Write binary data
     *
     * @param ctx  Context
     * @param name name of data
     * @param data data to be save
     */
    public static void writeData(Context ctx, String name, byte[] data) throws OwnerChecker.NotOwnerException {
        // The owner check runs before argument checks, so a non-owner gets NotOwnerException even for
        // bad arguments.
        OwnerChecker.requireOwnerUser();

        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        // Empty data is allowed; only null is rejected.
        if (TextUtils.isEmpty(name) || data == null) {
            throw new IllegalArgumentException("TextUtils.isEmpty(name) || data == null");
        }

        StorageServiceRouter.writeData(ctx, name, data);
    }

    /**
     * Delete the data item
     *
     * @param ctx  Context
     * @param name name of data to be deleted
     */
    public static void deleteData(Context ctx, String name) throws OwnerChecker.NotOwnerException {
        // Owner check comes first, as in writeData.
        OwnerChecker.requireOwnerUser();

        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("TextUtils.isEmpty(name)");
        }

        StorageServiceRouter.deleteData(ctx, name);
    }

    /**
     * Hand the named data item to the data handler
     *
     * @param ctx         Context
     * @param name        Name of data to read
     * @param dataHandler DataHandler
     */
    public static void subscribeData(Context ctx, String name, DataHandler dataHandler) {
        // Reads need no owner check, unlike writes and deletes.
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        if (TextUtils.isEmpty(name) || dataHandler == null) {
            throw new IllegalArgumentException("TextUtils.isEmpty(name) || dataHandler == null");
        }

        // The handler receives the read data, which may be null.
        StorageServiceRouter.readData(ctx, name, dataHandler);
    }

    /**
     * DataHandler
     */
    public interface DataHandler {
        /**
         * Called with the data read
         *
         * @param data the data, may be null
         */
        void onHandleData(byte[] data) throws DataException;
    }

    public static class DataException extends Exception {

        public DataException() {
        }

        public DataException(String message) {
            super(message);
        }

        public DataException(String message, Throwable cause) {
            super(message, cause);
        }

        public DataException(Throwable cause) {
            super(cause);
        }

    }
}
