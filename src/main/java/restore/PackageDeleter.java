/*
 * Turns the package manager's asynchronous uninstall into a blocking call. deletePackage registers
 * an observer whose callback stores the return code and releases a one-count latch. It then waits
 * on that latch and throws unless the code is DELETE_SUCCEEDED.
 */
package restore;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PackageDeleter {
    public static void deletePackage(Context ctx, String pkg, int flags, int userId, long timeout)
            throws InterruptedException, DeleteTimeoutException, DeleteException {
        final DeleteResult result = new DeleteResult();
        final CountDownLatch latch = new CountDownLatch(1);
        IPackageDeleteObserver.Stub observer = new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String packageName, int returnCode) throws RemoteException {
                result.resultCode = returnCode;
                latch.countDown();
            }
        };

        ctx.getPackageManager().deletePackageAsUser(pkg, observer, flags, userId);

        // -1 means wait indefinitely; any other value is a limit in milliseconds, and zero or a
        // negative value gives up at once unless the observer already fired.
        if (-1L == timeout) {
            latch.await();
        } else {
            if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                throw new DeleteTimeoutException();
            }
        }

        // countDown happens-before await returns, so the code written on the binder thread is
        // visible here without further locking.
        if (PackageManager.DELETE_SUCCEEDED != result.resultCode) {
            throw new DeleteException(result.resultCode, "move data failed, " +
                    "packageName: " + pkg + ", flags: " + flags + ", userId: " + userId + ", errCode: "
                    + result.resultCode);
        }
    }

    public static class DeleteResult {
        public int resultCode;
    }
}
