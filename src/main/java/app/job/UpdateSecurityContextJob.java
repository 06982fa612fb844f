/*
 * Binds to the security context manager service, asks it to update, and maps the update's outcome
 * to the job result. withSecurityManager resolves and binds the service, then waits on a latch for
 * the binder and runs a ManagerAction on it. Afterwards it unbinds. updateSecurityContext
 * registers a callback with the manager and waits on a second latch for its boolean result. Both
 * waits are bounded, and an interrupt, timeout or false answer becomes a FAILED result. Scheduling
 * runs it at once on user unlock or account change; otherwise it waits until six hours have passed
 * since the last success.
 */
package app.job;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.proxy.Logger;
import miui.cloud.push.ISecurityContextManager;
import miui.cloud.push.ISecurityContextManagerUpdateResultCallback;
import miui.cloud.push.SecurityPush;
import com.xiaomi.finddevice.v2.job.JobResult;
import com.xiaomi.finddevice.v2.job.JobResult.ResultStatus;
import job.Job;
import job.JobEvent;
import job.JobRecord;

public class UpdateSecurityContextJob extends Job {

    // Minimum time between two successful runs, in elapsed-realtime milliseconds.
    public static final long SECURITY_CONTEXT_INTERVAL_MILLIS = 6 * 60 * 60 * 1000;

    public UpdateSecurityContextJob() {
        super("UpdateSecurityContext", false);
    }

    /**
     * Callback that receives the bound manager. Its return value becomes the result of
     * withSecurityManager.
     */
    public interface ManagerAction {

        boolean invoke(ISecurityContextManager manager);
    }

    /**
     * Static entry point that delegates to the instance method updateSecurityContext, using the
     * given timeout.
     */
    public static boolean runUpdate(UpdateSecurityContextJob job, ISecurityContextManager manager, long timeoutMillis) {
        return job.updateSecurityContext(manager, timeoutMillis);
    }

    // Binds to the security manager service, runs the action on it once connected, then unbinds.
    public static boolean withSecurityManager(Context context, ManagerAction action, long bindTimeoutMillis) {
        // A one-element array lets the anonymous ServiceConnection hand the binder back to this
        // method's thread.
        final ISecurityContextManager[] managerHolder = new ISecurityContextManager[1];
        // Counted down once, in onServiceConnected, which releases the await below.
        final CountDownLatch latch = new CountDownLatch(1);

        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.debug("binder received");
                managerHolder[0] = ISecurityContextManager.Stub.asInterface(service);
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onBindingDied(ComponentName name) {
                Logger.info("onBindingDied called for: " + name);
            }
        };

        Intent intent = new Intent();
        intent.setComponent(SecurityPush.SECURITY_CONTEXT_MANAGER);
        PackageManager packageManager = context.getPackageManager();
        // Checks that the component resolves before binding, so a missing service returns false
        // without any bind attempt.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Logger.warn("can't find security manager");
            return false;
        }

        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Logger.warn("can't bind");
            return false;
        }

        boolean result = false;
        try {
            // Waits at most bindTimeoutMillis for the connection callback. execute passes 60,000
            // ms here.
            boolean done = latch.await(bindTimeoutMillis, TimeUnit.MILLISECONDS);
            if (done) {
                result = action.invoke(managerHolder[0]);
            } else {
                Logger.warn("wait binder timed out");
            }
        } catch (InterruptedException e) {
            Logger.warn("binding interrupted");
            // Restores the interrupt flag that await cleared, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
        // Reached after a timeout, an interrupt or the action, so any binding that was made is
        // always undone.
        context.unbindService(connection);
        return result;
    }

    @Override
    public JobResult execute(final Context context, JobRecord record, JobEvent event) {
        // Allows 60 s for binding and 3 min for the update. Only a true result from the whole
        // chain gives SUCCESS.
        ResultStatus status = withSecurityManager(context,
                new ManagerAction() {

                    @Override
                    public boolean invoke(ISecurityContextManager manager) {
                        return runUpdate(UpdateSecurityContextJob.this, manager, 3 * 60 * 1000);
                    }
                }, 60 * 1000) ? ResultStatus.SUCCESS : ResultStatus.FAILED;

        return new JobResult(status, event);
    }

    @Override
    public long getDelayMillis(Context context, JobRecord record, JobEvent event) {
        switch (event) {
            case DEVICE_USER_UNLOCKED:
            case XIAOMI_ACCOUNT_CHANGED:
                return 0L;
            default:
                if (record != null) {
                    long lastSuccessTime = record.lastExecuteSuccessEtms;
                    if (lastSuccessTime != -1L) {
                        // Gives the time left until six hours after the last success. Example:
                        // success at 1,000,000 ms and now 10,000,000 ms gives 1,000,000 +
                        // 21,600,000 − 10,000,000 = 12,600,000 ms. The value is negative once the
                        // interval has passed.
                        return lastSuccessTime + SECURITY_CONTEXT_INTERVAL_MILLIS - SystemClock.elapsedRealtime();
                    }
                }
                // Without a record, or with -1 meaning no recorded success, the job is due now.
                return 0L;
        }
    }

    public final boolean updateSecurityContext(ISecurityContextManager manager, long timeoutMillis) {
        // The callback may run on another thread, so the result is written to this array and
        // published through the latch.
        final boolean[] resultHolder = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            manager.update(new ISecurityContextManagerUpdateResultCallback.Stub() {

                @Override
                public void onResult(boolean result) {
                    Logger.debug("result received");
                    resultHolder[0] = result;
                    latch.countDown();
                }
            });
        } catch (RemoteException e) {
            // If the update call itself fails, no callback is expected, so the method returns
            // false without waiting.
            Logger.warn(e);
            return false;
        }

        boolean done;
        try {
            done = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.warn("update interrupt");
            Thread.currentThread().interrupt();
            done = false;
        }
        // Fails on a timeout, on an interrupt, or when the manager reports false. The holder's
        // default false also covers a callback that never arrived.
        if (!done || !resultHolder[0]) {
            return false;
        }
        return true;
    }
}
