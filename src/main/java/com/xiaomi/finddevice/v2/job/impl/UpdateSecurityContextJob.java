/*
 * Binds the security context manager service and waits for an asynchronous update result, each
 * step under its own timeout. execute hands performUpdate to withBoundSecurityContextManager as a
 * SecurityContextManagerAction, so the update runs only while the connection is held and the
 * service is unbound afterwards. Both waits use a one-count CountDownLatch with a one-element
 * array carrying the value out of an anonymous callback.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miui.cloud.common.XLogger;
import miui.cloud.push.ISecurityContextManager;
import miui.cloud.push.ISecurityContextManagerUpdateResultCallback;
import miui.cloud.push.SecurityPush;

/**
 * This class is the job of binding the security context manager service and asking it to update the security context
 */
public class UpdateSecurityContextJob extends Job {

    public UpdateSecurityContextJob() {
        super("UpdateSecurityContext", false);
    }

    @Override
    public long expectExecuteAfterMs(Context context,
                                     JobExecuteConfig preExecConfig,
                                     JobExecuteReason why) {
        long expect;
        switch (why) {
            case DEVICE_USER_UNLOCKED:
            case XIAOMI_ACCOUNT_CHANGED:
                expect = 0;
                break;
            default:
                // With no earlier config or no recorded success (-1) the job runs at once.
                // Otherwise the delay is last success plus 21600000 minus now on the
                // elapsedRealtime clock: last success at 1,000,000 and now 5,000,000 gives
                // 17,600,000 ms. Once 21600000 ms have passed the value goes negative; no clamp is
                // applied here.
                if (preExecConfig != null
                        && preExecConfig.lastExecuteSuccessEtms != -1) {
                    // run again 6 hours after the last successful execution
                    expect = preExecConfig.lastExecuteSuccessEtms
                            + 21600000L - SystemClock.elapsedRealtime();
                } else {
                    expect = 0;
                }
                break;
        }
        return expect;
    }

    @Override
    public JobExecuteResult execute(final Context context,
                                    JobExecuteConfig preExecConfig,
                                    JobExecuteReason why) {
        JobExecuteResult jobExecuteResult;
        // In the worst case this blocks the calling thread for about four minutes: up to one
        // minute for the binder, then up to three for the update result.
        final boolean result = withBoundSecurityContextManager(context,
                new SecurityContextManagerAction() {
                    @Override
                    public boolean doAction(ISecurityContextManager manager) {
                        return performUpdate(manager, 3 * 60 * 1000L);
                    }
                },
                1 * 60 * 1000L);
        jobExecuteResult = new JobExecuteResult(result ? JobExecuteResult.Result.SUCCESS : JobExecuteResult.Result.FAILED, why);
        return jobExecuteResult;
    }

    private boolean performUpdate(ISecurityContextManager manager, long timeoutMs) {
        // The array lets the callback hand a value back; it is written before countDown, and
        // CountDownLatch makes that write visible once await returns true.
        final boolean[] result = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            manager.update(new ISecurityContextManagerUpdateResultCallback.Stub() {
                @Override
                public void onResult(boolean isSuccessful) {
                    XLogger.logi("result received");
                    result[0] = isSuccessful;
                    latch.countDown();
                }
            });
        } catch (RemoteException e) {
            XLogger.loge(e);
            return false;
        }
        boolean notTimeout;
        try {
            // A result that arrives after the timeout still counts down but is ignored, since
            // false has already been returned.
            notTimeout = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            XLogger.loge("update interrupt");
            notTimeout = false;
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
        }

        // True only if the callback came in time and reported success.
        return notTimeout && result[0];
    }

    /**
     * Work run while the service is bound; its boolean becomes the return value of
     * withBoundSecurityContextManager.
     */
    private interface SecurityContextManagerAction {
        boolean doAction(ISecurityContextManager manager);
    }

    private static boolean withBoundSecurityContextManager(Context context,
                                                           final SecurityContextManagerAction action,
                                                           long timeoutMs) {
        final ISecurityContextManager[] manager = new ISecurityContextManager[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                XLogger.logi("binder received");
                // Written before countDown, so the waiting thread sees it once await returns true.
                manager[0] = ISecurityContextManager.Stub.asInterface(service);
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Do nothing.
            }

        };

        Intent intent = new Intent();
        intent.setComponent(SecurityPush.SECURITY_CONTEXT_MANAGER);
        // The component is checked for resolution first, so a missing service fails fast without a
        // bind attempt.
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            XLogger.loge("can't find security manager");
            return false;
        }

        // When bindService returns false the method exits without calling unbindService.
        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            XLogger.loge("can't bind");
            return false;
        }

        boolean notTimeout;
        try {
            notTimeout = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            XLogger.loge("binding interrupted");
            notTimeout = false;
            Thread.currentThread().interrupt();
        }

        boolean result;
        if (!notTimeout) {
            XLogger.loge("wait binder timed out");
            result = false;
        } else {
            result = action.doAction(manager[0]);
        }

        // Reached after both a timeout and a completed action, so a successful bind is released
        // even when the binder never arrived.
        context.unbindService(conn);

        return result;
    }
}
