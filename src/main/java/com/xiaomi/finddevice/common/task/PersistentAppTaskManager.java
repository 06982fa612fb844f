/*
 * Runs named tasks through a QueueTaskManager and moves each one through a state machine. An added
 * task is queued for its run time and runs its runnable when due; a returned RunCondition makes it
 * wait, and once the condition reports satisfied it is queued again for a retry at its original
 * run time. A returned null completes it. One manager exists per name, created lazily in get()
 * from the context given to attachContext, which must come first. Every state change goes through
 * a perform...TL method called with the task's lock held, which also logs the task's state
 * history; a SingleTaskController's lock is always taken before any task lock.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.TimeUtil;
import com.xiaomi.finddevice.common.util.VMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miui.cloud.common.XLogger;

/**
 * This is a persistent app task manager, more like extension of {@link QueueTaskManager}.
 * A task runs once; if it returns a {@link RunCondition}, it is queued for retry once the
 * condition is satisfied.
 */
public class PersistentAppTaskManager {
    /**
     * Context handed to every manager that get() creates; while it is still null the constructor
     * throws, so attachContext must run before the first get().
     */
    private static Context sTaskContext;
    /**
     * One manager per name, read and written only inside the synchronized get(); with TreeMap's
     * natural ordering a null name fails here with NullPointerException before the constructor's
     * empty check is reached.
     */
    private static Map<String, PersistentAppTaskManager> sNamedManager = new TreeMap<>();

    /**
     * The interface representing the task that runs in PersistentAppTaskManager.
     */
    public interface PersistentAppTask {
        /**
         * The runnable to run the task of {@link PersistentAppTask}.
         * <p>
         * The instance of {@link RunCondition} will automatically released by
         * {@link PersistentAppTaskManager}, you no need to release it manually.
         */
        interface PersistentAppTaskRunnable {
            /**
             * Run the task.
             *
             * @param context The manager's context.
             * @return {@link RunCondition} Returned {@link RunCondition} means the condition for
             * the task to be retried, null means task completes.
             */
            RunCondition run(Context context);
        }
    }

    // Groups tasks that are managed together.
    public interface PersistentAppTaskController {
    }

    /**
     * Base of the controllers; its lock guards the controller's pendingTask and ongoingTask fields
     * and is held while individual task locks are taken inside it, never the other way round.
     */
    private abstract static class PersistentAppTaskControllerInner implements PersistentAppTaskController {
        public final Object lock;

        public PersistentAppTaskControllerInner() {
            lock = new Object();
        }
    }

    /**
     * Schedules every queued run and retry of this manager's tasks; the queue entries call back
     * into onRunTask or onRetryTask.
     */
    private final QueueTaskManager mQueueTaskManager;
    private final String mName;
    private final Context mCtx;

    // The debug object that records the task history.
    private Map<PersistentAppTask, DebugTaskRecord> mDebugTaskRecordMap = new HashMap<>();
    /**
     * Guards mDebugTaskRecordMap; debugReportTaskTL takes it while the caller already holds a task
     * lock, so it must never be held while taking a task lock.
     */
    private Object mDebugRecordLock = new Object();

    /**
     * Affects only managers created by later get() calls; managers that already exist keep the
     * context they were built with.
     */
    public static void attachContext(Context ctx) {
        sTaskContext = ctx;
    }

    /**
     * Synchronized on the class so concurrent callers asking for the same name share one instance,
     * e.g. two calls to get("a") return the same manager and the same queue.
     */
    public static synchronized PersistentAppTaskManager get(String name) {
        PersistentAppTaskManager manager = sNamedManager.get(name);
        if (manager == null) {
            manager = new PersistentAppTaskManager(name, sTaskContext);
            sNamedManager.put(name, manager);
        }

        return manager;
    }

