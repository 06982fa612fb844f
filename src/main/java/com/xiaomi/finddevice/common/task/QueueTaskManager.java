/*
 * Runs tasks one at a time, in arrival order, on one background thread that each manager starts
 * when it is built. A task made by buildQueueTask is passed to addTask. If its run time has
 * passed, the task goes onto the blocking queue at once; otherwise an alarm puts it on the queue
 * when the time comes. Each task carries its own lock and a state that moves from NEW to QUEUED or
 * SCHEDULED, then to RUNNING and COMPLETED, or to CANCELED from QUEUED or SCHEDULED. A task that
 * asks for a wake lock holds it from queueing until it finishes or is canceled.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import miui.cloud.common.XLogger;

public final class QueueTaskManager {

    private final String mName;

    /**
     * Filled by addTask and the alarm callbacks and drained only by the worker thread's take();
     * cancelTask removes entries from it directly.
     */
    private BlockingQueue<QueueTask> mTaskQueue;

    /**
     * Holds tasks added and not yet canceled or finished, for logging only; it is synchronized
     * because caller threads and the worker thread both change it.
     */
    private Set<QueueTask> mDebugTaskSet = Collections.synchronizedSet(new HashSet<QueueTask>());

    /**
     * addTask and cancelTask cast to QueueTaskInner, so tasks passed to them must come from here.
     * time is compared with SystemClock.elapsedRealtime(), so it is in that clock's milliseconds;
     * a negative value means run as soon as possible.
     */
    public static QueueTask buildQueueTask(Context context, String name, long time, boolean needWakeLock, Runnable task) {
        return new QueueTaskInner(context, name, time, needWakeLock, task);
    }

    public QueueTask addTask(Context context, QueueTask task) {
        XLogger.log(mName, String.format("Add task: %s. ", task));

        debugAddTask(task);

        // Example: with now at 10000, a run time of -1 or 9000 is queued at once, while 15000 goes
        // to the alarm manager and is queued when that alarm fires.
        long currentTime = SystemClock.elapsedRealtime();
        long taskTime = task.getRunTime();
        if (taskTime < 0 || taskTime <= currentTime) {
            XLogger.log(mName, "Queue it now. ");
            queueTask((QueueTaskInner) task);
        } else {
            XLogger.log(mName, "Queue it later. ");
            scheduleTask(context, (QueueTaskInner) task);
        }

        return task;
    }

    /**
     * Returns true only if the task had not started, false for a running or completed task, and
     * throws for a task never added or already canceled. Holding the task lock makes this
     * exclusive with the worker and the alarm callback, so either the task is stopped here or it
     * has already reached RUNNING.
     */
    public boolean cancelTask(Context context, QueueTask task) {
        XLogger.log(mName, String.format("Cancel task: %s. ", task));

        QueueTaskInner taskInner = (QueueTaskInner) task;
        synchronized (taskInner.lock) {
            if (taskInner.state == QueueTaskInner.STATE.NEW) {
                throw new IllegalStateException("Not added. ");
            } else if (taskInner.state == QueueTaskInner.STATE.CANCELED) {
                throw new IllegalStateException("Alreay canceled. ");
            } else if (taskInner.state == QueueTaskInner.STATE.RUNNING) {
                XLogger.log(mName, "RUNNING. ");
                return false;
            } else if (taskInner.state == QueueTaskInner.STATE.COMPLETED) {
                XLogger.log(mName, "COMPLETED. ");
                return false;
            } else if (taskInner.state == QueueTaskInner.STATE.QUEUED) {
                // If the worker already took the task from the queue but has not yet locked it,
                // the worker will see CANCELED and skip it. The wake lock is released here because
                // the worker's skip path does not release it.
                mTaskQueue.remove(taskInner);
                if (taskInner.wakeLock != null) {
                    taskInner.wakeLock.release();
                }
            } else if (taskInner.state == QueueTaskInner.STATE.SCHEDULED) {
                // If the alarm has already fired and its callback is waiting for the lock,
                // onTimeToQueueTask sees CANCELED and returns without queueing.
                AlarmTaskManager.get().cancelTask(context, taskInner.alarmTask);
            } else {
                throw new IllegalStateException("Bad state. ");
            }
            taskInner.state = QueueTaskInner.STATE.CANCELED;
        }

        debugCancelTask(task);

        return true;
    }

    /**
     * The worker thread starts here and runs an endless loop; nothing in this class stops it.
     */
    public QueueTaskManager(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Empty name. ");
        }
        mName = name;
        mTaskQueue = new LinkedBlockingDeque<QueueTask>();

        beginTaskThread();
    }

    private void beginTaskThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTaskLoop();
            }
        }, String.format("QueueTaskManager[%s]", mName)).start();
    }

    /**
     * Used for tasks whose time has already passed; a task can be added only once, since any state
     * other than NEW throws.
     */
    private void queueTask(QueueTaskInner taskInner) {
        synchronized (taskInner.lock) {
            if (taskInner.state != QueueTaskInner.STATE.NEW) {
                throw new IllegalStateException("Not a new task. ");
            }
            performQueueTask(taskInner);
            taskInner.state = QueueTaskInner.STATE.QUEUED;
        }
    }

    private void scheduleTask(Context context, final QueueTaskInner taskInner) {
        synchronized (taskInner.lock) {
            if (taskInner.state != QueueTaskInner.STATE.NEW) {
                throw new IllegalStateException("Not a new task. ");
            }
            // The alarm carries the task's run time and wake-lock flag. Its callback only moves
            // the task onto the queue, and the task itself still runs on the worker thread.
            taskInner.alarmTask = AlarmTaskManager.get().addTask(context, AlarmTaskManager.buildAlarmTask(
                    String.format("QueueTaskManager[%s]:QueueTaskInner[%s]", mName, taskInner.getName()),
                    taskInner.getRunTime(), taskInner.needWakeLock(), new Runnable() {
                        @Override
                        public void run() {
                            onTimeToQueueTask(taskInner);
                        }
                    }
            ));
            taskInner.state = QueueTaskInner.STATE.SCHEDULED;
        }
    }

    /**
     * Runs from the alarm manager's callback. If a cancel took the lock first, the state is
     * CANCELED and the task is skipped quietly; any other state but SCHEDULED throws.
     */
    private void onTimeToQueueTask(QueueTaskInner taskInner) {
        XLogger.log(mName, String.format("Time to queue the task: %s. ", taskInner));
        synchronized (taskInner.lock) {
            if (taskInner.state == QueueTaskInner.STATE.CANCELED) {
                XLogger.log(mName, "Canceled. Not going to queue the task. ");
                return;
            } else if (taskInner.state != QueueTaskInner.STATE.SCHEDULED) {
                throw new IllegalStateException("Bad state. ");
            }
            performQueueTask(taskInner);
            taskInner.state = QueueTaskInner.STATE.QUEUED;
        }
    }

    /**
     * Callers hold the task lock and set QUEUED right after this call. The worker checks the state
     * only under the same lock, so it cannot act on the task before QUEUED is set.
     */
    private void performQueueTask(QueueTaskInner taskInner) {
        // The wake lock is not reference counted, so this timed acquire and one release balance.
        // After five minutes it lapses on its own even if the task is still running.
        if (taskInner.wakeLock != null) {
            /**
             * Acquire a long WakeLock for this task, so that the system will not go to sleep before the task is done.
             */
            taskInner.wakeLock.acquire(5 * 60 * 1000);
        }
        // Appended at the tail while the worker takes from the head, so tasks run in the order
        // they reach the queue, not in the order of their run times.
        mTaskQueue.add(taskInner);
    }

    /**
     * Each pass takes one task and marks it RUNNING under its lock. It runs the task without
     * holding the lock, so cancelTask is not blocked, then marks it COMPLETED and releases its
     * wake lock.
     */
    private void runTaskLoop() {
        while (true) {
            QueueTask task;
            try {
                // Blocks until a task is available.
                task = mTaskQueue.take();
            } catch (InterruptedException e) {
                XLogger.log("Ops, interrupted. ");
                task = null;
                /**
                 * Restore the interrupt flag. This thread is never interrupted by this class.
                 */
                Thread.currentThread().interrupt();
            }

            XLogger.log(mName, String.format("Going to run task: %s. ", task));

            QueueTaskInner taskInner = (QueueTaskInner) task;
            QueueTaskInner.STATE runningState;

            synchronized (taskInner.lock) {
                if (taskInner.state == QueueTaskInner.STATE.CANCELED) {
                    XLogger.log(mName, "Canceled. Abort run. ");
                    // This also skips debugAfterRunTask; cancelTask has already removed the task
                    // from the debug set.
                    continue;
                } else if (taskInner.state != QueueTaskInner.STATE.QUEUED) {
                    throw new IllegalStateException("Bad state. ");
                }
                // runningState keeps this value so the check after the run can see whether the
                // state changed meanwhile; cancelTask leaves a RUNNING task alone.
                runningState = taskInner.state = QueueTaskInner.STATE.RUNNING;
            }

            debugBeforRunTask(task);

            // Only RuntimeException is caught and logged, so a task that throws one does not end
            // the loop and is still marked COMPLETED.
            try {
                taskInner.taskRunnable.run();
            } catch (RuntimeException e) {
                XLogger.log(mName, String.format("Task threw: %s. ", e));
            }

            synchronized (taskInner.lock) {
                if (taskInner.state != runningState) {
                    throw new IllegalStateException("Bad state. ");
                }
                if (taskInner.wakeLock != null) {
                    taskInner.wakeLock.release();
                }
                taskInner.state = QueueTaskInner.STATE.COMPLETED;
            }

            debugAfterRunTask(task);
        }
    }

    /**
     * debugDump logs every tracked task on each call, so each add, cancel or finish writes one
     * line per pending task.
     */
    private void debugAddTask(QueueTask task) {
        mDebugTaskSet.add(task);
        debugDump();
    }

    private void debugBeforRunTask(QueueTask task) {

    }

    private void debugCancelTask(QueueTask task) {
        mDebugTaskSet.remove(task);
        debugDump();
    }

    private void debugAfterRunTask(QueueTask task) {
        mDebugTaskSet.remove(task);
        debugDump();
    }

    private void debugDump() {
        // toArray on a synchronized set copies under the set's lock, so walking the array is not
        // disturbed by other threads changing the set.
        final Object[] taskArray = mDebugTaskSet.toArray();
        XLogger.log(mName, String.format("Task count: %s. ", taskArray.length));
        for (int i = 0; i < taskArray.length; ++i) {
            Object task = taskArray[i];
            XLogger.log(mName, String.format("## --- %s --- ##", task));
        }
    }

    /**
     * Handle returned to callers; it exposes only the run time and is passed back to cancelTask.
     */
    public interface QueueTask {

        long getRunTime();
    }

    private static class QueueTaskInner implements QueueTask {

        private final String mName;
        private final long mTime;
        private final boolean mNeedWakeLock;

        public final Runnable taskRunnable;
        public final PowerManager.WakeLock wakeLock;
        /**
         * Set only when the task is scheduled for later; stays null for tasks queued at once.
         */
        public AlarmTaskManager.AlarmTask alarmTask;

        enum STATE {
            NEW, QUEUED, SCHEDULED, RUNNING, COMPLETED, CANCELED,
        }

        /**
         * After construction, read and written only while holding lock.
         */
        public STATE state;

        /**
         * Each task has its own lock, so work on different tasks does not contend.
         */
        public final Object lock;

        public QueueTaskInner(Context context, String name, long time, boolean needWakeLock, Runnable taskRunnable) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Empty name. ");
            }
            if (taskRunnable == null) {
                throw new NullPointerException("task == null");
            }

            mName = name;
            mTime = time;
            mNeedWakeLock = needWakeLock;
            this.taskRunnable = taskRunnable;

            state = STATE.NEW;

            // context is used only here, to reach the PowerManager, and only when a wake lock is
            // needed.
            if (mNeedWakeLock) {
                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format("QueueTaskInner[%s]", name));
                // With reference counting off, a single release frees the lock however many times
                // it was acquired.
                wakeLock.setReferenceCounted(false);
            } else {
                wakeLock = null;
            }

            lock = new Object();
        }

        public String getName() {
            return mName;
        }

        @Override
        public long getRunTime() {
            return mTime;
        }

        public boolean needWakeLock() {
            return mNeedWakeLock;
        }

        /**
         * Used in the log lines of addTask, cancelTask, the alarm callback and the worker.
         */
        @Override
        public String toString() {
            return "QueueTaskInner{" +
                    "mName='" + mName + '\'' +
                    ", mTime=" + mTime +
                    ", mNeedWakeLock=" + mNeedWakeLock +
                    '}';
        }
    }
}
