/*
 * Runs deferred Runnables at an absolute elapsedRealtime instant, using two AlarmManager alarms:
 * one that wakes the device and one that does not. Tasks made by buildAlarmTask go into one of two
 * queues ordered by run time. After every add, cancel or fire, updateAlarmLocked points each alarm
 * at the head of its queue. onAlarm, which takes the fired alarm's intent, polls the due tasks
 * from both queues under the manager's monitor and runs them after releasing it. Each task has its
 * own lock and a state that moves from NEW to ADDED, then to RUNNING and COMPLETED, or to
 * CANCELED. A task lock is always taken before the manager's monitor and never while holding it.
 */
package com.xiaomi.finddevice.common.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.TimeUtil;
import com.xiaomi.finddevice.v2.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

import miui.cloud.common.XLogger;

/**
 * Defer task with alarm.
 */
public class AlarmTaskManager {
    /**
     * Created eagerly; the private constructor keeps every caller on the same queues and alarms
     * through get().
     */
    private static AlarmTaskManager sInstance = new AlarmTaskManager();

    public static AlarmTaskManager get() {
        return sInstance;
    }

    /**
     * Only tasks made here can be passed to addTask and cancelTask, which cast to AlarmTaskInner;
     * time is an absolute SystemClock.elapsedRealtime() value, not a delay.
     */
    public static AlarmTask buildAlarmTask(
            String name, long time, boolean needWakeup, Runnable runnable) {
        return new AlarmTaskInner(name, time, needWakeup, runnable);
    }

    /**
     * Tasks whose alarm must not wake the device, ordered by run time so peek() gives the
     * earliest; guarded by the manager's monitor.
     */
    private PriorityQueue<AlarmTask> mNonWakeupTaskQueue =
            new PriorityQueue<>(
                    16,
                    new AlarmTaskComparator());

    /**
     * Same ordering and guarding for tasks that need ELAPSED_REALTIME_WAKEUP.
     */
    private PriorityQueue<AlarmTask> mWakeupTaskQueue =
            new PriorityQueue<>(
                    16,
                    new AlarmTaskComparator());

    /**
     * The task the non-wakeup alarm is currently set for, or null when that alarm is not armed;
     * updateAlarmLocked compares it by identity so an unchanged head does not re-arm the alarm.
     */
    private AlarmTask mNonWakeupAlarmTask;

    /**
     * Same bookkeeping for the wakeup alarm.
     */
    private AlarmTask mWakeupAlarmTask;

    private AlarmTaskManager() {
    }

    /**
     * 添加新的任务并返回一个Handle，无法监听任务的执行。
     */
    public AlarmTask addTask(Context ctx, AlarmTask task) {
        XLogger.log(String.format("Add task: %s. ", task));

        AlarmTaskInner taskInner = (AlarmTaskInner) task;
        // The task lock is held across scheduling, so a concurrent cancelTask cannot see the task
        // after it is queued but before it is marked ADDED.
        synchronized (taskInner.lock) {
            // Adding a task a second time, or after it ran or was canceled, is rejected.
            if (taskInner.state != AlarmTaskInner.STATE.NEW) {
                throw new IllegalStateException("Not a new task. ");
            }

            scheduleTask(ctx, taskInner);

            taskInner.state = AlarmTaskInner.STATE.ADDED;
        }

        return taskInner;
    }

    /**
     * Cancel the task.
     * @return true if task is canceled.
     *         false if task is already started or completed, it cannot be canceled.
     * @throws IllegalStateException If task not added.
     */
    public boolean cancelTask(Context ctx, AlarmTask task) {
        XLogger.log(String.format("cancelTask: %s. ", task));

        AlarmTaskInner taskInner = (AlarmTaskInner) task;

        synchronized (taskInner.lock) {
            if (taskInner.state == AlarmTaskInner.STATE.NEW) {
                throw new IllegalStateException("Task not added. ");
            }

            if (taskInner.state == AlarmTaskInner.STATE.CANCELED) {
                throw new IllegalStateException("Task already canceled. ");
            }

            // A task that onAlarm already polled and is running, or that has finished, can no
            // longer be stopped; false tells the caller the runnable is running or has run.
            if (taskInner.state == AlarmTaskInner.STATE.RUNNING) {
                XLogger.log("RUNNING. ");
                return false;
            }

            if (taskInner.state == AlarmTaskInner.STATE.COMPLETED) {
                XLogger.log("COMPLETED. ");
                return false;
            }

            if (taskInner.state != AlarmTaskInner.STATE.ADDED) {
                throw new IllegalStateException("Bad state. ");
            }

            // Removing from the queue does nothing if onAlarm has already polled the task; the
            // CANCELED state set below is then what makes runTask skip it.
            cancelScheduleTask(ctx, taskInner);

            taskInner.state = AlarmTaskInner.STATE.CANCELED;

            return true;
        }
    }

