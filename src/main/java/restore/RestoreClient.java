/*
 * Wraps the asynchronous BackupManager calls for transferring data, listing a data directory and
 * reading file info into blocking calls. Each method takes a pooled callback from BackupPools and
 * attaches a listener that copies the binder result into a CallResult and counts down a one-count
 * latch. It then starts the call and waits, with an optional limit in milliseconds. A false return
 * from BackupManager becomes BackupException, an elapsed limit becomes BackupTimeoutException, and
 * a nonzero error code becomes BackupErrorException. On every path except a timeout, the callback
 * goes back to its pool.
 */
package restore;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miui.app.backup.BackupFileInfo;
import miui.app.backup.BackupManager;

public class RestoreClient {
    public static final String SERVICE_NAME = "miui.restore.service";

    public static class ServiceAvailability {
        /**
         * Evaluated once, when this holder class is first initialized on first access; a service
         * registered or removed later is not reflected.
         */
        public static boolean available = ServiceManager.getService(SERVICE_NAME) != null;
    }

    public static boolean isServiceAvailable() {
        return ServiceAvailability.available;
    }


    /**
     * Transfers data through {@link BackupManager} without overwriting and waits for the result.
     *
     * @param timeout timeout in ms, or -1 to wait without limit
     * @throws BackupException when the call is rejected
     * @throws InterruptedException
     * @throws BackupErrorException thrown when the call Failed
     * @throws BackupTimeoutException when timeout
     */
    public static void transferData2(Context context, String srcBase, String srcRelativePath,
                                    String targetBase, String targetRelativePath, int flags, boolean removeSrc, int userId,
                                    long timeout) throws BackupException,
            InterruptedException, BackupErrorException, BackupTimeoutException {
        // Delegates with overwrite set to false; every other argument and the timeout behaviour
        // are unchanged.
        transferDataWithOverwrite(context, srcBase, srcRelativePath, targetBase, targetRelativePath,
                flags, removeSrc, userId, false, timeout);
    }