    /**
     * Rejects an empty name and a null context, which is what happens when get() runs before
     * attachContext.
     */
    private PersistentAppTaskManager(String name, Context ctx) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name can't be empty. ");
        }
        if (ctx == null) {
            throw new IllegalArgumentException("ctx == null. ");
        }

        mName = name;
        mCtx = ctx;
        mQueueTaskManager = new QueueTaskManager(
                String.format("PersistentAppTaskManager[%s]", name));
    }

    /**
     * Each call returns a new, independent group; only tasks built with the same controller object
     * replace and cancel one another.
     */
    public static PersistentAppTaskController buildSingleTaskController() {
        return new SingleTaskController();
    }

    // Only allow one task of this type {@code taskController} at the time, and the latest one
    // replace the previous pending one.
    private static class SingleTaskController extends PersistentAppTaskControllerInner {
        // The task currently running or waiting to be retried.
        PersistentAppTaskInner ongoingTask;
        // The latest added task queued for run.
        PersistentAppTaskInner pendingTask;
    }

    /**
     * This method builds the persistent app task.
     *
     * @param name           Task Name.
     * @param runTime        Time to run the task at (in {@link android.os.SystemClock#elapsedRealtime}).
     * @param needWakeLock   Whether need wake lock.
     * @param taskRunnable   The runnable of the task.
     * @param taskController The optional task controller to manager a group of PersistentAppTasks.
     *                       A task added to a controller replaces its pending task, and once it
     *                       starts running, it cancels the ongoing one.
     * @return The built task object.
     */
    public static PersistentAppTask buildPersistentAppTask(String name,
                                                           long runTime,
                                                           boolean needWakeLock,
                                                           PersistentAppTask.PersistentAppTaskRunnable taskRunnable,
                                                           PersistentAppTaskController taskController) {
        // The task starts in state NEW; the controller must be null or come from
        // buildSingleTaskController, since the constructor casts it to the inner controller type.
        return new PersistentAppTaskInner(name, runTime, needWakeLock, taskRunnable, taskController);
    }

    /**
     * Add task to the manager.
     * Once added, cannot removed, only able to cancel.
     *
     * @param task The task to add.
     * @return The passed in task.
     */
    public PersistentAppTask addTask(PersistentAppTask task) {
        // The task must come from buildPersistentAppTask; any other PersistentAppTask
        // implementation fails this cast with ClassCastException.
        PersistentAppTaskInner pTask = (PersistentAppTaskInner) task;

        XLogger.log(mName, String.format("Add task: %s. ", pTask));

        final PersistentAppTaskControllerInner taskController = pTask.taskController;
        // Only a SingleTaskController gets group handling; instanceof is already false for null,
        // so any other controller is treated like no controller.
        if (taskController != null && taskController instanceof SingleTaskController) {
            SingleTaskController singleTaskController = (SingleTaskController) taskController;
            synchronized (singleTaskController.lock) {
                // Step 1: remove the pending task.
                PersistentAppTaskInner pendingTask = singleTaskController.pendingTask;
                if (pendingTask != null) {
                    XLogger.log(mName, String.format("Cancel pendingTask: %s. ",
                            singleTaskController.pendingTask));
                    synchronized (singleTaskController.pendingTask.lock) {
                        // A pending task has not started running, so cancelling it must succeed;
                        // false here means it had completed, which the controller's bookkeeping
                        // rules out, hence the exception.
                        if (!performCancelTaskTL(singleTaskController.pendingTask)) {
                            throw new IllegalStateException(String.format("%s: Pending " +
                                    "task completed. ", mName));
                        }
                    }
                    singleTaskController.pendingTask = null;

                    // pTask is denied to use.
                    synchronized (pTask.lock) {
                        // The caller's task is never queued: it goes from NEW to DISUSED and a
                        // fresh task carrying its name, runnable and wake lock takes its place.
                        performDisuseTaskTL(pTask);
                    }

                    // Build the replacement that is queued instead.
                    pTask = buildTaskReplacement(pTask, pendingTask);
                    XLogger.log(mName, String.format("Replace the passed in task with: %s. ",
                            pTask));
                }

                // Step 2: queue the task and make it the pending one.
                synchronized (pTask.lock) {
                    // Works for both the original and the replacement because both are still NEW,
                    // the only state performQueueTaskForRunTL accepts.
                    performQueueTaskForRunTL(pTask);
                }
                // Whichever task was queued becomes the single pending one, which onRunTask checks
                // when it fires.
                singleTaskController.pendingTask = pTask;
            }
        } else {
            // Without a controller the task is queued as given; adding the same task twice throws,
            // since it is no longer NEW.
            synchronized (pTask.lock) {
                performQueueTaskForRunTL(pTask);
            }
        }

        // Returns the object passed in even if it was replaced; for controlled tasks cancelTask
        // works on the controller's slots rather than on this object, so the returned handle still
        // cancels the replacement.
        return task;
    }

    /**
     * Cancel task from the manager.
     *
     * @param task Task to be canceled.
     * @return Without a single task controller, false if the task has already completed. With
     * one, whether a pending or ongoing task of the controller has been canceled.
     */
    public boolean cancelTask(PersistentAppTask task) {
        // Same cast rule as addTask: only tasks built by buildPersistentAppTask are accepted.
        final PersistentAppTaskInner pTask = (PersistentAppTaskInner) task;

        XLogger.log(mName, String.format("Cancel task: %s. ", pTask));

        final PersistentAppTaskControllerInner taskController = pTask.taskController;
        if (taskController != null && taskController instanceof SingleTaskController) {
            SingleTaskController singleTaskController = (SingleTaskController) taskController;
            // With a controller, whatever is pending and whatever is ongoing in the group is
            // cancelled, no matter which of the group's tasks is passed in.
            synchronized (singleTaskController.lock) {
                boolean willCancel = false;

                PersistentAppTaskInner pendingTask = singleTaskController.pendingTask;
                if (pendingTask != null) {
                    synchronized (singleTaskController.pendingTask.lock) {
                        // A pending task is still queued for run, so a false result means it had
                        // completed, which contradicts the controller state.
                        if (!performCancelTaskTL(singleTaskController.pendingTask)) {
                            throw new IllegalStateException(String.format("%s: Pending " +
                                    "task has completed. ", mName));
                        }
                    }

                    singleTaskController.pendingTask = null;

                    willCancel = true;
                }

                // Cancelling a RUNNING or RETRY_RUNNING task only marks it CANCELED; its runnable
                // keeps going and doRunTask drops its result when the state checks fail
                // afterwards.
                PersistentAppTaskInner ongoingTask = singleTaskController.ongoingTask;
                if (ongoingTask != null) {
                    synchronized (singleTaskController.ongoingTask.lock) {
                        if (!performCancelTaskTL(singleTaskController.ongoingTask)) {
                            throw new IllegalStateException(String.format("%s: ongint " +
                                    "task has completed. ", mName));
                        }
                    }
                    // Clearing the slot keeps a later onRunTask from trying to cancel this task a
                    // second time, which performCancelTaskTL would reject.
                    singleTaskController.ongoingTask = null;
                    willCancel = true;
                }

                // False only when the group had neither a pending nor an ongoing task, e.g. after
                // all its tasks completed.
                return willCancel;
            }
        } else {
            synchronized (pTask.lock) {
                // Without a controller this throws for a task that is NEW, DISUSED or already
                // CANCELED, and returns false for a COMPLETED one.
                return performCancelTaskTL(pTask);
            }
        }
    }

    /**
     * Invoked by the queue task when a task is due to run. With a single task controller, the
     * task stops being pending and replaces the ongoing one, which gets canceled.
     *
     * @param pTask The task to be run.
     */
    private void onRunTask(final PersistentAppTaskInner pTask) {
        // Called from the queue entry built in performQueueTaskForRunTL when the task's run time
        // arrives.
        XLogger.log(mName, String.format("Run task: %s", pTask));

        final PersistentAppTaskControllerInner taskController = pTask.taskController;
        if (taskController != null && taskController instanceof SingleTaskController) {
            final SingleTaskController singleTaskController = (SingleTaskController) taskController;
            synchronized (singleTaskController.lock) {
                synchronized (pTask.lock) {
                    // False when the task was cancelled after being queued but before the queue
                    // entry fired; nothing else happens then.
                    if (!performRunTaskTL(pTask)) {
                        XLogger.log(mName, "Task canceled. ");
                        return;
                    }
                }

                // Every replacement cancels the previous pending task first, so a task that fires
                // while still QUEUED_FOR_RUN must be the current pending one.
                if (singleTaskController.pendingTask != pTask) {
                    throw new IllegalStateException(String.format("%s: " +
                            "singleTaskController.pendingTask != task", mName));
                }
                singleTaskController.pendingTask = null;

                // A newer run supersedes the older one, whether that one is still running, waiting
                // for its condition or queued for retry.
                PersistentAppTaskInner ongoingTask = singleTaskController.ongoingTask;
                if (ongoingTask != null) {
                    synchronized (singleTaskController.ongoingTask.lock) {
                        if (!performCancelTaskTL(singleTaskController.ongoingTask)) {
                            throw new IllegalStateException(String.format("%s: " +
                                    "singleTaskController.ongoingTask has complete. ", mName));
                        }
                    }
                    singleTaskController.ongoingTask = null;
                }

                // The firing task now owns the ongoing slot until it completes, is cancelled or is
                // replaced.
                singleTaskController.ongoingTask = pTask;
            }

            // The runnable is called with no lock held, so addTask and cancelTask on the same
            // group can proceed while it runs.
            doRunTask(pTask, false);
        } else {
            synchronized (pTask.lock) {
                if (!performRunTaskTL(pTask)) {
                    XLogger.log(mName, "Task canceled. ");
                    return;
                }
            }

            doRunTask(pTask, false);
        }
    }

    /**
     * Invoked through the callback registered in performWaitConditionTL when a waiting condition
     * is satisfied later.
     */
    private void onRunTaskConditionSatisfied(final PersistentAppTaskInner pTask) {
        XLogger.log(mName, String.format("Queue task for retry: %s. ", pTask));

        doHandleConditionSatisfied(pTask);
    }

    /**
     * Called from the queue entry built in performQueueTaskForRetryTL once the retry's run time
     * arrives.
     */
    private void onRetryTask(final PersistentAppTaskInner pTask) {
        XLogger.log(mName, String.format("Retry task: %s", pTask));

        synchronized (pTask.lock) {
            // False when the task was cancelled while queued for retry; the retry is then dropped.
            if (!performRetryRunTaskTL(pTask)) {
                XLogger.log(mName, "Task canceled. ");
                return;
            }
        }

        // The true flag only changes what is logged; the run itself is handled the same as a first
        // run.
        doRunTask(pTask, true);
    }

    /**
     * Runs the task's runnable and then either leaves it waiting on a condition, queues its retry,
     * or marks it completed.
     */
    private void doRunTask(final PersistentAppTaskInner pTask, boolean retryRun) {
        XLogger.log(mName, String.format("Retry? %s", retryRun));

        // Runs outside every lock; the task may be cancelled meanwhile, which the checks below
        // detect.
        RunCondition runCondition = pTask.taskRunnable.run(mCtx);

        // VMUtil.fullGC is called after every run, before the result is handled.
        VMUtil.fullGC();
        XLogger.log(mName, String.format("Run completed with condition: %s. ", runCondition));

        if (runCondition != null) {
            final PWCResult result;
            synchronized (pTask.lock) {
                // Under the task lock, decides between cancelled, satisfied now and waiting, and
                // records the condition on the task in the waiting case.
                result = performWaitConditionTL(pTask, runCondition);
            }

            // Cancelled during the run: the returned condition was destroyed by
            // performWaitConditionTL and nothing is retried.
            if (result == PWCResult.TASK_CANCELED) {
                XLogger.log(mName, "Task canceled. ");
                return;
            }

            // The callback set up in performWaitConditionTL will later call
            // onRunTaskConditionSatisfied.
            if (result == PWCResult.WAIT_CONDITION) {
                XLogger.log(mName, "Wait condition. ");
                return;
            }

            if (result != PWCResult.CONDITION_SATISFIED) {
                throw new IllegalStateException(String.format("%s: Bad PWCResult. ", mName));
            }
            
            // The condition was satisfied at once, so the retry is queued straight from this
            // thread without waiting for a callback.
            doHandleConditionSatisfied(pTask);
        } else {
            final PersistentAppTaskControllerInner taskController = pTask.taskController;

            if (taskController != null && taskController instanceof SingleTaskController) {
                SingleTaskController singleTaskController = (SingleTaskController) taskController;
                synchronized (singleTaskController.lock) {
                    synchronized (pTask.lock) {
                        // A task cancelled while running has already been removed from the
                        // controller by the cancelling code, so only the log remains to do.
                        if (!performCompleteTaskTL(pTask)) {
                            XLogger.log(mName, "Task canceled. ");
                            return;
                        }
                    }

                    // A running task controlled here must be the ongoing one.
                    if (singleTaskController.ongoingTask != pTask) {
                        throw new IllegalStateException(String.format("%s: " +
                                        "singleTaskController.ongoingTask != task",
                                mName));
                    }

                    // Clearing the slot keeps the next onRunTask from finding a completed task
                    // here, where a false cancel result would throw.
                    singleTaskController.ongoingTask = null;
                }
            } else {
                synchronized (pTask.lock) {
                    // Without a controller a cancelled task stays CANCELED; otherwise the task
                    // ends as COMPLETED.
                    if (!performCompleteTaskTL(pTask)) {
                        XLogger.log(mName, "Task canceled. ");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Queues the retry of a task whose condition is satisfied; with a controller, a newer pending
     * task takes the retry slot instead of the passed-in task.
     */
    private void doHandleConditionSatisfied(final PersistentAppTaskInner pTask) {
        final PersistentAppTaskControllerInner taskController = pTask.taskController;
        if (taskController != null && taskController instanceof SingleTaskController) {
            SingleTaskController singleTaskController = (SingleTaskController) taskController;

            synchronized (singleTaskController.lock) {
                PersistentAppTaskInner pendingTask = singleTaskController.pendingTask;
                PersistentAppTaskInner taskToRetry;
                // Example: the waiting task has run time 1000 and a task pending for 9000 exists;
                // both are cancelled and a copy of the pending task is queued for retry at 1000.
                if (pendingTask != null) {
                    // A newer task is pending: cancel both and retry a replacement built from
                    // the pending task at the passed in task's run time.
                    XLogger.log(mName, String.format("Cancel passed in to-retry task: %s. ",
                            pTask));
                    synchronized (pTask.lock) {
                        // The satisfaction callback can arrive after the task was cancelled;
                        // returning early avoids performCancelTaskTL, which throws on CANCELED.
                        if (pTask.state == PersistentAppTaskInner.STATE.CANCELED) {
                            XLogger.log(mName, "Already canceled. ");
                            return;
                        }
                        if (!performCancelTaskTL(pTask)) {
                            throw new IllegalStateException(String.format("%s: " +
                                    "Passed in to-retry task completed. ", mName));
                        }
                    }

                    // A task reaching its retry under a controller still holds the ongoing slot,
                    // since any cancel or newer run clears or replaces it.
                    if (singleTaskController.ongoingTask != pTask) {
                        throw new IllegalStateException(String.format("%s: " +
                                "singleTaskController.ongoingTask != task", mName));
                    }
                    singleTaskController.ongoingTask = null;

                    XLogger.log(mName, String.format("Cancel pending task: %s. ",
                            singleTaskController.pendingTask));
                    synchronized (singleTaskController.pendingTask.lock) {
                        if (!performCancelTaskTL(singleTaskController.pendingTask)) {
                            throw new IllegalStateException(String.format("%s: " +
                                    "Pending task completed. ", mName));
                        }
                    }
                    singleTaskController.pendingTask = null;

                    // The copy is NEW, which performQueueTaskForRetryTL accepts, so it is queued
                    // for retry without a first run through onRunTask.
                    taskToRetry = buildTaskReplacement(pendingTask, pTask.getRunTime());
                    XLogger.log(mName, String.format("Replace the passed in to-retry task with: " +
                            "%s. ", taskToRetry));
                } else {
                    taskToRetry = pTask;
                }

                synchronized (taskToRetry.lock) {
                    // Fails for a cancelled task with no pending task in its group, e.g. one whose
                    // group was cancelled before its condition fired.
                    if (!performQueueTaskForRetryTL(taskToRetry)) {
                        XLogger.log(mName, "Task canceled. ");
                        return;
                    }
                }

                // With no pending task the passed-in task remains the ongoing one; only the
                // replacement branch leaves the slot empty.
                if (singleTaskController.ongoingTask != null) {
                    if (singleTaskController.ongoingTask != taskToRetry) {
                        throw new IllegalStateException(String.format("%s: " +
                                        "singleTaskController.ongoingTask != taskToRetry",
                                mName));
                    }
                } else {
                    // An empty ongoing slot is reached only through the replacement branch, so
                    // taskToRetry being the passed-in task would mean the controller state is
                    // inconsistent.
                    if (pTask == taskToRetry) {
                        throw new IllegalStateException(String.format("%s: task == taskToRetry",
                                mName));
                    }
                    // The replacement now owns the ongoing slot and is cancelled by later runs or
                    // cancelTask like any other ongoing task.
                    singleTaskController.ongoingTask = taskToRetry;
                }
            }
        } else {
            // Without a controller the same task is queued for retry unless it has been cancelled.
            synchronized (pTask.lock) {
                if (!performQueueTaskForRetryTL(pTask)) {
                    XLogger.log("Task canceled. ");
                    return;
                }
            }
        }
    }

    /**
     * Only a NEW task may be disused; reaching DISUSED removes its debug record like any final
     * state.
     */
    private void performDisuseTaskTL(PersistentAppTaskInner task) {
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            if (task.state != PersistentAppTaskInner.STATE.NEW) {
                throw new IllegalStateException(String.format("%s: Not a new task. ", mName));
            }

            task.state = PersistentAppTaskInner.STATE.DISUSED;
        } finally {
            debugReportTaskTL(task);
        }
    }

    /**
     * Cancel the task.
     * MUST hold the task's lock before invoking this method.
     *
     * @param task The task to be canceled.
     * @return TRUE, means the task has been canceled; otherwise, the task has been
     * completed.
     */
    private boolean performCancelTaskTL(PersistentAppTaskInner task) {
        // Each branch releases what the state holds: a queue entry when queued, the condition when
        // waiting; a running task is only marked, since its runnable cannot be stopped from here.
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            // NEW, DISUSED and CANCELED tasks are never in a controller slot or in the queue, so
            // reaching here with them is treated as a misuse and throws.
            if (task.state == PersistentAppTaskInner.STATE.DISUSED) {
                throw new IllegalStateException(String.format("%s: Disused. ", mName));
            } else if (task.state == PersistentAppTaskInner.STATE.NEW) {
                throw new IllegalStateException(String.format("%s: Not added. ", mName));
            } else if (task.state == PersistentAppTaskInner.STATE.CANCELED) {
                throw new IllegalStateException(String.format("%s: Already canceled. ", mName));
            } else if (task.state == PersistentAppTaskInner.STATE.COMPLETED) {
                XLogger.log(mName, "COMPLETE");
                // Returning false instead of throwing lets callers tell a completed task apart;
                // the uncontrolled cancelTask passes it to the caller.
                return false;
            } else if (task.state == PersistentAppTaskInner.STATE.QUEUED_FOR_RUN) {
                XLogger.log(mName, "QUEUED_FOR_RUN");

                if (task.queueTask == null) {
                    throw new IllegalStateException(String.format("%s: " +
                            "queueTask == null at state QUEUED_FOR_RUN. ", mName));
                }
                // Removes the scheduled entry so onRunTask is not called for this task.
                mQueueTaskManager.cancelTask(mCtx, task.queueTask);
                task.queueTask = null;
            } else if (task.state == PersistentAppTaskInner.STATE.RUNNING) {
                XLogger.log(mName, "RUNNING");
            } else if (task.state == PersistentAppTaskInner.STATE.WAIT_CONDITION) {
                XLogger.log(mName, "WATI_CONDITION");

                if (task.runCondition == null) {
                    throw new IllegalStateException(String.format("%s: " +
                            "task.runCondition == null at state WAIT_CONDITION. ", mName));
                }
                // The condition belongs to the manager once returned by the runnable, so it is
                // destroyed here and not by the task.
                task.runCondition.destroy(mCtx);
                task.runCondition = null;
            } else if (task.state == PersistentAppTaskInner.STATE.QUEUED_FOR_RETRY) {
                XLogger.log(mName, "QUEUE_FOR_RETRY");

                if (task.queueTask == null) {
                    throw new IllegalStateException(String.format("%s: " +
                            "queueTask == null at state QUEUED_FOR_RETRY. ", mName));
                }
                mQueueTaskManager.cancelTask(mCtx, task.queueTask);
                task.queueTask = null;
            } else if (task.state == PersistentAppTaskInner.STATE.RETRY_RUNNING) {
                XLogger.log(mName, "RETRY_RUNNING");
            } else {
                throw new IllegalStateException(String.format("%s: Bad state. ", mName));
            }

            // After any accepted state a cancelled task holds neither a queue entry nor a
            // condition; these checks enforce that.
            if (task.queueTask != null) {
                throw new IllegalStateException(String.format("%s: " +
                        "task.queueTask should be null at this point. ", mName));
            }
            if (task.runCondition != null) {
                throw new IllegalStateException(String.format("%s: " +
                        "task.runCondition should be null at this point. ", mName));
            }
            task.state = PersistentAppTaskInner.STATE.CANCELED;
            return true;
        } finally {
            debugReportTaskTL(task);
        }
    }

    // The persistent app task has two queue state, QUEUED_FOR_RUN(not running) and
    // QUEUED_FOR_RETRY(retry running).
    private void performQueueTaskForRunTL(final PersistentAppTaskInner task) {
        // Requires NEW, and records the queue entry on the task so performCancelTaskTL can remove
        // it before it fires.
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            if (task.state != PersistentAppTaskInner.STATE.NEW) {
                throw new IllegalStateException(String.format("%s: Not a new task. ", mName));
            }

            // The entry runs at the task's own run time and with its wake lock flag; its runnable
            // calls back into onRunTask.
            task.queueTask = mQueueTaskManager.addTask(mCtx,
                    QueueTaskManager.buildQueueTask(mCtx,
                            String.format("PersistentAppTaskManager[%s]:PersistentAppTaskInner[%s]",
                                    mName, task.getName()),
                            task.getRunTime(), task.needWakeLock(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    onRunTask(task);
                                }
                            }));

            task.state = PersistentAppTaskInner.STATE.QUEUED_FOR_RUN;
        } finally {
            debugReportTaskTL(task);
        }
    }

    /**
     * QUEUED_FOR_RUN becomes RUNNING; the queue entry has fired, so the reference is dropped and
     * cancel will not try to remove it again.
     */
    private boolean performRunTaskTL(PersistentAppTaskInner task) {
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            if (task.state == PersistentAppTaskInner.STATE.CANCELED) {
                XLogger.log(mName, "CANCELED. ");
                return false;
            } else if (task.state != PersistentAppTaskInner.STATE.QUEUED_FOR_RUN) {
                throw new IllegalStateException(String.format("%s: Not at the state queued for " +
                        "run. ", mName));
            }

            if (task.queueTask == null) {
                throw new IllegalStateException(String.format("%s: task.queueTask == null. ", mName));
            }
            task.queueTask = null;
            task.state = PersistentAppTaskInner.STATE.RUNNING;
            return true;
        } finally {
            debugReportTaskTL(task);
        }
    }

    /**
     * Same as performRunTaskTL for the retry path: QUEUED_FOR_RETRY becomes RETRY_RUNNING.
     */
    private boolean performRetryRunTaskTL(PersistentAppTaskInner task) {
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            if (task.state == PersistentAppTaskInner.STATE.CANCELED) {
                XLogger.log(mName, "CANCELED. ");
                return false;
            } else if (task.state != PersistentAppTaskInner.STATE.QUEUED_FOR_RETRY) {
                throw new IllegalStateException(String.format("%s: Not at the state queued for " +
                        "retry. ", mName));
            }

            if (task.queueTask == null) {
                throw new IllegalStateException(String.format("%s: task.queueTask == null. ", mName));
            }
            task.queueTask = null;
            task.state = PersistentAppTaskInner.STATE.RETRY_RUNNING;
            return true;
        } finally {
            debugReportTaskTL(task);
        }
    }

    /**
     * Accepts a task that finished a first run or a retry; a cancelled task gets TASK_CANCELED and
     * any other state throws.
     */
    private PWCResult performWaitConditionTL(final PersistentAppTaskInner task,
                                             RunCondition runCondition) {
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            if (task.state == PersistentAppTaskInner.STATE.CANCELED) {
                XLogger.log(mName, "CANCELED. ");
                // Nobody else holds the condition returned by the runnable, so it is destroyed
                // here when the task was cancelled during the run.
                runCondition.destroy(mCtx);
                return PWCResult.TASK_CANCELED;
            } else if (task.state == PersistentAppTaskInner.STATE.RUNNING) {
                XLogger.log(mName, "RUNNING. ");
            } else if (task.state != PersistentAppTaskInner.STATE.RETRY_RUNNING) {
                throw new IllegalStateException(String.format("%s: Bad state. ", mName));
            } else {
                XLogger.log(mName, "RETRY RUNNING. ");
            }

            // wait() is called under the task lock; true is treated as already satisfied, so the
            // condition is destroyed and the caller queues the retry itself.
            if (runCondition.wait(
                    new RunCondition.IConditionSatisfiedCallback() {
                        @Override
                        public void onConditionSatisfied() {
                            onRunTaskConditionSatisfied(task);
                        }
                    })) {
                runCondition.destroy(mCtx);
                return PWCResult.CONDITION_SATISFIED;
            }

            // Otherwise the condition is kept on the task, so a cancel can destroy it and the
            // satisfied path can release it.
            task.runCondition = runCondition;
            task.state = PersistentAppTaskInner.STATE.WAIT_CONDITION;
            return PWCResult.WAIT_CONDITION;
        } finally {
            debugReportTaskTL(task);
        }
    }

    /**
     * Accepts WAIT_CONDITION after a callback, RUNNING or RETRY_RUNNING when the condition was met
     * at once, and NEW for a replacement task.
     */
    private boolean performQueueTaskForRetryTL(final PersistentAppTaskInner task) {
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            if (task.state == PersistentAppTaskInner.STATE.CANCELED) {
                XLogger.log(mName, "CANCELED. ");
                return false;
            } else if (task.state == PersistentAppTaskInner.STATE.WAIT_CONDITION) {
                XLogger.log(mName, "WAIT_CONDITION");

                if (task.runCondition == null) {
                    throw new IllegalStateException(String.format("%s: task.runCondition == null " +
                            "but at the state WAIT_CONDITION", mName));
                }
                // The waiting condition has served its purpose once satisfied, so it is destroyed
                // before queueing.
                task.runCondition.destroy(mCtx);
                task.runCondition = null;
            } else if (task.state == PersistentAppTaskInner.STATE.RUNNING) {
                XLogger.log(mName, "RUNNING");
            } else if (task.state == PersistentAppTaskInner.STATE.RETRY_RUNNING) {
                XLogger.log(mName, "RETRY_RUNNING");
            } else if (task.state != PersistentAppTaskInner.STATE.NEW) {
                throw new IllegalStateException(String.format("%s: Bad state. ", mName));
            } else {
                XLogger.log("NEW");
            }

            // The retry uses the task's original run time, not a new delay; its runnable calls
            // back into onRetryTask.
            task.queueTask = mQueueTaskManager.addTask(mCtx,
                    QueueTaskManager.buildQueueTask(mCtx,
                            String.format("PersistentAppTaskManager[%s]:PersistentAppTaskInner[%s]",
                                    mName, task.getName()),
                            task.getRunTime(),
                            task.needWakeLock(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    onRetryTask(task);
                                }
                            }));

            task.state = PersistentAppTaskInner.STATE.QUEUED_FOR_RETRY;
            return true;
        } finally {
            debugReportTaskTL(task);
        }
    }

    /**
     * RUNNING or RETRY_RUNNING becomes COMPLETED; false for a task cancelled during the run.
     */
    private boolean performCompleteTaskTL(PersistentAppTaskInner task) {
        debugReportTaskTL(task);
        try {
            XLogger.log(mName, task);

            if (task.state == PersistentAppTaskInner.STATE.CANCELED) {
                XLogger.log(mName, "CANCELED. ");
                return false;
            } else if (task.state == PersistentAppTaskInner.STATE.RUNNING) {
                XLogger.log(mName, "RUNNING");
            } else if (task.state != PersistentAppTaskInner.STATE.RETRY_RUNNING) {
                throw new IllegalStateException(String.format("%s: Bad state. ", mName));
            } else {
                XLogger.log(mName, "RETRY_RUNNING");
            }

            task.state = PersistentAppTaskInner.STATE.COMPLETED;
            return true;
        } finally {
            debugReportTaskTL(task);
        }
    }

    // Builds a copy of task1 that runs at the earlier run time of both tasks.
    private static PersistentAppTaskInner buildTaskReplacement(PersistentAppTaskInner task1,
                                                               PersistentAppTaskInner task2) {
        // Copies task1's name, wake lock, runnable and controller; only the run time is taken from
        // the earlier of the two tasks.
        return (PersistentAppTaskInner) buildPersistentAppTask(task1.getName(),
                Math.min(task2.getRunTime(), task1.getRunTime()),
                task1.needWakeLock(),
                task1.taskRunnable,
                task1.taskController);
    }

    // Builds a copy of the task that runs at {@param newTimeout}.
    private static PersistentAppTaskInner buildTaskReplacement(PersistentAppTaskInner task,
                                                               long newTimeout) {
        // Copies everything but the run time, which becomes newTimeout; used to move a pending
        // task onto a retrying task's run time.
        return (PersistentAppTaskInner) buildPersistentAppTask(task.getName(),
                newTimeout,
                task.needWakeLock(),
                task.taskRunnable,
                task.taskController);
    }

    /**
     * Keeps, per live task, a list of (state, report count) runs and logs it on each report.
     * Callers report before and after each transition, so a queued-then-run-then-completed task
     * logs NEW(1) --> QUEUED_FOR_RUN(2) --> RUNNING(2) --> COMPLETED(1).
     */
    private void debugReportTaskTL(PersistentAppTaskInner task) {
        synchronized (mDebugRecordLock) {
            boolean dumpAll = false;

            DebugTaskRecord record = mDebugTaskRecordMap.get(task);
            DebugTaskRecord.DebugStateHistoryRecord stateRecord;
            if (record == null) {
                // The first report of a task must come while it is NEW; it starts the history with
                // count 0, and the same call raises it to 1 below.
                if (task.state == PersistentAppTaskInner.STATE.NEW) {
                    record = new DebugTaskRecord();
                    mDebugTaskRecordMap.put(task, record);

                    stateRecord = new DebugTaskRecord.DebugStateHistoryRecord();
                    stateRecord.state = PersistentAppTaskInner.STATE.NEW;
                    stateRecord.reportCount = 0;
                    record.stateHistory.add(stateRecord);

                    dumpAll = true;
                } else if (task.state == PersistentAppTaskInner.STATE.CANCELED) {
                    XLogger.log(mName, String.format("****** %s reporting canceling. ******", task));
                    return;
                } else if (task.state == PersistentAppTaskInner.STATE.COMPLETED) {
                    XLogger.log(mName, String.format("****** %s reporting complete. ******", task));
                    return;
                } else {
                    // Any other state without a record means the task was never reported while
                    // NEW.
                    throw new IllegalStateException(String.format("%s: Task %s started from " +
                            "non-NEW state %s. ", mName, task, task.state));
                }
            } else {
                stateRecord = record.stateHistory.get(record.stateHistory.size() - 1);
            }

            // A task can never go back to NEW once its history shows another state.
            if (task.state == PersistentAppTaskInner.STATE.NEW && stateRecord.state != PersistentAppTaskInner.STATE.NEW) {
                throw new IllegalStateException(String.format("%s: Task %s changed from " +
                        "non-NEW state %s to NEW state. ", mName, task, stateRecord.state));
            }

            // Repeated reports in the same state only raise the count; a change of state starts a
            // new entry with count 1.
            if (task.state == stateRecord.state) {
                stateRecord.reportCount++;
            } else {
                stateRecord = new DebugTaskRecord.DebugStateHistoryRecord();
                stateRecord.state = task.state;
                stateRecord.reportCount = 1;
                record.stateHistory.add(stateRecord);
            }

            // DISUSED, CANCELED and COMPLETED end the history: the record is removed, printed once
            // as done, and every remaining live record is printed too.
            if (task.state == PersistentAppTaskInner.STATE.DISUSED
                    || task.state == PersistentAppTaskInner.STATE.CANCELED
                    || task.state == PersistentAppTaskInner.STATE.COMPLETED) {
                // The record was looked up at the start of this call, so failing to remove it
                // means the map changed under the lock.
                if (mDebugTaskRecordMap.remove(task) == null) {
                    throw new IllegalStateException(String.format("%s: null == mDebugTaskRecordMap" +
                            ".remove(task). ", mName));
                }
                debugDumpTaskRecordDRL(task, record, true);
                // A finished task always dumps the remaining records.
                dumpAll = true;
            } else {
                debugDumpTaskRecordDRL(task, record, false);
            }

            if (dumpAll) {
                dubugDumpAllTaskRecordsDRL();
            }
        }
    }

    /**
     * Prints one task's history on one log line; "******" marks a finished task and "@@@@@@" a
     * live one.
     */
    private void debugDumpTaskRecordDRL(PersistentAppTask task,
                                        DebugTaskRecord record,
                                        boolean done) {
        final StringBuilder sb = new StringBuilder();

        if (done) {
            sb.append("****** ");
        } else {
            sb.append("@@@@@@ ");
        }

        sb.append(task);
        sb.append(" ");

        int size = record.stateHistory.size();
        sb.append(String.format("state history(%s): ", size));
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(" --> ");
            }
            DebugTaskRecord.DebugStateHistoryRecord stateRecord = record.stateHistory.get(i);
            sb.append(String.format("%s(%s)", stateRecord.state, stateRecord.reportCount));
        }
        if (done) {
            sb.append(" ******");
        } else {
            sb.append(" @@@@@@");
        }
        XLogger.log(mName, sb);
    }

    /**
     * Prints every live task's history between two banner lines; called only with mDebugRecordLock
     * held.
     */
    private void dubugDumpAllTaskRecordsDRL() {
        XLogger.log(mName, String.format("############################## start(%s) #################################",
                mDebugTaskRecordMap.size()));
        for (Map.Entry<PersistentAppTask, DebugTaskRecord> entry : mDebugTaskRecordMap.entrySet()) {
            debugDumpTaskRecordDRL(entry.getKey(), entry.getValue(), false);
        }
        XLogger.log(mName, "############################## end #################################");
    }

    /**
     * History of one task, kept only while it has not reached a final state.
     */
    private static class DebugTaskRecord {
        public List<DebugStateHistoryRecord> stateHistory = new ArrayList<>();

        /**
         * One run of consecutive reports in the same state and how many reports it covered.
         */
        public static class DebugStateHistoryRecord {
            public PersistentAppTaskInner.STATE state;
            public int reportCount;
        }
    }

    /**
     * Outcome of performWaitConditionTL that tells doRunTask whether to stop, queue the retry now,
     * or wait for the callback.
     */
    private enum PWCResult {
        TASK_CANCELED,
        CONDITION_SATISFIED,
        WAIT_CONDITION,
    }

    /**
     * Has no equals or hashCode override, so the debug map keys tasks by object identity and a
     * replacement gets its own record.
     */
    private static class PersistentAppTaskInner implements PersistentAppTask {
        private final String mName;
        private final long mTime;
        private final boolean mNeedWakeLock;

        /**
         * Null when the task is not in a group; otherwise the cast type from
         * buildSingleTaskController.
         */
        public final PersistentAppTaskControllerInner taskController;

        /**
         * Normal path is NEW, QUEUED_FOR_RUN, RUNNING, then COMPLETED, or WAIT_CONDITION and
         * QUEUED_FOR_RETRY, RETRY_RUNNING, repeating until the run returns null.
         */
        enum STATE {
            /**
             * State that task just created but haven't add to task manager yet.
             */
            NEW,

            /**
             * The task has a queue entry that will call onRunTask.
             */
            QUEUED_FOR_RUN,

            RUNNING,

            /**
             * The task holds a RunCondition and waits for its callback.
             */
            WAIT_CONDITION,

            /**
             * The task has a queue entry that will call onRetryTask.
             */
            QUEUED_FOR_RETRY,

            RETRY_RUNNING,

            /**
             * Final state; cancel returns false for it.
             */
            COMPLETED,

            /**
             * Final state; can be reached from any added, unfinished state.
             */
            CANCELED,

            /**
             * The task was replaced in a SingleTaskController before being queued and must not
             * be used any more.
             */
            DISUSED,
        }

        /*
         * SingleTaskController: lock of controller --> lock of every task
         * Others: lock of single task
         */
        public final Object lock;
        /**
         * Non-null exactly while the task is QUEUED_FOR_RUN or QUEUED_FOR_RETRY, as the
         * perform...TL methods check.
         */
        public QueueTaskManager.QueueTask queueTask;
        public final PersistentAppTaskRunnable taskRunnable;
        public PersistentAppTaskInner.STATE state;
        /**
         * Non-null only in WAIT_CONDITION; cleared when the condition is destroyed on cancel or on
         * queueing the retry.
         */
        public RunCondition runCondition;

        /**
         * Rejects an empty name and a null runnable; every new task starts as NEW with its own
         * lock.
         */
        public PersistentAppTaskInner(String name,
                                      long time,
                                      boolean needWakeLock,
                                      PersistentAppTaskRunnable taskRunnable,
                                      PersistentAppTaskController taskController) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Empty name. ");
            }
            if (taskRunnable == null) {
                throw new NullPointerException("task == null");
            }

            mName = name;
            mTime = time;
            mNeedWakeLock = needWakeLock;
            // Any controller not built by buildSingleTaskController fails this cast with
            // ClassCastException.
            this.taskController = (PersistentAppTaskControllerInner) taskController;
            this.taskRunnable = taskRunnable;

            state = PersistentAppTaskInner.STATE.NEW;
            lock = new Object();
        }

        public String getName() {
            return mName;
        }

        /**
         * @return  time to run the task at (in {@link android.os.SystemClock#elapsedRealtime})
         */
        public long getRunTime() {
            return mTime;
        }

        public boolean needWakeLock() {
            return mNeedWakeLock;
        }

        /**
         * Used in every log line; shows the run time through TimeUtil's elapsed-realtime
         * formatting.
         */
        @Override
        public String toString() {
            return "PersistentAppTaskInner{" +
                    "mName='" + mName + '\'' +
                    ", mTime=" + TimeUtil.getDebugTimeStringElapsedRealtime(mTime) +
                    ", mNeedWakeLock=" + mNeedWakeLock +
                    '}';
        }
    }
}