    /**
     * 闹钟触发 调用此方法.
     */
    public void onAlarm(Context context, Intent alarmIntent) {
        // Due tasks are collected under the monitor but run after it is released, so runTask takes
        // each task lock without holding the monitor and keeps the task-lock-first order used by
        // addTask and cancelTask.
        ArrayList<AlarmTask> tasksToRun = new ArrayList<>();

        synchronized (this) {
            // The request code tells which alarm fired, and any other code throws. Both queues are
            // drained either way, because while the wakeup head is earlier the non-wakeup alarm
            // stays unarmed and its queue is only checked when the wakeup alarm fires.
            int code = alarmIntent.getIntExtra("REQUEST_CODE", -1);
            switch (code) {
                case 4378:
                    XLogger.log("non-wakeup alarm");
                    break;
                case 4379:
                    XLogger.log("wakeup alarm. ");
                    break;
                default:
                    throw new IllegalStateException("Unrecognized request code. ");
            }

            // One timestamp for both queues, in the same elapsedRealtime base as the task run
            // times.
            long now = SystemClock.elapsedRealtime();
            pollTimeToRunTasks(now, mNonWakeupTaskQueue,tasksToRun);
            pollTimeToRunTasks(now, mWakeupTaskQueue, tasksToRun);

            // Polling changed the queue heads, so each alarm is re-set for its queue's next task,
            // or cancelled if its queue is now empty.
            updateAlarmLocked(context);
            dumpSelfLocked();
        }

        // Tasks run on the calling thread: first the due non-wakeup tasks, then the due wakeup
        // tasks, each group in run-time order.
        runTask(tasksToRun);
    }

    /**
     * Called with the task lock held; the queue and alarm changes happen under the manager's
     * monitor.
     */
    private void scheduleTask(Context context, AlarmTask task) {
        synchronized (this) {
            if (task.needWakeup()) {
                mWakeupTaskQueue.add(task);
            } else {
                mNonWakeupTaskQueue.add(task);
            }

            updateAlarmLocked(context);

            dumpSelfLocked();
        }
    }

    private void cancelScheduleTask(Context context, AlarmTask task) {
        synchronized (this) {
            final PriorityQueue<AlarmTask> queue;
            if (task.needWakeup()) {
                queue = mWakeupTaskQueue;
            } else {
                queue = mNonWakeupTaskQueue;
            }
            // PriorityQueue.remove matches by equals, and AlarmTaskInner does not override it, so
            // only this instance is removed, and nothing is removed if it was already polled.
            queue.remove(task);

            updateAlarmLocked(context);

            dumpSelfLocked();
        }
    }

    /**
     * Each task moves from ADDED to RUNNING under its lock and runs without the lock, so a
     * concurrent cancelTask returns false instead of blocking. Afterwards it is marked COMPLETED.
     */
    private void runTask(ArrayList<AlarmTask> tasks) {
        for (AlarmTask t : tasks) {
            final AlarmTaskInner task = (AlarmTaskInner) t;

            final AlarmTaskInner.STATE runningState;

            XLogger.log(String.format("Going to run task: %s", t));

            synchronized (task.lock) {
                // A task canceled after onAlarm polled it but before it is reached here is
                // skipped, for example one canceled by an earlier runnable in the same batch.
                if (task.state == AlarmTaskInner.STATE.CANCELED) {
                    XLogger.log("Canceled. Abort run. ");
                    continue;
                }

                if (task.state != AlarmTaskInner.STATE.ADDED) {
                    throw new IllegalStateException("Bad state. ");
                }

                runningState = AlarmTaskInner.STATE.RUNNING;
                task.state = runningState;
            }

            task.taskRunnable.run();

            // Nothing else changes a RUNNING task, so any other state here means the state rules
            // were broken.
            synchronized (task.lock) {
                if (task.state != runningState) {
                    throw new IllegalStateException("Bad state. ");
                }

                task.state = AlarmTaskInner.STATE.COMPLETED;
            }
        }
    }

