/*
 * Runs tasks on a TaskQueue and retries the ones that fail. A task that fails for lack of a Xiaomi
 * account, network, finished provisioning or MTService is put on the wait list for that condition.
 * It is posted again when a matching broadcast or MTService callback arrives. Some request
 * failures are instead retried after a fixed or server-given delay. Queues are lazily created
 * singletons, one default and one per name, and each registers its own receivers and MTService
 * listener when it is built.
 */
package com.xiaomi.finddevice.common.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.AccountHelper;
import com.xiaomi.finddevice.v2.net.IRequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miui.cloud.common.XLogger;
import miui.net.ConnectivityHelper;

public final class RetriableTaskQueue extends TaskQueue implements MTService.OnServiceBecomeAvailableListener {
    private static final String CONNECTIVITY_CHANGE_BROADCAST = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String ACCOUNT_CHANGE_BROADCAST = "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED";
    private static final String ACCOUNT_CHANGE_BROADCAST_PERMISSION = "com.xiaomi.account.permission.SEND_ACCOUNT_POST_CHANGE_BROADCAST";
    private static final String PROVISION_COMPLETE_BROADCAST = "android.provision.action.PROVISION_COMPLETE";
    private static final String PROVISION_COMPLETE_BROADCAST_PERMISSION = "android.provision.permission.SEND_PROVISION_COMPLETE_BROADCAST";
    private static final String TIME_SET_BROADCAST = "android.intent.action.TIME_SET";
    /**
     * Five minutes (5 * 60 * 1000 = 300000 ms), the retry delay used when a RequestException is
     * caused by a ServiceUnavailableException.
     */
    private static final long DEFAULT_SERVICE_UNAVALIABLE_RETRY_DELAY_IN_MIILISEC = 5 * 60 * 1000;
    
    private static RetriableTaskQueue sDefaultRetriableTaskQueue = null;
    /**
     * Holds one queue per distinct name; the default queue is kept apart, so
     * get("DEFAULT-RETRIABLE") creates a second queue rather than returning the default one.
     */
    private static Map<String, RetriableTaskQueue> sNamedRetriableTaskQueue =
            new TreeMap<String, RetriableTaskQueue>();

    /**
     * Wait lists of guards whose last run failed; each is drained by repostTaskOnWaitList when its
     * condition is reported, and one failure adds the guard to one list.
     */
    private List<RetriableTaskGuard> mWaitXiaomiAccountList = new ArrayList<>();
    private List<RetriableTaskGuard> mWaitNetworkReadyList = new ArrayList<>();
    private List<RetriableTaskGuard> mWaitProvisionCompleteList = new ArrayList<>();
    private List<RetriableTaskGuard> mWaitMTServiceReadyList = new ArrayList<>();

    public interface RetriableTask {
        void run(Context ctx) throws IOException,
            ProvisionInProcessException,
            com.xiaomi.finddevice.v2.net.SecurityManager.AccountException,
            MTService.MTServiceNotAvailableException,
            IRequestManager.RequestException,
            IRequestManager.OperationFailedException;
    }

    public static class ProvisionInProcessException extends Exception {
        public ProvisionInProcessException() {
            super();
        }
        public ProvisionInProcessException(String detailMessage) {
            super(detailMessage);
        }
        public ProvisionInProcessException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
        public ProvisionInProcessException(Throwable throwable) {
            super(throwable);
        }
    }
    
    /**
     * Synchronized so concurrent first callers share a single lazily built instance, which uses
     * the shared task queue context.
     */
    public static synchronized RetriableTaskQueue getDefault() {
        if (sDefaultRetriableTaskQueue == null) {
            sDefaultRetriableTaskQueue = new RetriableTaskQueue("DEFAULT-RETRIABLE", sTaskQueueContext);
        }
        return sDefaultRetriableTaskQueue;
    }

    /**
     * Synchronized lookup-or-create keeps exactly one queue per name even when callers race.
     */
    public static synchronized RetriableTaskQueue get(String name) {
        RetriableTaskQueue rtq = sNamedRetriableTaskQueue.get(name);
        if (rtq == null) {
            rtq = new RetriableTaskQueue(name, sTaskQueueContext);
            sNamedRetriableTaskQueue.put(name, rtq);
        }
        return rtq;
    }

