/*
 * Turns the callback-based calls of IFindDeviceStatusManagerAsync into blocking methods. A latch,
 * released by the ServiceConnection or at once when binding fails, gates every request.
 * ResultWaiter then sends the request with a one-shot callback and waits on a second latch for the
 * FindDeviceOperationResult. It maps that result's type to a normal return or an exception. close,
 * unlock and withdraw each only choose which service method ResultWaiter invokes.
 */
package miui.cloud.finddevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

/**
 * Client of FindDeviceStatusManagerService. obtain binds the service; each request blocks the
 * calling thread (never the main thread) until the service answers, and throws
 * FindDeviceStatusManagerException when the service reports a failure. release unbinds.
 */
public class FindDeviceStatusManager {
    private static final String SERVICE_CLASS = "com.xiaomi.finddevice.v2.FindDeviceStatusManagerService";

    /** errno for a request the service refused because too many were in progress. */
    public static final int ERRNO_TOO_MANY_REQUESTS = -101;
    /** errno for a request refused because the caller lacks the manage permission. */
    public static final int ERRNO_ACCESS_DENIED = -102;
    /** errno of a server-side (api) failure; the server's own code is in serverCode. */
    public static final int ERRNO_OPERATION_FAILED = -7;

    /**
     * errno holds one of the ERRNO_ constants or, for a common error, the service's built-in code.
     * serverCode holds the server's error code for operation-failed results and 0 otherwise.
     */
    public static class FindDeviceStatusManagerException extends Exception {
        public final int errno;
        public final int serverCode;

        public FindDeviceStatusManagerException(int errno, int serverCode, String message) {
            super(message);
            this.errno = errno;
            this.serverCode = serverCode;
        }
    }

    private final Context mContext;
    /**
     * Counted down once, on the first connection or on a failed bind. A CountDownLatch never
     * re-arms, so after a disconnect callers pass straight through and awaitService relies on
     * mService being non-null.
     */
    private final CountDownLatch mConnected = new CountDownLatch(1);
    /**
     * volatile because the ServiceConnection callbacks write it on the main thread while requests
     * read it on worker threads.
     */
    private volatile IFindDeviceStatusManagerAsync mService;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IFindDeviceStatusManagerAsync.Stub.asInterface(service);
            mConnected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private FindDeviceStatusManager(Context context) {
        // The application context is preferred so the binding outlives a short-lived caller
        // context. The fallback covers a context whose getApplicationContext returns null.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        Intent intent = new Intent();
        // The component is looked up in the caller's own package, so binding succeeds only when
        // that package contains FindDeviceStatusManagerService.
        intent.setComponent(new ComponentName(mContext.getPackageName(), SERVICE_CLASS));
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            // Nothing will connect, so waiting callers fail at once.
            mConnected.countDown();
        }
    }

    public static FindDeviceStatusManager obtain(Context context) {
        return new FindDeviceStatusManager(context);
    }

    /**
     * Unbinds at most once; a second call only clears mService. A request made after release, once
     * the service had connected, finds mService null and fails with RemoteException.
     */
    public void release() {
        if (mBound) {
            mBound = false;
            mContext.unbindService(mConnection);
        }
        mService = null;
    }

    /**
     * True while this device is locked by find-device (lost mode), when the device-lock policy
     * applies. If the status cannot be read the policy is kept in force.
     */
    public static boolean shouldEnforceLockDevicePolicy(Context context) {
        try {
            return FindDeviceStatusManagerProvider.isLocked(context);
        } catch (RuntimeException e) {
            return true;
        }
    }

    /**
     * A true return from the service call means it refused the request. ResultWaiter turns that
     * into ERRNO_TOO_MANY_REQUESTS before any waiting.
     */
    public void close() throws RemoteException, InterruptedException, FindDeviceStatusManagerException {
        new ResultWaiter() {
            @Override
            boolean request(IFindDeviceStatusManagerAsync service, IFindDeviceOperationResultCallback callback)
                    throws RemoteException {
                return service.close(callback);
            }
        }.run();
    }

    public void unlock() throws RemoteException, InterruptedException, FindDeviceStatusManagerException {
        new ResultWaiter() {
            @Override
            boolean request(IFindDeviceStatusManagerAsync service, IFindDeviceOperationResultCallback callback)
                    throws RemoteException {
                return service.unlock(callback);
            }
        }.run();
    }

    public void withdraw() throws RemoteException, InterruptedException, FindDeviceStatusManagerException {
        new ResultWaiter() {
            @Override
            boolean request(IFindDeviceStatusManagerAsync service, IFindDeviceOperationResultCallback callback)
                    throws RemoteException {
                return service.withdraw(callback);
            }
        }.run();
    }

    private IFindDeviceStatusManagerAsync awaitService() throws InterruptedException, RemoteException {
        // After a failed bind the latch is already open and mService stays null. The caller then
        // gets a RemoteException instead of waiting.
        mConnected.await();
        IFindDeviceStatusManagerAsync service = mService;
        if (service == null) {
            throw new RemoteException("FindDeviceStatusManagerService is not connected");
        }
        return service;
    }

    private abstract class ResultWaiter {
        abstract boolean request(IFindDeviceStatusManagerAsync service,
                IFindDeviceOperationResultCallback callback) throws RemoteException;

        void run() throws RemoteException, InterruptedException, FindDeviceStatusManagerException {
            final CountDownLatch done = new CountDownLatch(1);
            // A one-element array lets the anonymous callback, which may only capture effectively
            // final locals, hand the result back to the waiting thread.
            final FindDeviceOperationResult[] holder = new FindDeviceOperationResult[1];
            // onData runs on a binder thread. holder[0] is written before countDown, and the latch
            // orders that write before await returns, so the waiting thread sees the result.
            IFindDeviceOperationResultCallback callback = new IFindDeviceOperationResultCallback.Stub() {
                @Override
                public void onData(FindDeviceOperationResult result) {
                    holder[0] = result;
                    done.countDown();
                }
            };
            // The refusal is checked before waiting on done, so a refused request throws at once.
            if (request(awaitService(), callback)) {
                throw new FindDeviceStatusManagerException(ERRNO_TOO_MANY_REQUESTS, 0, "too many requests");
            }
            // Waits with no timeout; it returns only after onData runs or the thread is
            // interrupted.
            done.await();
            FindDeviceOperationResult result = holder[0];
            if (result == null) {
                throw new RemoteException("no result");
            }
            // For example, type 2 with errorCode 70016 becomes errno -7 with serverCode 70016, and
            // type 3 becomes errno -102. Type 1 with errorCode -8 becomes errno -8. Any
            // unrecognised type also takes the default branch and uses errorCode as the errno.
            switch (result.type) {
                case FindDeviceOperationResult.TYPE_SUCCESS:
                    return;
                case FindDeviceOperationResult.TYPE_OPERATION_FAILED:
                    throw new FindDeviceStatusManagerException(ERRNO_OPERATION_FAILED,
                            result.errorCode, result.errorMessage);
                case FindDeviceOperationResult.TYPE_ACCESS_DENIED:
                    throw new FindDeviceStatusManagerException(ERRNO_ACCESS_DENIED, 0, result.errorMessage);
                default:
                    throw new FindDeviceStatusManagerException(result.errorCode, 0, result.errorMessage);
            }
        }
    }
}
