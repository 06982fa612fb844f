/*
 * Keeps three lock-free queues of binder callback objects, one per backup manager result type, so
 * callers can reuse stubs instead of creating one for every call. obtain takes a callback from the
 * queue matching the requested class, or builds a new one when that queue is empty. The caller
 * then sets a listener, passes the callback to the backup manager, and calls recycle when done,
 * which drops the listener and puts the object back in its queue. Each callback only forwards its
 * result to whatever listener is attached when it fires.
 */
package restore;

import android.os.RemoteException;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import miui.app.backup.BackupFileInfo;
import miui.app.backup.IGetFileInfoCallback;
import miui.app.backup.IListDirCallback;
import miui.app.backup.ITransferDataCallback;

/**
 * Pools of reusable binder callbacks for the backup manager calls.
 */
public class BackupPools {

    /**
     * The queues are unbounded: every recycle adds an element, and only obtain removes one, so
     * each queue holds the callbacks recycled and not yet obtained again.
     */
    public static Queue<ListDirCallback> listDirPool = new ConcurrentLinkedQueue<BackupPools.ListDirCallback>();
    public static Queue<GetFileInfoCallback> fileInfoPool = new ConcurrentLinkedQueue<BackupPools.GetFileInfoCallback>();
    public static Queue<TransferDataCallback> transferPool = new ConcurrentLinkedQueue<BackupPools.TransferDataCallback>();
    /**
     * Raw-typed accessors used by the recycle methods; they return the same queue objects as the
     * public fields.
     */
    public static Queue getListDirPool() {
        return listDirPool;
    }

    public static Queue getFileInfoPool() {
        return fileInfoPool;
    }

    public static Queue getTransferPool() {
        return transferPool;
    }

    /**
     * Dispatches on the exact class object, so a subclass of the three callbacks or any other
     * PoolableCallback throws IllegalArgumentException. poll returns null on an empty queue and
     * cast lets null through, which is when a fresh instance is built; e.g. two obtain calls in a
     * row with one pooled ListDirCallback return that instance and then a new one.
     */
    public static <T extends PoolableCallback> T obtain(final Class<T> poolableClass)
            throws IllegalArgumentException {

        if (poolableClass == ListDirCallback.class) {
            ListDirCallback callback =  (ListDirCallback) poolableClass.cast(listDirPool.poll());
            if (null == callback) {
                callback = new ListDirCallback();
            }
            // The unchecked cast to T holds because T is the class just compared against.
            return (T) callback;
        } else if (poolableClass == GetFileInfoCallback.class) {
            GetFileInfoCallback callback = (GetFileInfoCallback) poolableClass.cast(fileInfoPool.poll());
            if (null == callback) {
                callback = new GetFileInfoCallback();
            }
            return (T) callback;
        } else if (poolableClass == TransferDataCallback.class) {
            TransferDataCallback callback = (TransferDataCallback) poolableClass.cast(transferPool.poll());
            if (null == callback) {
                callback = new TransferDataCallback();
            }

            return (T) callback;
        } else {
            throw new IllegalArgumentException("Illegal instanceClass!");
        }
    }

    /**
     * Marker with no methods; it only serves as the bound for obtain.
     */
    public interface PoolableCallback {
    }

    public static class ListDirCallback extends IListDirCallback.Stub implements PoolableCallback {

        public ListDirListener listener;

        public void setListener(ListDirListener listener){
            this.listener = listener;
        }

        /**
         * Clearing the listener means a late binder result on a pooled instance is dropped by the
         * null check in onListDataDirEnd, instead of reaching a finished caller's listener.
         */
        public void recycle() {
            this.listener = null;
            getListDirPool().offer(this);
        }

        /**
         * Runs on a binder thread; with no listener attached, the result is silently dropped.
         */
        @Override
        public void onListDataDirEnd(int errCode, String dataPath, String[] dataItems, long probablePkgDataSize)
                throws RemoteException {
            if (listener != null) {
                listener.onListDataDirEnd(errCode, dataPath, dataItems, probablePkgDataSize);
            }
        }

        /**
         * Implemented by callers to receive the listing; the arguments arrive exactly as the
         * binder delivered them.
         */
        public interface ListDirListener {
            void onListDataDirEnd(int errCode, String dataPath, String[] dataItems, long probablePkgDataSize)
                    throws RemoteException;
        }
    }

    public static class GetFileInfoCallback extends IGetFileInfoCallback.Stub implements PoolableCallback {

        public GetFileInfoListener listener;

        public void setListener(GetFileInfoListener listener){
            this.listener = listener;
        }


        /**
         * Same contract as ListDirCallback.recycle: the instance must not be used by the caller
         * after this, since obtain may hand it to someone else.
         */
        public void recycle() {
            this.listener = null;
            getFileInfoPool().offer(this);
        }

        @Override
        public void onGetDataFileInfoEnd(int errCode, String resultRelativePath, BackupFileInfo fileInfo)
                throws RemoteException {
            if (listener != null) {
                listener.onGetDataFileInfoEnd(errCode, resultRelativePath, fileInfo);
            }
        }

        public interface GetFileInfoListener {
            void onGetDataFileInfoEnd(int errCode, String relativePath,
                                      BackupFileInfo fileInfo) throws RemoteException;
        }
    }

    public static class TransferDataCallback extends ITransferDataCallback.Stub implements PoolableCallback {

        public TransferDataListener listener;

        public void setListener(TransferDataListener listener){
            this.listener = listener;
        }


        /**
         * Same contract as the other recycle methods; recycling an instance that may still be
         * called back would route that result to its next user.
         */
        public void recycle() {
            this.listener = null;
            getTransferPool().offer(this);
        }

        @Override
        public void onTransferDataEnd(int errCode, String resultDataPath, String error) throws RemoteException {
            // Forwards only while a listener is set; after recycle the call has no effect.
            if (listener != null) {
                listener.onTransferDataEnd(errCode, resultDataPath, error);
            }
        }

        public interface TransferDataListener {
            void onTransferDataEnd(int errCode, String path, String error) throws RemoteException;
        }
    }
}