    public void runNewRetriableTask(RetriableTask task, boolean needWakeLock) {
        // Without an explicit name, the task's class name is used for logging and task naming.
        runNewRetriableTask(task, needWakeLock, task.getClass().getName());
    }
    
    public void runNewRetriableTask(RetriableTask task, boolean needWakeLock, String name) {
        // Wraps the task in a guard and posts it at once; on failure the guard, not the caller,
        // decides how it is retried.
        new RetriableTaskGuard(task, needWakeLock, name).postTask();
    }
    
    public void runNewRetriableTaskAtTime(RetriableTask task, boolean needWakeLock, long time) {
        runNewRetriableTaskAtTime(task, needWakeLock, task.getClass().getName(), time);
    }
    
    public void runNewRetriableTaskAtTime(RetriableTask task, boolean needWakeLock, String name, long time) {
        new RetriableTaskGuard(task, needWakeLock, name).postTaskAtTime(time);
    }
    
    public void runNewRetriableTaskDelayed(RetriableTask task, boolean needWakeLock, long delayInMillisec) {
        runNewRetriableTaskDelayed(task, needWakeLock, task.getClass().getName(), delayInMillisec);
    }
    
    public void runNewRetriableTaskDelayed(RetriableTask task, boolean needWakeLock, String name, long delayInMillisec) {
        new RetriableTaskGuard(task, needWakeLock, name).postTaskDelayed(delayInMillisec);
    }

    private RetriableTaskQueue(String queueName, Context ctx) {
        super(queueName, ctx);
        
        XLogger.log(getQueueName(), "Retriable task queue created. ");

        // Permission null accepts the broadcast from any sender; a non-null permission accepts it
        // only from senders holding that permission.
        receiveBroadcast(CONNECTIVITY_CHANGE_BROADCAST, null);
        receiveBroadcast(ACCOUNT_CHANGE_BROADCAST, ACCOUNT_CHANGE_BROADCAST_PERMISSION);
        receiveBroadcast(PROVISION_COMPLETE_BROADCAST, PROVISION_COMPLETE_BROADCAST_PERMISSION);
        receiveBroadcast(TIME_SET_BROADCAST, null);
        // The listener is registered with the task thread handler, the same handler that broadcast
        // callbacks are forwarded to.
        listenMTServiceBecomeAvailable();
    }
    
