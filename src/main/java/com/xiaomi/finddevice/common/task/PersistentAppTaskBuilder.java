/*
 * Adapts plain callbacks into PersistentAppTaskManager tasks. The no-retry form runs its callback
 * and returns null as its RunCondition. The retry form starts six event watchers and then runs the
 * callback. Each checked exception it throws picks what to hand back: the MTService or provision
 * watcher, a DelayRunCondition countdown, or an AnyRunCondition over the account and user-unlock
 * watchers or over the network and time-set watchers. A finally block destroys every watcher that
 * is not handed back. The shorter overloads supply the runnable's class name as the task name, -1L
 * as the time and, in some, a null controller.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.SecurityManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;

public class PersistentAppTaskBuilder {

    /**
     * Work with no retry: its wrapper returns null whatever happens.
     */
    public interface PersistentAppTaskRunnableNoRetry {

        void run(Context context);
    }

    /**
     * Work whose listed exceptions each pick the condition that the wrapper returns before the
     * next attempt.
     */
    public interface PersistentAppTaskRunnableRetry {

        void run(Context context) throws IOException, ProvisionInProcessException,
                SecurityManager.AccountException, MTService.MTServiceNotAvailableException,
                IRequestManager.RequestException, IRequestManager.OperationFailedException;
    }

    /**
     * Thrown by a retryable runnable to wait for the provision-complete broadcast before it runs
     * again.
     */
    public static class ProvisionInProcessException extends Exception {

        public ProvisionInProcessException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static PersistentAppTaskManager.PersistentAppTask build(final String name, final long time, final boolean needWakeLock,
                                                                   final PersistentAppTaskRunnableNoRetry runnable,
                                                                   final PersistentAppTaskManager.PersistentAppTaskController controller) {
        return PersistentAppTaskManager.buildPersistentAppTask(name, time, needWakeLock, new PersistentAppTaskManager.PersistentAppTask.PersistentAppTaskRunnable() {
            @Override
            public RunCondition run(Context context) {
                runnable.run(context);
                // Returns null in every case, so this form never hands back a condition to wait
                // on.
                return null;
            }
        }, controller);
    }

    public static PersistentAppTaskManager.PersistentAppTask build(final String name, final long time, final boolean needWakeLock,
                                                                   final PersistentAppTaskRunnableRetry runnable,
                                                                   final PersistentAppTaskManager.PersistentAppTaskController controller) {
        return PersistentAppTaskManager.buildPersistentAppTask(name, time, needWakeLock, new PersistentAppTaskManager.PersistentAppTask.PersistentAppTaskRunnable() {
            @Override
            public RunCondition run(Context context) {
                /**
                 * We watch the following RunConditions:
                 * network becomes available, Xiaomi account changes, provision completes,
                 * time is set, MTService becomes available and the user is unlocked.
                 */
                final EventRunCondition networkRunCondition = new NetworkReadyRunCondition(context);
                final EventRunCondition accountRunCondition = new BroadcastEventRunCondition(context,
                        "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED", "com.xiaomi.account.permission.SEND_ACCOUNT_POST_CHANGE_BROADCAST");
                final EventRunCondition provisionRunCondition = new BroadcastEventRunCondition(context,
                        "android.provision.action.PROVISION_COMPLETE", "android.provision.permission.SEND_PROVISION_COMPLETE_BROADCAST");
                final EventRunCondition timeSetRunCondition = new BroadcastEventRunCondition(context, Intent.ACTION_TIME_CHANGED, null);
                final EventRunCondition mtServiceRunCondition = new MTServiceBecomeAvailableRunCondition();
                final EventRunCondition userUnlockCondition = new UserUnlockRunCondition(context);
                // Conditions handed back to the caller must stay alive; all others are destroyed.
                final List<RunCondition> keptRunConditions = new ArrayList<RunCondition>();
                // Watching starts before the runnable runs, so any watcher that is handed back has
                // been observing events for the whole run.
                networkRunCondition.startWatch();
                accountRunCondition.startWatch();
                provisionRunCondition.startWatch();
                timeSetRunCondition.startWatch();
                mtServiceRunCondition.startWatch();
                userUnlockCondition.startWatch();
                // The finally block runs after each return below, so every returned watcher is
                // added to keptRunConditions first; otherwise it would be destroyed before the
                // caller could wait on it.
                try {
                    runnable.run(context);
                } catch (MTService.MTServiceNotAvailableException e) {
                    XLogger.log(name, String.format("Wait to retry due to %s. ", e));
                    keptRunConditions.add(mtServiceRunCondition);
                    return mtServiceRunCondition;
                } catch (ProvisionInProcessException e) {
                    XLogger.log(name, String.format("Wait to retry due to %s. ", e));
                    keptRunConditions.add(provisionRunCondition);
                    return provisionRunCondition;
                } catch (IRequestManager.OperationFailedException e) {
                    // A retryAfter of zero or less leaves this catch without returning and reaches
                    // return null, after finally has destroyed all six watchers.
                    if (e.retryAfter > 0) {
                        XLogger.log(name, String.format("Wait to retry due to %s. ", e));
                        // Scaled by 1000, so a retryAfter of 30 gives a delay of 30000.
                        long delay = e.retryAfter * 1000L;
                        XLogger.log(String.format("Retry after: %s. ", delay));
                        // The delay path returns a new DelayRunCondition, so none of the six event
                        // watchers are kept and all are destroyed in finally.
                        DelayRunCondition delayRunCondition = new DelayRunCondition();
                        delayRunCondition.countdown(context, delay, needWakeLock);
                        return delayRunCondition;
                    }
                } catch (IRequestManager.RequestException e) {
                    // Only a ServiceUnavailableException cause leads to the fixed wait; any other
                    // RequestException reaches return null.
                    if (e.getCause() instanceof IRequestManager.ServiceUnavailableException) {
                        XLogger.log(name, String.format("Wait to retry due to %s. ", e));
                        // 5 * 60 * 1000 = 300000, passed to the same countdown call as the
                        // retryAfter path.
                        final long delay = 5 * 60 * 1000;
                        XLogger.log(String.format("Retry after: %s. ", delay));
                        DelayRunCondition delayRunCondition = new DelayRunCondition();
                        delayRunCondition.countdown(context, delay, needWakeLock);
                        return delayRunCondition;
                    }
                } catch (SecurityManager.AccountException e) {
                    XLogger.log(name, String.format("Wait to retry due to %s. ", e));
                    keptRunConditions.add(accountRunCondition);
                    keptRunConditions.add(userUnlockCondition);
                    // An account change or a user unlock can trigger the retry, so both watchers
                    // stay alive.
                    return new AnyRunCondition(new RunCondition[]{accountRunCondition, userUnlockCondition});
                } catch (IOException e) {
                    XLogger.log(name, String.format("Wait to retry due to %s. ", e));
                    keptRunConditions.add(networkRunCondition);
                    keptRunConditions.add(timeSetRunCondition);
                    // Network readiness or a system time change can trigger the retry, so both
                    // watchers stay alive.
                    return new AnyRunCondition(new RunCondition[]{networkRunCondition, timeSetRunCondition});
                } finally {
                    // Each watcher is checked against the kept list on its own, since an
                    // AnyRunCondition keeps two of them.
                    if (!keptRunConditions.contains(networkRunCondition)) {
                        networkRunCondition.destroy(context);
                    }
                    if (!keptRunConditions.contains(accountRunCondition)) {
                        accountRunCondition.destroy(context);
                    }
                    if (!keptRunConditions.contains(provisionRunCondition)) {
                        provisionRunCondition.destroy(context);
                    }
                    if (!keptRunConditions.contains(timeSetRunCondition)) {
                        timeSetRunCondition.destroy(context);
                    }
                    if (!keptRunConditions.contains(mtServiceRunCondition)) {
                        mtServiceRunCondition.destroy(context);
                    }
                    if (!keptRunConditions.contains(userUnlockCondition)) {
                        userUnlockCondition.destroy(context);
                    }
                }
                // Reached on success and on the two catches that do not return; null hands back no
                // condition.
                return null;
            }
        }, controller);
    }

    public static PersistentAppTaskManager.PersistentAppTask build(long timeout, boolean needWakeLock, PersistentAppTaskRunnableRetry runnable, PersistentAppTaskManager.PersistentAppTaskController controller) {
        // Names the task after the runnable's runtime class: separate anonymous classes get
        // distinct names, but all instances of one class share a name.
        return build(runnable.getClass().getName(), timeout, needWakeLock, runnable, controller);
    }

    public static PersistentAppTaskManager.PersistentAppTask build(boolean needWakeLock, PersistentAppTaskRunnableRetry runnableRetry, PersistentAppTaskManager.PersistentAppTaskController controller) {
        // Same naming as above, with -1L as the time.
        return build(runnableRetry.getClass().getName(), -1L, needWakeLock, runnableRetry, controller);
    }

    public static PersistentAppTaskManager.PersistentAppTask build(boolean needWakeLock, PersistentAppTaskRunnableRetry runnableRetry) {
        // Same as the overload above, with a null controller.
        return build(runnableRetry.getClass().getName(), -1L, needWakeLock, runnableRetry, null);
    }

    public static PersistentAppTaskManager.PersistentAppTask build(boolean needWakeLock, PersistentAppTaskRunnableNoRetry runnableNoRetry) {
        // No-retry variant, with -1L as the time and a null controller.
        return build(runnableNoRetry.getClass().getName(), -1L, needWakeLock, runnableNoRetry, null);
    }
}