    /**
     * Must be called with the monitor held. When both heads exist and the wakeup head is due no
     * later than the non-wakeup head, the non-wakeup alarm is left unarmed. For example,
     * non-wakeup head 5000 and wakeup head 3000 arm only the wakeup alarm for 3000; when it fires,
     * onAlarm re-arms the non-wakeup alarm for 5000.
     */
    private void updateAlarmLocked(Context ctx) {
        AlarmTask nonWakeupTask = mNonWakeupTaskQueue.peek();
        AlarmTask wakeupTask = mWakeupTaskQueue.peek();

        if (nonWakeupTask != null && wakeupTask != null
                && nonWakeupTask.getRunTime() >= wakeupTask.getRunTime()
                ) {
            nonWakeupTask = null;
        }

        // An alarm is touched only when its chosen task changed by identity; a null target cancels
        // the alarm and leaves it unarmed.
        if (mNonWakeupAlarmTask != nonWakeupTask) {
            cancelNonWakeupAlarm(ctx);
            if (nonWakeupTask != null) {
                setNonWakeupAlarm(ctx, nonWakeupTask.getRunTime());
            }

            mNonWakeupAlarmTask = nonWakeupTask;
        }

        if (mWakeupAlarmTask != wakeupTask) {
            cancelWakeupAlarm(ctx);
            if (wakeupTask != null) {
                setWakeupAlarm(ctx, wakeupTask.getRunTime());
            }

            mWakeupAlarmTask = wakeupTask;
        }
    }

    /**
     * Logs both queue sizes, the tasks the alarms are set for, and every queued task; called after
     * each change.
     */
    private void dumpSelfLocked() {
        int nonWakeupSize = mNonWakeupTaskQueue.size();
        int wakeupSize = mWakeupTaskQueue.size();
        XLogger.log(String.format("Non-wakeup tasks: %s, wakeup tasks: %s, total: %s. ",
                nonWakeupSize, wakeupSize, nonWakeupSize + wakeupSize));

        XLogger.log(String.format("mNonWakeupAlarmTask: %s, mWakeupAlarmTask: %s. ",
                mNonWakeupAlarmTask, mWakeupAlarmTask));

        XLogger.log("@@@ non-wakeup tasks begin. @@@");
        dumpQueue(mNonWakeupTaskQueue);
        XLogger.log("@@@ non-wakeup tasks end. @@@");

        XLogger.log("@@@ wakeup tasks begin. @@@");
        dumpQueue(mWakeupTaskQueue);
        XLogger.log("@@@ wakeup tasks end. @@@");
    }

    /**
     * PriorityQueue iteration is not sorted, so tasks are not logged in run-time order.
     */
    private static void dumpQueue(PriorityQueue<AlarmTask> queue) {
        for (AlarmTask t : queue) {
            XLogger.log(String.format("##--- %s ---##", t));
        }
    }

    /**
     * Moves tasks with run time <= now from the queue head into tasksToRun and stops at the first
     * future one. With now 1000 and run times 800, 1000 and 1200, the first two move and 1200
     * stays queued.
     */
    private static void pollTimeToRunTasks(
            long now, PriorityQueue<AlarmTask> queue, ArrayList<AlarmTask> tasksToRun) {
        for (AlarmTask t = queue.peek(); t != null; t = queue.peek()) {
            if (t.getRunTime() <= now) {
                tasksToRun.add(queue.poll());
            } else {
                return;
            }
        }
    }

    private static void setNonWakeupAlarm(Context ctx, long timeElapsedRealtime) {
        XLogger.log(String.format(
                "Set non-wakeup alarm to %s. ",
                TimeUtil.getDebugTimeStringElapsedRealtime(timeElapsedRealtime)));
        setAlarm(ctx, timeElapsedRealtime, 4378,
                false /* wakeup */);
    }