    /**
     * Transfers data through {@link BackupManager} and waits for the result.
     *
     * @param timeout timeout in ms, or -1 to wait without limit
     * @throws BackupException when the call is rejected
     * @throws InterruptedException
     * @throws BackupErrorException thrown when the call Failed
     * @throws BackupTimeoutException when timeout
     */
    public static void transferDataWithOverwrite(Context context, String srcBase, String srcRelativePath,
                                     String targetBase, String targetRelativePath, int flags,
                                     boolean removeSrc, int userId, boolean overwrite, long timeout) throws BackupException,
            InterruptedException, BackupErrorException, BackupTimeoutException {

        // A fresh latch and result per call, so the reused callback's listener always writes into
        // state owned by this call alone.
        CountDownLatch latch = new CountDownLatch(1);
        CallResult<Void, Void> result = new CallResult<Void, Void>();

        BackupPools.TransferDataCallback callback = BackupPools.obtain(BackupPools.TransferDataCallback.class);
        // The listener is bound before the callback is handed to BackupManager, so a result that
        // arrives immediately is not lost.
        callback.setListener(new BackupPools.TransferDataCallback.TransferDataListener() {
            @Override
            public void onTransferDataEnd(int errCode, String resultDataPath, String error) throws RemoteException {
                result.errCode = errCode;
                latch.countDown();
            }
        });

        // a timed-out callback may still be called later, so it is not returned to the pool
        boolean shouldRecycle = true;
        try {
            // On a false return the method throws without waiting, and the finally block still
            // recycles the callback.
            if(!BackupManager.getBackupManager(context).transferData(srcBase, srcRelativePath, targetBase,
                    targetRelativePath, flags, removeSrc, userId, overwrite, callback)) {
                throw new BackupException("permission denied or args invalid, invoke failed. ");
            }

            // -1 waits without limit; e.g. timeout 5000 waits up to five seconds, and on expiry
            // the callback stays out of the pool because its listener would still count down this
            // call's latch.
            if (-1L == timeout) {
                latch.await();
            } else {
                if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                    shouldRecycle = false;
                    throw new BackupTimeoutException();
                }
            }

            // Zero is the only success code; errCode was written on the binder thread, and
            // countDown happens-before await returns, so the value read here is current.
            if (result.errCode != 0) {
                throw new BackupErrorException(result.errCode, "move data failed, " +
                        "src: " + srcBase + ", targetBase: " + srcRelativePath + ", targetRelative: " + targetBase + ", errCode: "
                                + result.errCode);
            }
        } finally {
            if (shouldRecycle) callback.recycle();
        }
    }

    /**
     * Lists a data directory through {@link BackupManager} and waits for the result.
     *
     * @param timeout timeout in ms, or -1 to wait without limit
     * @throws BackupException when the call is rejected
     * @throws InterruptedException
     * @throws BackupErrorException thrown when the call Failed
     * @throws BackupTimeoutException when timeout
     */
    public static ListDirResult listDataDir2(Context context, String srcPath, long lastBackupTime, int flags, long timeout)
            throws BackupException, InterruptedException, BackupErrorException, BackupTimeoutException {
        // Same wait, timeout and recycling scheme as transferDataWithOverwrite, with the listing
        // and size captured as data and extra.
        CountDownLatch latch = new CountDownLatch(1);
        CallResult<String[], Long> result = new CallResult<String[], Long>();

        BackupPools.ListDirCallback callback = BackupPools.obtain(BackupPools.ListDirCallback.class);
        boolean shouldRecycle = true;
        try {
            callback.setListener(new BackupPools.ListDirCallback.ListDirListener() {
                @Override
                public void onListDataDirEnd(int errCode, String dataPath,
                                             String[] dataItems, long probablePkgDataSize)
                        throws RemoteException {
                    // All three fields are written before countDown, so the waiting thread sees
                    // them together once await returns.
                    result.errCode = errCode;
                    result.data = dataItems;
                    result.extra = probablePkgDataSize;
                    latch.countDown();
                }
            });

            if (!BackupManager.getBackupManager(context).listDataDir(srcPath, lastBackupTime, flags, callback)) {
                throw new BackupException("permission denied or args invalid, invoke failed. ");
            }

            if (-1L == timeout) {
                latch.await();
            } else {
                if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                    shouldRecycle = false;
                    throw new BackupTimeoutException();
                }
            }

            if (result.errCode != 0) {
                throw new BackupErrorException(result.errCode, "list data dir failed, path: " + srcPath
                        + ", errCode: " + result.errCode);
            }

            // extra is unboxed from Long; it cannot be null here because the latch only opens
            // after the listener has set it. The size value lands in the ListDirResult field named
            // timestamp.
            return new ListDirResult(result.data, result.extra);
        } finally {
            if (shouldRecycle) callback.recycle();
        }
    }

    /**
     * Blocks for the info of srcPath and converts it to a DirectoryInfo or a RegularFileInfo;
     * timeout and exceptions follow the same scheme as listDataDir2.
     */
    public static RestoreFileInfo getDataFileInfo2(Context context, String srcPath, long timeout)
            throws BackupException, InterruptedException, BackupErrorException, BackupTimeoutException {
        CountDownLatch latch = new CountDownLatch(1);
        CallResult<BackupFileInfo, Void> result = new CallResult<BackupFileInfo, Void>();

        BackupPools.GetFileInfoCallback callback = BackupPools.obtain(BackupPools.GetFileInfoCallback.class);
        boolean shouldRecycle = true;
        try {
            callback.setListener(new BackupPools.GetFileInfoCallback.GetFileInfoListener() {
                @Override
                public void onGetDataFileInfoEnd(int errCode, String filePath,
                                                 BackupFileInfo fileInfo) throws RemoteException {
                    result.errCode = errCode;
                    result.data = fileInfo;
                    latch.countDown();
                }
            });

            if (!BackupManager.getBackupManager(context).getDataFileInfo(srcPath, callback)) {
                throw new BackupException("permission denied or args invalid, invoke failed. ");
            }

            if (-1L == timeout) {
                latch.await();
            } else {
                if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                    shouldRecycle = false;
                    throw new BackupTimeoutException();
                }
            }

            if (result.errCode != 0) {
                throw new BackupErrorException(result.errCode, "get data info failed, path: " + srcPath
                        + ", errCode: " + result.errCode);
            }

            // Directories keep only the path; md5, sha1 and size are copied only for regular
            // files.
            if (result.data.isDir) {
                return new DirectoryInfo(result.data.path);
            }

            return new RegularFileInfo(result.data.path, result.data.md5, result.data.sha1, result.data.size);
        } finally {
            if (shouldRecycle) callback.recycle();
        }
    }

    /**
     * Mutable holder written by the binder-thread listener and read after the latch opens; a type
     * slot that is Void stays null.
     */
    public static class CallResult<F, S> {
        public int errCode;
        public F data;  // first return value
        public S extra; // second return value, for extra info
    }
}
