/*
 * Keeps tasks due at elapsed-realtime instants in two time-ordered queues, one for wakeup tasks
 * and one for non-wakeup tasks, and keeps at most one exact AlarmManager alarm armed per queue for
 * its earliest task. addTask and cancelTask move a task through its states under the task's own
 * lock, then change the queues under the scheduler's monitor, where updateAlarms re-arms the
 * alarms whenever a queue head changes. When an alarm broadcast comes back through
 * onAlarmReceived, every due task in both queues is taken out under the monitor. Those tasks are
 * then run outside the monitor, and each task's state is checked first so that a task canceled in
 * the meantime is skipped.
 */
package app.persistent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.common.TimeUtils;
import app.persistent.AlarmScheduler.AlarmTaskImpl.TaskState;
import app.proxy.Logger;
import com.xiaomi.finddevice.v2.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class AlarmScheduler {
    public static final boolean DEBUG_ENABLED = true;
    public static final String EXTRA_REQUEST_CODE = "REQUEST_CODE";
    /**
     * Any other value found in a received intent, including a missing extra, makes onAlarmReceived
     * throw.
     */
    public static final int NON_WAKEUP_REQUEST_CODE = 4378;
    public static final int WAKEUP_REQUEST_CODE = 4379;
    public static AlarmScheduler INSTANCE = new AlarmScheduler();
    /**
     * Task the non-wakeup alarm is currently armed for, or null when none is armed; updateAlarms
     * compares it by identity with the queue head to decide whether to re-arm.
     */
    public AlarmTask mNonWakeupAlarmTask;
    /**
     * Ordered by TimeComparator, so peek gives the earliest task; the methods here change it only
     * while holding this scheduler's monitor.
     */
    public PriorityQueue<AlarmTask> mNonWakeupTasks = new PriorityQueue<>(16, new TimeComparator());
    /**
     * Same role for the wakeup alarm and the head of mWakeupTasks.
     */
    public AlarmTask mWakeupAlarmTask;
    public PriorityQueue<AlarmTask> mWakeupTasks = new PriorityQueue<>(16, new TimeComparator());

    public static class TimeComparator implements Comparator<AlarmTask> {
        public TimeComparator() {
        }

        /**
         * Orders by scheduled time only; tasks with equal times come out of a PriorityQueue in no
         * guaranteed order.
         */
        public int compare(AlarmTask first, AlarmTask second) {
            return Long.compare(first.getTime(), second.getTime());
        }
    }

    public interface AlarmTask {
        String getName();

        long getTime();

        boolean isWakeup();
    }

    /**
     * State moves from NEW to ADDED, then to RUNNING and COMPLETED, or from ADDED to CANCELED, and
     * every change happens while holding lock.
     */
    public static class AlarmTaskImpl implements AlarmTask {
        public final String name;
        public final boolean needWakeup;
        public final Runnable task;
        public final long time;
        /**
         * Guards state only; runTasks releases it while the task body runs, so a cancelTask call
         * during a run sees RUNNING and returns false.
         */
        public final Object lock;

        public TaskState state;

        public enum TaskState {
            NEW,
            ADDED,
            RUNNING,
            COMPLETED,
            CANCELED
        }

        public AlarmTaskImpl(String name, long time, boolean needWakeup, Runnable runnable) {
            // Rejects null or empty names, negative times and a null runnable before any field is
            // set; a time of zero is accepted.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Empty name. ");
            } else if (time < 0) {
                throw new IllegalArgumentException("time < 0");
            } else if (runnable != null) {
                this.name = name;
                this.time = time;
                this.needWakeup = needWakeup;
                this.task = runnable;
                this.state = TaskState.NEW;
                this.lock = new Object();
            } else {
                throw new NullPointerException("task == null");
            }
        }

        public long getTime() {
            return this.time;
        }

        public boolean isWakeup() {
            return this.needWakeup;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Produces text such as AlarmTaskInner{mName='x', mTime=..., mNeedWakeup=true}, with the
         * time formatted as elapsed realtime.
         */
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AlarmTaskInner{");
            stringBuilder.append("mName='");
            stringBuilder.append(this.name);
            stringBuilder.append("'");
            stringBuilder.append(", ");
            stringBuilder.append("mTime");
            stringBuilder.append("=");
            stringBuilder.append(TimeUtils.formatElapsedRealtime(this.time));
            stringBuilder.append(", ");
            stringBuilder.append("mNeedWakeup");
            stringBuilder.append("=");
            stringBuilder.append(this.needWakeup);
            stringBuilder.append("}");
            return stringBuilder.toString();
        }
    }

    /**
     * Moves tasks whose time is at or before now from the queue head into dueTasks in time order
     * and stops at the first later task, so with times 100, 200 and 300 and now at 200 the first
     * two move and 300 stays queued.
     */
    public static void collectDueTasks(long now, PriorityQueue<AlarmTask> priorityQueue, ArrayList<AlarmTask> dueTasks) {
        AlarmTask head = priorityQueue.peek();
        while (head != null && head.getTime() <= now) {
            dueTasks.add(priorityQueue.poll());
            head = priorityQueue.peek();
        }
    }

    public static void logTaskQueue(PriorityQueue<AlarmTask> priorityQueue) {
        Iterator<AlarmTask> it = priorityQueue.iterator();
        while (it.hasNext()) {
            Logger.log(String.format("##--- %s ---##", new Object[]{it.next()}));
        }
    }

    /**
     * AlarmManager matches alarms by an equal PendingIntent, so rebuilding one with the same
     * request code cancels the alarm set earlier with that code.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildAlarmIntent(context, requestCode));
    }

    public static void cancelNonWakeupAlarm(Context context) {
        Logger.log("Cancel non-wakeup alarm. ");
        cancelAlarm(context, NON_WAKEUP_REQUEST_CODE);
    }

    public static void cancelWakeupAlarm(Context context) {
        Logger.log("Cancel wakeup alarm. ");
        cancelAlarm(context, WAKEUP_REQUEST_CODE);
    }

    public static AlarmTask createNamedTask(String name, long time, boolean wakeup, Runnable runnable) {
        return new AlarmTaskImpl(name, time, wakeup, runnable);
    }

    /**
     * Names the task after the runnable's class, so tasks from one class share a name; that does
     * no harm because the queues order by time and remove by identity.
     */
    public static AlarmTask createTask(long time, boolean wakeup, Runnable runnable) {
        return createNamedTask(runnable.getClass().getName(), time, wakeup, runnable);
    }

    public static AlarmScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * The task lock is held across enqueueing and the switch to ADDED, so if the alarm fires in
     * between, runTasks blocks on that lock and then sees ADDED rather than NEW. A task can be
     * added only once, and the cast requires a task built by createTask or createNamedTask.
     */
    public AlarmTask addTask(Context context, AlarmTask alarmTask) {
        AlarmTaskImpl alarmTaskImpl = (AlarmTaskImpl) alarmTask;
        Logger.log(String.format("Add task: %s. ", new Object[]{alarmTaskImpl}));
        synchronized (alarmTaskImpl.lock) {
            if (alarmTaskImpl.state != TaskState.NEW) {
                throw new IllegalStateException("Not a new task. ");
            }
            enqueueTask(context, alarmTaskImpl);
            alarmTaskImpl.state = TaskState.ADDED;
        }
        return alarmTaskImpl;
    }

    /**
     * Returns true only when a queued task was removed; a running or completed task is left alone
     * and yields false, while canceling a task that was never added or was already canceled
     * throws.
     */
    public boolean cancelTask(Context context, AlarmTask alarmTask) {
        AlarmTaskImpl alarmTaskImpl = (AlarmTaskImpl) alarmTask;
        Logger.log(String.format("cancelTask: %s. ", new Object[]{alarmTaskImpl}));
        synchronized (alarmTaskImpl.lock) {
            TaskState taskState = alarmTaskImpl.state;
            if (taskState != TaskState.NEW) {
                if (taskState == TaskState.CANCELED) {
                    throw new IllegalStateException("Task already canceled. ");
                } else if (taskState == TaskState.RUNNING) {
                    Logger.log("RUNNING. ");
                    return false;
                } else if (taskState == TaskState.COMPLETED) {
                    Logger.log("COMPLETED. ");
                    return false;
                } else if (taskState == TaskState.ADDED) {
                    // A task already taken out by onAlarmReceived but not yet run is no longer in
                    // a queue, so remove does nothing, yet the CANCELED state still makes runTasks
                    // skip it.
                    removeTask(context, alarmTaskImpl);
                    alarmTaskImpl.state = TaskState.CANCELED;
                    return true;
                } else {
                    throw new IllegalStateException("Bad state. ");
                }
            }
            throw new IllegalStateException("Task not added. ");
        }
    }

    /**
     * The request code is both the PendingIntent request code and an extra, so the receiver can
     * tell which queue fired.
     */
    public static PendingIntent buildAlarmIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The alarm types are ELAPSED_REALTIME_WAKEUP for wakeup and ELAPSED_REALTIME otherwise, so
     * time is a SystemClock.elapsedRealtime value, the same clock onAlarmReceived reads.
     */
    public static void setAlarm(Context context, long time, int requestCode, boolean wakeup) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(wakeup ? 2 : 3, time, buildAlarmIntent(context, requestCode));
    }

    public static void setNonWakeupAlarm(Context context, long time) {
        Logger.log(String.format("Set non-wakeup alarm to %s. ", new Object[]{TimeUtils.formatElapsedRealtime(time)}));
        setAlarm(context, time, NON_WAKEUP_REQUEST_CODE, false);
    }

    public static void setWakeupAlarm(Context context, long time) {
        Logger.log(String.format("Set wakeup alarm to %s. ", new Object[]{TimeUtils.formatElapsedRealtime(time)}));
        setAlarm(context, time, WAKEUP_REQUEST_CODE, true);
    }

    /**
     * PriorityQueue.remove matches by equals, which for AlarmTaskImpl is identity because it does
     * not override equals; the alarms are re-derived afterwards because the removed task may have
     * been a head.
     */
    public final void removeTask(Context context, AlarmTask alarmTask) {
        synchronized (this) {
            (alarmTask.isWakeup() ? this.mWakeupTasks : this.mNonWakeupTasks).remove(alarmTask);
            updateAlarms(context);
            logTaskStatus();
        }
    }

    public final void logTaskStatus() {
        Logger.log(String.format("Non-wakeup tasks: %s, wakeup tasks: %s, total: %s. ", new Object[]{Integer.valueOf(this.mNonWakeupTasks.size()), Integer.valueOf(this.mWakeupTasks.size()), Integer.valueOf(this.mNonWakeupTasks.size() + this.mWakeupTasks.size())}));
        Logger.log(String.format("mNonWakeupAlarmTask: %s, mWakeupAlarmTask: %s. ", new Object[]{this.mNonWakeupAlarmTask, this.mWakeupAlarmTask}));
        Logger.log("@@@ non-wakeup tasks begin. @@@");
        logTaskQueue(this.mNonWakeupTasks);
        Logger.log("@@@ non-wakeup tasks end. @@@");
        Logger.log("@@@ wakeup tasks begin. @@@");
        logTaskQueue(this.mWakeupTasks);
        Logger.log("@@@ wakeup tasks end. @@@");
    }

    public void onAlarmReceived(Context context, Intent intent) {
        ArrayList<AlarmTask> dueTasks = new ArrayList<>();
        synchronized (this) {
            // A missing extra reads as -1 and, like any other unknown code, throws before any
            // queue is touched.
            int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
            if (requestCode == NON_WAKEUP_REQUEST_CODE) {
                Logger.log("non-wakeup alarm");
            } else if (requestCode == WAKEUP_REQUEST_CODE) {
                Logger.log("wakeup alarm. ");
            } else {
                throw new IllegalStateException("Unrecognized request code. ");
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Both queues are drained whichever alarm fired, so overdue non-wakeup tasks also run
            // on a wakeup alarm, and the alarms are then re-armed for the new heads.
            collectDueTasks(elapsedRealtime, this.mNonWakeupTasks, dueTasks);
            collectDueTasks(elapsedRealtime, this.mWakeupTasks, dueTasks);
            updateAlarms(context);
            logTaskStatus();
        }
        // Runs after the monitor is released, so other threads can add or cancel tasks while these
        // run.
        runTasks(dueTasks);
    }

    public final void runTasks(ArrayList<AlarmTask> tasks) {
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            AlarmTaskImpl alarmTaskImpl = (AlarmTaskImpl) ((AlarmTask) it.next());
            Logger.log(String.format("Going to run task: %s", new Object[]{alarmTaskImpl}));
            synchronized (alarmTaskImpl.lock) {
                // Only ADDED tasks run; CANCELED here means the task was canceled after it was
                // taken from its queue, and the lock is dropped before run so that cancelTask sees
                // RUNNING.
                TaskState taskState = alarmTaskImpl.state;
                if (taskState == TaskState.CANCELED) {
                    Logger.log("Canceled. Abort run. ");
                    continue;
                } else if (taskState == TaskState.ADDED) {
                    alarmTaskImpl.state = TaskState.RUNNING;
                } else {
                    throw new IllegalStateException("Bad state. ");
                }
            }
            // An exception from the task propagates and stops the remaining due tasks, which have
            // already left the queues.
            alarmTaskImpl.task.run();
            synchronized (alarmTaskImpl.lock) {
                if (alarmTaskImpl.state == TaskState.RUNNING) {
                    alarmTaskImpl.state = TaskState.COMPLETED;
                } else {
                    throw new IllegalStateException("Bad state. ");
                }
            }
        }
    }

    /**
     * Adding a task can change a queue head, which is why updateAlarms is called under the same
     * monitor.
     */
    public final void enqueueTask(Context context, AlarmTask alarmTask) {
        synchronized (this) {
            if (alarmTask.isWakeup()) {
                this.mWakeupTasks.add(alarmTask);
            } else {
                this.mNonWakeupTasks.add(alarmTask);
            }
            updateAlarms(context);
            logTaskStatus();
        }
    }

    /**
     * Every caller holds the scheduler's monitor. Example: a non-wakeup head at 5000 and a wakeup
     * head at 3000 leave only a wakeup alarm at 3000, because the >= test drops the non-wakeup
     * head, and equal times drop it too; with the non-wakeup head at 2000, both alarms are armed.
     */
    public final void updateAlarms(Context context) {
        AlarmTask nonWakeupHead = this.mNonWakeupTasks.peek();
        AlarmTask wakeupHead = this.mWakeupTasks.peek();
        // A wakeup alarm that fires first also serves the earlier non-wakeup tasks.
        if (nonWakeupHead != null && wakeupHead != null && nonWakeupHead.getTime() >= wakeupHead.getTime()) {
            nonWakeupHead = null;
        }
        // Re-arms only when the head object changes; adding a later task keeps the current alarm,
        // and an empty queue or a dropped head only cancels it.
        if (this.mNonWakeupAlarmTask != nonWakeupHead) {
            cancelNonWakeupAlarm(context);
            if (nonWakeupHead != null) {
                setNonWakeupAlarm(context, nonWakeupHead.getTime());
            }
            this.mNonWakeupAlarmTask = nonWakeupHead;
        }
        if (this.mWakeupAlarmTask != wakeupHead) {
            cancelWakeupAlarm(context);
            if (wakeupHead != null) {
                setWakeupAlarm(context, wakeupHead.getTime());
            }
            this.mWakeupAlarmTask = wakeupHead;
        }
    }
}