    private void receiveBroadcast(final String broadcast, String permission) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(broadcast);
        // The action is captured in the receiver, so onBroadcast knows which of the four
        // broadcasts fired without reading the intent.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                onBroadcast(broadcast);
            }
        };
        getQueueContext().registerReceiver(receiver, filter, permission, null);
    }

    private void listenMTServiceBecomeAvailable() {
        MTService.get().addOnServiceBecomeAvailableListener(this, getTaskThreadHandler());
    }

    @Override
    public void onMTServiceBecomeAvailable(MTService mtService) {
        XLogger.log(getQueueName(), "called. ");
        repostTaskOnWaitList(mWaitMTServiceReadyList, getQueueName());
    }
    
    private void onBroadcast(final String broadcast) {
        // Work is handed to the task thread handler instead of being done in onReceive, so the
        // wait lists are changed on that handler rather than in the receiver callback.
        getTaskThreadHandler().post(new Runnable() {
            public void run() {
                XLogger.log(getQueueName(), String.format("Called with broadcast: %s. ", broadcast));
                // A time change is treated like a connectivity change: either one reposts the
                // network waiters, but only if the device is connected when the broadcast is
                // handled.
                if (broadcast.equals(CONNECTIVITY_CHANGE_BROADCAST) || broadcast.equals(TIME_SET_BROADCAST)) {
                    if (!ConnectivityHelper.getInstance().isNetworkConnected()) {
                        XLogger.log(getQueueName(), "Not connected. ");
                    } else {
                        repostTaskOnWaitList(mWaitNetworkReadyList, getQueueName());
                    }
                } else if (broadcast.equals(ACCOUNT_CHANGE_BROADCAST)) {
                    // An account change alone is not enough; tasks stay parked until a Xiaomi
                    // account is actually logged in.
                    if (!AccountHelper.hasXiaomiAccountLogined(getQueueContext())) {
                        XLogger.log(getQueueName(), "No xiaomi account. ");
                    } else {
                        repostTaskOnWaitList(mWaitXiaomiAccountList, getQueueName());
                    }
                } else if (broadcast.equals(PROVISION_COMPLETE_BROADCAST)) {
                    // Provisioning completion reposts its waiters without any further check.
                    repostTaskOnWaitList(mWaitProvisionCompleteList, getQueueName());
                }
            }
        });
    }

    /**
     * Static, so the queue name is passed in just for logging. Every guard is posted again as a
     * new task and the list is then cleared, so a guard waits again only if its rerun fails again.
     */
    private static void repostTaskOnWaitList(List<RetriableTaskGuard> waitList, String queueName) {
        XLogger.log(queueName, String.format("repost %s tasks. ", waitList.size()));
        for (RetriableTaskGuard taskGuard : waitList) {
            taskGuard.postTask();
        }
        waitList.clear();
    }

    /**
     * Task wrapper that maps the exception thrown by the wrapped task to a retry strategy: park on
     * a wait list, repost after a delay, or give up.
     */
    private class RetriableTaskGuard implements Task {
        private RetriableTask mRetriableTask;
        private boolean mNeedWakeLock;
        private String mName;
        
        public RetriableTaskGuard(RetriableTask task, boolean needWakeLock, String name) {
            mRetriableTask = task;
            mNeedWakeLock = needWakeLock;
            // A null or empty name falls back to the task's class name.
            mName = TextUtils.isEmpty(name) ? task.getClass().getName() : name;
        }
        
        /**
         * The ctx argument is ignored; the wrapped task always receives the queue's own context.
         */
        public void run(Context ctx) {
            try {
                mRetriableTask.run(getQueueContext());
            } catch (com.xiaomi.finddevice.v2.net.SecurityManager.AccountException e) {
                XLogger.log(getQueueName(), e, "wait to retry. ", mName);
                mWaitXiaomiAccountList.add(this);
            } catch (MTService.MTServiceNotAvailableException e) {
                XLogger.log(getQueueName(), e, "wait to retry. ", mName);
                mWaitMTServiceReadyList.add(this);
            } catch (IOException e) {
                XLogger.log(getQueueName(), e, "wait to retry. ", mName);
                mWaitNetworkReadyList.add(this);
            } catch (ProvisionInProcessException e) {
                XLogger.log(getQueueName(), e, "wait to retry. ", mName);
                mWaitProvisionCompleteList.add(this);
            } catch (IRequestManager.RequestException e) {
                // Only a RequestException caused by ServiceUnavailableException is retried, after
                // the five-minute delay; any other RequestException is logged and dropped.
                if (e.getCause() instanceof IRequestManager.ServiceUnavailableException) {
                    XLogger.log(getQueueName(), "Retry after: ",
                            DEFAULT_SERVICE_UNAVALIABLE_RETRY_DELAY_IN_MIILISEC, mName);
                    postTaskDelayed(DEFAULT_SERVICE_UNAVALIABLE_RETRY_DELAY_IN_MIILISEC);
                } else {
                    XLogger.log(getQueueName(), e, "give up. ", mName);
                }
            } catch (IRequestManager.OperationFailedException e) {
                // retryAfter is taken as seconds: 30 gives postTaskDelayed(30000). A zero or
                // negative value drops the task without retry or log.
                if (e.retryAfter > 0) {
                    XLogger.log(getQueueName(), "Retry after: ", e.retryAfter * 1000L, mName);
                    postTaskDelayed(e.retryAfter * 1000L);
                }
            }
        }
        
        public void postTask() {
            // The same guard object is posted each time, so its name, wake-lock flag and task are
            // kept across retries; the "-RETRIABLE" suffix marks it in the underlying queue.
            RetriableTaskQueue.this.runNewTask(this, mNeedWakeLock, mName + "-RETRIABLE");
        }
        
        public void postTaskAtTime(long time) {
            RetriableTaskQueue.this.runNewTaskAtTime(this, mNeedWakeLock, mName + "-RETRIABLE", time);
        }
        
        /**
         * Used both for first delayed runs and for in-run retries, so a retrying guard goes back
         * through the queue rather than running recursively.
         */
        public void postTaskDelayed(long delayInMillisec) {
            RetriableTaskQueue.this.runNewTaskDelayed(this, mNeedWakeLock, mName + "-RETRIABLE", delayInMillisec);
        }
    }
}
