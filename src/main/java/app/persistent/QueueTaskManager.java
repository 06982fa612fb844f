/*
 * Runs tasks one at a time on a single worker thread, started by the constructor, that takes them
 * from a blocking queue. addTask tracks each task, then queues it at once if its trigger time is
 * negative or already passed; otherwise it hands the task to AlarmScheduler, whose alarm later
 * moves it into the queue. Each QueueTask has its own lock and a state that goes from NEW to
 * QUEUED or SCHEDULED, then to RUNNING and COMPLETED, or to CANCELED, with each transition checked
 * under that lock. Optional partial wake locks are acquired when a task enters the queue and
 * released when it finishes or is canceled.
 */
package app.persistent;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.proxy.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public final class QueueTaskManager {

    /**
     * Methods of this class cast every Task2 to QueueTask, so tasks passed in must come from the
     * create factories below.
     */
    public interface Task2 {
        long getTriggerTime();
        boolean needsWakeLock();
        String getName();
    }

    /**
     * Each wake lock hold is capped at 5 * 60 * 1000 = 300000 ms, or five minutes, after which the
     * system releases it even if the task is still waiting or running.
     */
    public static final long WAKE_LOCK_TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * Only gates the per-task log line in runTasks.
     */
    public static final boolean DEBUG = true;

    public final String queueName;
    public BlockingQueue<Task2> queue;
    /**
     * Holds tasks that were added and have not yet completed or been canceled; it is read only to
     * log counts.
     */
    public Set<Task2> tasks = Collections.synchronizedSet(new HashSet<Task2>());
    public AtomicInteger taskCounter;

    public QueueTaskManager(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Empty name. ");
        }

        queueName = name;
        queue = new LinkedBlockingDeque<Task2>();

        // The worker blocks on the queue straight away, so tasks added right after construction
        // are picked up.
        startWorkerThread();
    }

    public final void startWorkerThread() {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                runTasks();
            }
        }, String.format("QueueTaskManager[%s]", queueName))).start();
    }

    /**
     * Trigger times are compared with SystemClock.elapsedRealtime(), so they count milliseconds
     * since boot, including sleep, not wall-clock time.
     */
    public static Task2 createDelayedTask(Context ctx, long triggerTime, boolean needWakeLock, Runnable task) {
        return new QueueTask(ctx, task.getClass().getName(), triggerTime, needWakeLock, task);
    }

    public static Task2 createNamedDelayedTask(Context ctx, String name, long triggerTime, boolean needWakeLock, Runnable task) {
        return new QueueTask(ctx, name, triggerTime, needWakeLock, task);
    }

    public static Task2 createNamedTask(Context ctx, String name, boolean needWakeLock, Runnable task) {
        // A trigger time of -1 marks an immediate task, because addTask queues any negative
        // trigger time at once.
        return new QueueTask(ctx, name, -1, needWakeLock, task);
    }

    public static Task2 createTask(Context ctx, boolean needWakeLock, Runnable task) {
        return new QueueTask(ctx, task.getClass().getName(), -1, needWakeLock, task);
    }

    public Task2 addTask(Context ctx, Task2 task) {
        Logger.info(queueName, String.format("Add task: %s. ", (QueueTask) task));

        // Tracking happens before queueing, so the worker can never untrack a task before it is
        // added here.
        trackTask(task);

        long currentTime = SystemClock.elapsedRealtime();
        long triggerTime = task.getTriggerTime();
        // For example, with currentTime 10000, a triggerTime of 15000 is scheduled, while 8000 or
        // -1 is queued now.
        if (triggerTime >= 0 && triggerTime > currentTime) {
            Logger.info(queueName, "Queue it later. ");
            scheduleTask(ctx, (QueueTask) task);
        } else {
            Logger.info(queueName, "Queue it now. ");
            queueNewTask((QueueTask) task);
        }

        return task;
    }

    public boolean cancelTask(Context ctx, Task2 task) {
        Logger.info(queueName, String.format("Cancel task: %s. ", (QueueTask) task));

        // Holding the task's lock makes the state check and the removal atomic with respect to the
        // worker and the alarm callback.
        synchronized (((QueueTask) task).lock) {
            QueueTask.TaskState curState = ((QueueTask) task).state;

            if (curState == QueueTask.TaskState.NEW) {
                throw new IllegalStateException("Not added. ");
            }

            if (curState == QueueTask.TaskState.CANCELED) {
                throw new IllegalStateException("Alreay canceled. ");
            }

            // A running task cannot be interrupted, so RUNNING and COMPLETED both report false
            // without changing anything.
            if (curState == QueueTask.TaskState.RUNNING) {
                Logger.info(queueName, "RUNNING. ");

                return false;
            }

            if (curState == QueueTask.TaskState.COMPLETED) {
                Logger.info(queueName, "COMPLETED. ");

                return false;
            }

            if (curState == QueueTask.TaskState.QUEUED) {
                // If the worker has already taken the task but not yet locked it, remove finds
                // nothing, but the CANCELED state set below makes the worker skip it.
                queue.remove(task);

                // Undoes the acquire from enqueueTask; the lock is not reference-counted, so one
                // release is enough.
                if (((QueueTask) task).wakeLock != null)
                    ((QueueTask) task).wakeLock.release();
            } else if (curState == QueueTask.TaskState.SCHEDULED) {
                // If the alarm still fires, queueTask sees CANCELED and does not queue the task.
                AlarmScheduler.getInstance().cancelTask(ctx, ((QueueTask) task).scheduledHandle);
            } else {
                throw new IllegalStateException("Bad state. ");
            }

            ((QueueTask) task).state = QueueTask.TaskState.CANCELED;
        }

        untrackCancelledTask(task);

        return true;
    }

    public final void trackTask(Task2 task) {
        tasks.add(task);

        logTaskCount();
    }

    public final void onTaskStarted(Task2 task) {

    }

    public final void untrackCancelledTask(Task2 task) {
        tasks.remove(task);

        logTaskCount();
    }

    public final void untrackTask(Task2 task) {
        tasks.remove(task);

        logTaskCount();
    }

    public final void logTaskCount() {
            // Works on a snapshot array, since iterating a synchronized set directly would need
            // manual locking on the set.
            Object[] tmpTasks = tasks.toArray();

            Logger.info(queueName, String.format("Task count: %s. ", tmpTasks.length));

            for (int i = 0; i < tmpTasks.length; i++) {
                Logger.info(queueName, String.format("## --- %s --- ##", tmpTasks[i]));
            }
    }

    /**
     * Moves a scheduled task into the run queue once its alarm fires.
     */
    public final void queueTask(QueueTask task) {
        // Runs from the alarm callback, so it races with cancelTask; the task lock orders the two.
        Logger.info(queueName, String.format("Time to queue the task: %s. ", task));

        synchronized (task.lock) {
            QueueTask.TaskState curState = task.state;

            if (curState == QueueTask.TaskState.CANCELED) {
                Logger.info(queueName, "Canceled. Not going to queue the task. ");

                return;
            }

            if (curState != QueueTask.TaskState.SCHEDULED)
                throw new IllegalStateException("Bad state. ");

            enqueueTask(task);

            task.state = QueueTask.TaskState.QUEUED;
        }
    }

    public final void enqueueTask(QueueTask task) {
        // The wake lock is taken before the task enters the queue, so the device stays awake while
        // the task waits and runs, up to the timeout.
        if (task.wakeLock != null)
            task.wakeLock.acquire(QueueTaskManager.WAKE_LOCK_TIMEOUT_MS);

        // The deque is created without a capacity, so add does not block here.
        queue.add(task);
    }

    public final void queueNewTask(QueueTask task) {
        synchronized (task.lock) {
            if (task.state != QueueTask.TaskState.NEW)
                throw new IllegalStateException("Not a new task. ");

            enqueueTask(task);

            task.state = QueueTask.TaskState.QUEUED;
        }
    }

    /**
     * The worker thread loop.
     */
    public final void runTasks() {
        while (true) {
            Task2 curTask;
            try  {
                // Blocks the worker until a task is available.
                curTask = queue.take();
            } catch (InterruptedException e) {
                Logger.info("Ops, interrupted. ");
                Thread.currentThread().interrupt();
                curTask = null;
            }

            if (DEBUG)
                Logger.info(queueName, String.format("Going to run task: %s. ", (QueueTask) curTask));

            QueueTask.TaskState runningState;
            synchronized (((QueueTask) curTask).lock) {
                QueueTask.TaskState tmpState = ((QueueTask) curTask).state;

                // The continue leaves the synchronized block and goes back to waiting on the
                // queue.
                if (tmpState == QueueTask.TaskState.CANCELED) {
                    Logger.info(queueName, "Canceled. Abort run. ");

                    continue;
                }

                if (tmpState != QueueTask.TaskState.QUEUED)
                    throw new IllegalStateException("Bad state. ");

                // The RUNNING value is kept so it can be checked again after the task body
                // returns.
                runningState = ((QueueTask) curTask).state = QueueTask.TaskState.RUNNING;
            }

            onTaskStarted(curTask);

            // The body runs outside the lock, so cancelTask can take the lock meanwhile, see
            // RUNNING and return false instead of waiting for the task to finish.
            try {
                ((QueueTask) curTask).task.run();
            } catch (RuntimeException e) {
                // A RuntimeException is logged and the task is still marked COMPLETED, so one
                // failing task does not end the worker loop.
                Logger.info(queueName, String.format("Task threw: %s. ", e));
            }

            synchronized (((QueueTask) curTask).lock) {
                QueueTask.TaskState tmpState = ((QueueTask) curTask).state;

                // The state is expected to still be RUNNING, because cancelTask leaves RUNNING
                // tasks unchanged.
                if (tmpState != runningState)
                    throw new IllegalStateException("Bad state. ");

                if (((QueueTask) curTask).wakeLock != null)
                    ((QueueTask) curTask).wakeLock.release();

                ((QueueTask) curTask).state = QueueTask.TaskState.COMPLETED;
            }

            untrackTask(curTask);
        }
    }

    public final void scheduleTask(Context ctx, final QueueTask task) {
        synchronized (task.lock) {
            if (task.state != QueueTask.TaskState.NEW)
                throw new IllegalStateException("Not a new task. ");

            // The alarm's runnable only moves the task into this manager's queue; the task body
            // itself still runs on the worker thread.
            AlarmScheduler.AlarmTask alarmTask = AlarmScheduler.createNamedTask(
                    String.format("QueueTaskManager[%s]:QueueTaskInner[%s]", queueName, task.getName()),
                    task.getTriggerTime(),
                    task.needsWakeLock(),
                    new Runnable() {
                        @Override
                        public void run() {
                            runScheduledTask(QueueTaskManager.this, task);
                        }
                    }
            );

            // The handle is kept so that cancelTask can cancel the alarm while the task is
            // SCHEDULED.
            task.scheduledHandle = AlarmScheduler.getInstance().addTask(ctx, alarmTask);

            task.state = QueueTask.TaskState.SCHEDULED;
        }
    }

    public static void runScheduledTask(QueueTaskManager queueTaskManager, QueueTask task) {
        queueTaskManager.queueTask(task);
    }

    public static class QueueTask implements Task2 {

        public static enum TaskState {
            NEW,
            QUEUED,
            SCHEDULED,
            RUNNING,
            COMPLETED,
            CANCELED;

            /**
             * Returns a new array on each call, in declaration order.
             */
            public static TaskState[] allStates() {
                return new TaskState[] {
                        NEW,
                        QUEUED,
                        SCHEDULED,
                        RUNNING,
                        COMPLETED,
                        CANCELED
                };
            }
        }

        /**
         * A per-task monitor that guards state and scheduledHandle across the worker, alarm and
         * caller threads.
         */
        public final Object lock;
        public final String taskName;
        public final long triggerTime;
        public final boolean needWakeLock;
        public final Runnable task;
        public final PowerManager.WakeLock wakeLock;
        public AlarmScheduler.AlarmTask scheduledHandle;
        public TaskState state;

        public QueueTask(Context ctx, String name, long triggerTime, boolean needWakeLock, Runnable task) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Empty name. ");
            }

            if (task == null) {
                throw new NullPointerException("task == null");
            }

            this.taskName = name;
            this.triggerTime = triggerTime;
            this.needWakeLock = needWakeLock;
            this.task = task;
            this.state = TaskState.NEW;

            if (needWakeLock) {
                PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format("QueueTaskInner[%s]", name));
                // Without reference counting, one release undoes any number of acquires, so the
                // single releases in runTasks and cancelTask are enough.
                this.wakeLock.setReferenceCounted(false);
            } else {
                this.wakeLock = null;
            }

            this.lock = new Object();
        }

        @Override
        public long getTriggerTime() {
            return triggerTime;
        }

        @Override
        public boolean needsWakeLock() {
            return needWakeLock;
        }

        @Override
        public String toString() {
            return "QueueTaskInner{" +
                    "mName='" + taskName + '\'' +
                    ", mTime=" + triggerTime +
                    ", mNeedWakeLock=" + needWakeLock +
                    '}';
        }

        @Override
        public String getName() {
            return taskName;
        }
    }
}
