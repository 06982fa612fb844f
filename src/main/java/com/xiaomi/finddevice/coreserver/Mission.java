package com.xiaomi.finddevice.coreserver;

import java.util.Arrays;
import java.util.List;

import app.proxy.Logger;

/**
 * A mission is a chain of tasks. createFirstTask gives the first one; when a task finishes,
 * getNextTask decides what follows from its result, and when it fails, getNextTaskOnError decides
 * whether something can still follow. A null answer ends the mission and the listener hears
 * onMissionFinish or onMissionError with the last task.
 * Every step runs on the runner's thread: tasks may report from any thread, their reports are
 * posted to the runner as events and handled in order there.
 */
public abstract class Mission implements Task.TaskListener {
    /**
     * Event ids posted to the runner; they stay below SingleMissionRunner's own ids (10001+).
     */
    static final int EVENT_RUN_TASK = 1;
    static final int EVENT_TASK_FINISH = 2;
    static final int EVENT_TASK_ERROR = 3;
    static final int EVENT_TASK_ABORT = 4;
    static final int EVENT_TASK_TIMEOUT = 5;
    static final int EVENT_CANCEL = 6;

    private static final String TAG = "Mission ";

    /**
     * Read by SingleMissionRunner when the mission ends; kept equal to getMissionName() from
     * start on.
     */
    String missionName;
    private final MissionStateListener listener;
    private volatile MissionRunner runner;
    private Task firstTask;
    private Task currentTask;
    private volatile boolean ended;
    private boolean fromWorkManager;

    public Mission(MissionStateListener listener) {
        this.listener = listener;
        String name = getClass().getSimpleName();
        this.missionName = name.isEmpty() ? getClass().getName() : name;
    }

    public abstract Task createFirstTask();

    /**
     * Called on the runner's thread when a task has finished; null ends the mission.
     */
    public abstract Task getNextTask(Task lastTask, Object outParams);

