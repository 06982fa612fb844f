/*
 * Runs Tasks on one HandlerThread per queue, optionally under a partial wake lock. Each submission
 * is wrapped in a TaskGuard. An immediate post goes straight to the thread's Handler; a future one
 * goes to AlarmTaskManager, whose callback later calls postTaskInternal. Queues are per-name
 * singletons built with the context set by attachContext. An atomic counter, raised when a task is
 * scheduled and lowered when it finishes, feeds only the log lines.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import miui.cloud.common.XLogger;

public class TaskQueue {
    /**
     * 120000 ms: the longest one guard's wake lock is held, even if its task runs longer.
     */
    private static final long WAKE_LOCK_TIMEOUT_MILLISEC = 120000;
    
    /**
     * Read only when a queue is built; a queue created before attachContext keeps a null context.
     */
    protected static Context sTaskQueueContext;
    private static TaskQueue sDefaultQueue = null;
    private static Map<String, TaskQueue> sNamedQueue = new TreeMap<String, TaskQueue>();
    
    private Context mCtx;
    private String mQueueName;
    private Handler mTaskThreadHandler;
    /**
     * Tasks scheduled but not yet completed, including those still waiting on an alarm.
     */
    private AtomicInteger mTaskCount = new AtomicInteger(0);

    public interface Task {
        void run(Context ctx);
    }
    
    public static void attachContext(Context context) {
        sTaskQueueContext = context;
    }
    
    public static synchronized TaskQueue getDefault() {
        if (sDefaultQueue == null) {
            sDefaultQueue = new TaskQueue("DEFAULT", sTaskQueueContext);
        }
        return sDefaultQueue;
    }
    
    public static synchronized TaskQueue get(String name) {
        TaskQueue tq = sNamedQueue.get(name);
        if (tq == null) {
            tq = new TaskQueue(name, sTaskQueueContext);
            sNamedQueue.put(name, tq);
        }
        return tq;
    }
    
    protected TaskQueue(String queueName, Context ctx) {
        mQueueName = queueName;
        mCtx = ctx;
        // Checked before createTaskThread, so an empty name fails without starting a thread.
        if (TextUtils.isEmpty(mQueueName)) {
            throw new IllegalArgumentException("Queue name can't be empty. ");
        }
        createTaskThread();
        
        XLogger.log(mQueueName, "Task queue created. ");
    }
    
    private void createTaskThread() {
        // The thread is named after the runtime class, not the queue, so all queues of one class
        // share a thread name.
        HandlerThread taskThread = new HandlerThread(getClass().getName());
        taskThread.start();
        mTaskThreadHandler = new Handler(taskThread.getLooper());
    }
    
    public void runNewTask(Task task, boolean needWakeLock) {
        runNewTask(task, needWakeLock, task.getClass().getName());
    }
    
    public void runNewTask(Task task, boolean needWakeLock, String name) {
        new TaskGuard(task, needWakeLock, name).postTask();
    }
    
    public void runNewTaskAtTime(Task task, boolean needWakeLock, long time) {
        runNewTaskAtTime(task, needWakeLock, task.getClass().getName(), time);
    }
    
    public void runNewTaskAtTime(Task task, boolean needWakeLock, String name, long time) {
        new TaskGuard(task, needWakeLock, name).postTaskAtTime(time);
    }
    
    public void runNewTaskDelayed(Task task, boolean needWakeLock, long delayInMillisec) {
        runNewTaskDelayed(task, needWakeLock, task.getClass().getName(), delayInMillisec);
    }
    
    public void runNewTaskDelayed(Task task, boolean needWakeLock, String name, long delayInMillisec) {
        new TaskGuard(task, needWakeLock, name).postTaskDelayed(delayInMillisec);
    }

    private class TaskGuard {
        private Task mTask;
        private PowerManager.WakeLock mWakeLock;
        protected final String mName;

        public TaskGuard(Task task, boolean needWakeLock, String name) {
            mTask = task;
            // A null or empty name falls back to the task's class name.
            mName = TextUtils.isEmpty(name) ? task.getClass().getName() : name;
            if (needWakeLock) {
                PowerManager pm = (PowerManager) getQueueContext().getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake: " + mName);
                // Not reference counted, so the single release after the task clears the lock.
                mWakeLock.setReferenceCounted(false);
            }
        }

        public void postTaskAtTime(long time) {
            // time is on the uptime clock, as postTaskDelayed supplies it.
            long now = SystemClock.uptimeMillis();
            if (time > now) {
                onNewTask(this, time);
                // The alarm needs a wall-clock time, so the remaining uptime gap is added to the
                // current wall time: with now at 10000 and time at 70000, it fires 60000 ms from
                // the present wall clock.
                AlarmTaskManager.get().addTask(getQueueContext(), AlarmTaskManager.buildAlarmTask(
                        String.format("%s:%s", mQueueName, mName),
                        System.currentTimeMillis() + time - now, true,
                        new Runnable() {
                    public void run() {
                        postTaskInternal();
                    }
                }));
            } else {
                // A time already reached takes the immediate path.
                postTask();
            }
        }

        public void postTaskDelayed(long delayInMillisec) {
            postTaskAtTime(SystemClock.uptimeMillis() + delayInMillisec);
        }

        public void postTask() {
            onNewTask(this);
            postTaskInternal();
        }

        private void postTaskInternal() {
            // Acquired before posting, so the device stays awake until the task thread reaches the
            // task; for alarm tasks this happens only once the alarm fires.
            if (mWakeLock != null) {
                mWakeLock.acquire(WAKE_LOCK_TIMEOUT_MILLISEC);
            }
            getTaskThreadHandler().post(new Runnable() {
                public void run () {
                    try {
                        onTaskBegin(TaskGuard.this);
                        mTask.run(getQueueContext());
                    } finally {
                        if (mWakeLock != null) {
                            mWakeLock.release();
                        }
                        onTaskComplete(TaskGuard.this);
                    }
                }
            });
        }

        public String getName() {
            return mName;
        }
    }
    

    /**
     * time minus current uptime is the delay still ahead, about zero for an immediate post;
     * incrementAndGet makes the logged count include this task.
     */
    private void onNewTask(TaskGuard task, long time) {
        XLogger.log(mQueueName, "New task added: ", task.getName(),
                "After millisec: ", time - SystemClock.uptimeMillis(),
                "Task count: ", mTaskCount.incrementAndGet());
    }
    
    private void onNewTask(TaskGuard task) {
        onNewTask(task, SystemClock.uptimeMillis());
    }
    
    private void onTaskBegin(TaskGuard task) {
        XLogger.log(mQueueName, "Task begin: ", task.getName(), "Task count: ", mTaskCount.get());
    }
    
    private void onTaskComplete(TaskGuard task) {
        XLogger.log(mQueueName, "Task completed: ", task.getName(), "Task count: ", mTaskCount.decrementAndGet());
    }
    
    protected String getQueueName() {
        return mQueueName;
    }
    
    protected Context getQueueContext() {
        return mCtx;
    }
    
    protected Handler getTaskThreadHandler() {
        return mTaskThreadHandler;
    }
}