    private static void cancelNonWakeupAlarm(Context ctx) {
        XLogger.log("Cancel non-wakeup alarm. ");
        cancelAlarm(ctx, 4378);
    }

    private static void setWakeupAlarm(Context ctx, long timeElapsedRealtime) {
        XLogger.log(String.format(
                "Set wakeup alarm to %s. ",
                TimeUtil.getDebugTimeStringElapsedRealtime(timeElapsedRealtime)));
        setAlarm(ctx, timeElapsedRealtime, 4379, true /* wakeup */);
    }

    private static void cancelWakeupAlarm(Context ctx) {
        XLogger.log("Cancel wakeup alarm. ");
        cancelAlarm(ctx, 4379);
    }

    /**
     * The wakeup flag only picks ELAPSED_REALTIME_WAKEUP over ELAPSED_REALTIME; setting an alarm
     * with a matching PendingIntent replaces the one already set.
     */
    private static void setAlarm(
            Context ctx, long timeElapsedRealtime, int requestCode, boolean wakeup) {
        getAlarmMgr(ctx).setExact(
                wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
                timeElapsedRealtime,
                getAlarmPendingIntent(ctx, requestCode));
    }

    private static void cancelAlarm(Context ctx, int requestCode) {
        getAlarmMgr(ctx).cancel(getAlarmPendingIntent(ctx, requestCode));
    }

    /**
     * The request code is part of the PendingIntent's identity, so set and cancel for one alarm
     * reach the same PendingIntent and the two alarms stay separate; the same code goes into the
     * extra that onAlarm reads.
     */
    private static PendingIntent getAlarmPendingIntent(Context ctx, int requestCode) {
        Intent i = new Intent(ctx, AlarmReceiver.class);
        i.putExtra("REQUEST_CODE", requestCode);

        return PendingIntent.getBroadcast(
                ctx,
                requestCode,
                i,
                PendingIntent.FLAG_IMMUTABLE
        );
    }

    private static AlarmManager getAlarmMgr(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Orders by run time only; tasks with equal times leave the queue in no defined order.
     */
    private static class AlarmTaskComparator implements Comparator<AlarmTask> {
        @Override
        public int compare(AlarmTask o1, AlarmTask o2) {
            return Long.compare(o1.getRunTime(), o2.getRunTime());
        }
    }

    /**
     * Handle of the AlarmTask.
     */
    public interface AlarmTask {
        long getRunTime();
        boolean needWakeup();
    }

    /**
     * The only AlarmTask type the manager accepts. Name, time and wakeup flag are fixed at
     * construction, and state changes only while holding lock.
     */
    private static class AlarmTaskInner implements AlarmTask {
        private final String mName;
        private final long mTime;
        private final boolean mNeedWakeup;

        public final Runnable taskRunnable;
        public final Object lock;
        public STATE state;

        enum STATE {
            NEW,
            ADDED,
            RUNNING,
            COMPLETED,
            CANCELED
        }

        /**
         * Rejects an empty name, a negative time and a null runnable; each task starts NEW with
         * its own lock.
         */
        public AlarmTaskInner(
                String name,
                long timeElapsedRealtime,
                boolean needWakeup,
                Runnable r) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Empty name. ");
            }

            if (timeElapsedRealtime < 0) {
                throw new IllegalArgumentException("time < 0");
            }

            if (r == null) {
                throw new NullPointerException("task == null");
            }

            mName = name;
            mTime = timeElapsedRealtime;
            mNeedWakeup = needWakeup;
            taskRunnable = r;

            state = STATE.NEW;
            lock = new Object();
        }

        @Override
        public long getRunTime() {
            return mTime;
        }

        @Override
        public boolean needWakeup() {
            return mNeedWakeup;
        }

        @Override
        public String toString() {
            return "AlarmTaskInner{" +
                    "mName='" + mName + '\'' +
                    ", mTime=" + TimeUtil.getDebugTimeStringElapsedRealtime(mTime) +
                    ", mNeedWakeup=" + mNeedWakeup +
                    '}';
        }
    }
}