    /**
     * Called on the runner's thread when a task reports an error or times out; null ends the
     * mission with that error.
     */
    public abstract Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent);

    /**
     * The name keys the mission in CoreServer, JobScheduler, WorkManager and the runner manager.
     * It defaults to the class's simple name.
     */
    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public MissionStateListener getListener() {
        return listener;
    }

    /**
     * The first task is made once and kept, so a timer mission can copy it before or after the
     * mission has run.
     */
    public synchronized Task getFirstTask() {
        if (firstTask == null) {
            firstTask = createFirstTask();
        }
        return firstTask;
    }

    public void setFromWorkManager(boolean fromWorkManager) {
        this.fromWorkManager = fromWorkManager;
    }

    public boolean isFromWorkManager() {
        return fromWorkManager;
    }

    /**
     * Called by the runner on its own thread. The first task runs after its own delayTime.
     */
    public void start(MissionRunner missionRunner) {
        this.runner = missionRunner;
        this.missionName = getMissionName();
        Logger.info(TAG + "start: " + missionName + (fromWorkManager ? " (from WorkManager)" : ""));
        missionRunner.addEventListener(this, this::handleEvent);
        Task task = getFirstTask();
        if (task == null) {
            // Nothing to do: the mission ends at once as finished.
            missionRunner.postEvent(this, EVENT_TASK_FINISH, Arrays.asList(null, null));
            return;
        }
        missionRunner.postEventDelay(this, EVENT_RUN_TASK, task, task.delayTime);
    }

    /**
     * Ends the mission without calling the listener. The running task is released, so its late
     * reports are dropped.
     */
    public void cancel() {
        post(EVENT_CANCEL, null, 0);
    }

    public boolean isEnded() {
        return ended;
    }

    // ---- Task.TaskListener: may be called from any thread ----

    @Override
    public void onPostTimeOutEvent(long time, Task task) {
        if (time > 0) {
            post(EVENT_TASK_TIMEOUT, task, time);
        }
    }

    @Override
    public void onCancelTimeOutEvent(Task task) {
        MissionRunner r = runner;
        if (r == null || ended) {
            return;
        }
        try {
            r.removeEvent(this, EVENT_TASK_TIMEOUT);
        } catch (RuntimeException e) {
            // The runner was released between the check and the call.
            Logger.warn(TAG + missionName + " cancel timeout after end: " + e);
        }
    }

    /**
     * Progress a task sends while it runs; handed straight to the listener.
     */
    @Override
    public void onSendTaskWorkData(Task task, Object info) {
        if (listener != null && !ended) {
            listener.onSendWorkData(this, task, info);
        }
    }

    @Override
    public void onTaskFinish(Task task, Object results, long delayTime) {
        post(EVENT_TASK_FINISH, Arrays.asList(task, results), delayTime);
    }

    @Override
    public void onTaskAbort(Task task, ErrorEvent errorEvent) {
        post(EVENT_TASK_ABORT, Arrays.asList(task, errorEvent), 0);
    }

    @Override
    public void onTaskError(Task task, ErrorEvent errorEvent) {
        post(EVENT_TASK_ERROR, Arrays.asList(task, errorEvent), 0);
    }

    private void post(int eventId, Object param, long delay) {
        MissionRunner r = runner;
        if (r == null || ended) {
            Logger.warn(TAG + missionName + " event " + eventId + " dropped, mission not running");
            return;
        }
        try {
            if (delay > 0) {
                r.postEventDelay(this, eventId, param, delay);
            } else {
                r.postEvent(this, eventId, param);
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG + missionName + " event " + eventId + " dropped: " + e);
        }
    }

    // ---- runner thread ----

    private void handleEvent(int eventId, Object param) {
        if (ended) {
            return;
        }
        switch (eventId) {
            case EVENT_RUN_TASK:
                runTask((Task) param);
                break;
            case EVENT_TASK_FINISH: {
                List<?> p = (List<?>) param;
                handleFinish((Task) p.get(0), p.get(1));
                break;
            }
            case EVENT_TASK_ERROR: {
                List<?> p = (List<?>) param;
                handleError((Task) p.get(0), (ErrorEvent) p.get(1), true);
                break;
            }
            case EVENT_TASK_ABORT: {
                List<?> p = (List<?>) param;
                handleError((Task) p.get(0), (ErrorEvent) p.get(1), false);
                break;
            }
            case EVENT_TASK_TIMEOUT:
                handleTimeout((Task) param);
                break;
            case EVENT_CANCEL:
                Logger.info(TAG + missionName + " cancelled, task: " + currentTask);
                releaseTask(currentTask);
                end();
                break;
            default:
                break;
        }
    }

    private void runTask(Task task) {
        currentTask = task;
        Logger.info(TAG + missionName + " run task: " + task.getTaskName());
        if (listener != null) {
            try {
                listener.onStart(this, task);
            } catch (Exception e) {
                Logger.error(TAG + missionName + " listener onStart error: " + e);
            }
        }
        task.start(this);
    }

    private void handleFinish(Task task, Object results) {
        // A report from a task that is no longer current (late or repeated) is ignored.
        if (task != null && task != currentTask) {
            return;
        }
        Task next = null;
        if (task != null) {
            try {
                next = getNextTask(task, results);
            } catch (Exception e) {
                Logger.error(TAG + missionName + " getNextTask error: " + e);
                ErrorEvent errorEvent = new ErrorEvent();
                errorEvent.code = -2;
                errorEvent.msg = e.getMessage();
                errorEvent.exception = e;
                releaseTask(task);
                currentTask = null;
                notifyError(task, errorEvent);
                end();
                return;
            }
            releaseTask(task);
        }
        currentTask = null;
        if (listener != null) {
            try {
                listener.onMoveToNext(this, task, next, results);
            } catch (Exception e) {
                Logger.error(TAG + missionName + " listener onMoveToNext error: " + e);
            }
        }
        if (next == null) {
            Logger.info(TAG + missionName + " finish, last task: " + task);
            if (listener != null) {
                try {
                    listener.onMissionFinish(this, task, results);
                } catch (Exception e) {
                    Logger.error(TAG + missionName + " listener onMissionFinish error: " + e);
                }
            }
            end();
            return;
        }
        currentTask = next;
        runner.postEventDelay(this, EVENT_RUN_TASK, next, next.delayTime);
    }

    /**
     * An error asks getNextTaskOnError for a way on; an abort ends the mission at once.
     */
    private void handleError(Task task, ErrorEvent errorEvent, boolean mayContinue) {
        if (task != currentTask) {
            return;
        }
        Logger.warn(TAG + missionName + (mayContinue ? " task error: " : " task abort: ") + task + " " + errorEvent);
        Task next = null;
        if (mayContinue) {
            try {
                next = getNextTaskOnError(task, errorEvent);
            } catch (Exception e) {
                Logger.error(TAG + missionName + " getNextTaskOnError error: " + e);
            }
        }
        releaseTask(task);
        currentTask = null;
        if (next != null) {
            currentTask = next;
            runner.postEventDelay(this, EVENT_RUN_TASK, next, next.delayTime);
            return;
        }
        notifyError(task, errorEvent);
        end();
    }

    private void handleTimeout(Task task) {
        if (task != currentTask || task.hasFinish.get()) {
            return;
        }
        // Later reports from the timed-out task are dropped: finishing is closed and the task is
        // released by the error handling below.
        task.hasFinish.set(true);
        ErrorEvent errorEvent = new ErrorEvent();
        errorEvent.code = -1;
        errorEvent.msg = "task timeout after " + task.getTimeOut() + "ms: " + task.getTaskName();
        handleError(task, errorEvent, true);
    }

    private void notifyError(Task task, ErrorEvent errorEvent) {
        if (listener != null) {
            try {
                listener.onMissionError(this, task, errorEvent);
            } catch (Exception e) {
                Logger.error(TAG + missionName + " listener onMissionError error: " + e);
            }
        }
    }

    private void releaseTask(Task task) {
        if (task != null) {
            try {
                task.release();
            } catch (Exception e) {
                Logger.error(TAG + missionName + " task release error: " + e);
            }
        }
    }

    private void end() {
        ended = true;
        currentTask = null;
        MissionRunner r = runner;
        if (r != null) {
            r.missionEnd(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + missionName + ", ended=" + ended + '}';
    }

    /**
     * Hears how a mission goes. Callbacks come on the mission's runner thread.
     */
    public interface MissionStateListener {

        /**
         * A task is about to run.
         */
        default void onStart(Mission mission, Task task) {
        }

        /**
         * lastTask finished with outParams and nextTask follows it (null when lastTask was the
         * mission's last, before onMissionFinish).
         */
        default void onMoveToNext(Mission mission, Task lastTask, Task nextTask, Object outParams) {
        }

        /**
         * Progress data a running task sent.
         */
        default void onSendWorkData(Mission mission, Task task, Object data) {
        }

        void onMissionFinish(Mission mission, Task lastTask, Object outParams);

        void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent);
    }
}
