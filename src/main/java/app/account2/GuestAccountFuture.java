/*
 * Future for a GuestAccountResult whose two get methods log a failed computation and return a
 * fixed result instead, so callers see interruption or timeout but never ExecutionException.
 */
package app.account2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.guestaccount.GuestAccountClient;
import future.FutureResult;
import util.common.AppLog;

public final class GuestAccountFuture extends FutureResult<GuestAccountResult> {
    public static final String TAG = "GuestAccountFuture";

    @Override
    public GuestAccountResult get() throws InterruptedException {
        try {
            return super.get();
        } catch (ExecutionException e) {
            AppLog.error(TAG, "get()", e);
            // Every failed get returns this same static GuestAccountClient.rootView reference, not
            // a new result object.
            return GuestAccountClient.rootView;
        }
    }

    @Override
    public GuestAccountResult get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        try {
            return super.get(timeout, unit);
        } catch (ExecutionException e) {
            AppLog.error(TAG, "get(,)", e);
            return GuestAccountClient.rootView;
        }
    }
}
