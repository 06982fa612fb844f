/*
 * Drives a subclass through a sequence of steps as a small state machine: run moves the task from
 * pending to running, keeps asking runTaskAtStep for the next step until END is reached, then
 * marks the task done and calls onFinish. A TaskException thrown from a step stops the loop and is
 * kept in StopInfo together with the point where it happened, so isSuccessed can tell a clean
 * finish from a stopped one. breakTaskByException wraps a plain error or an interruption in the
 * matching TaskException subtype for subclasses to throw.
 */
package com.xiaomi.finddevice.coreserver;

import androidx.annotation.NonNull;

import app.proxy.Logger;

public abstract class StepTask extends Task {
    private static final String TAG = "StepTask";

    private final String mTaskName;
    private volatile TaskState mState;
    private volatile RunTaskStep mStep;
    private volatile StopInfo mStopInfo;

    public StepTask(Object params) {
        super(params);
        this.mState = TaskState.STATE_PENDING;
        this.mStep = RunTaskStep.WAITING;
        // setTaskName is called from this constructor with the simple class name, before any
        // subclass field initialisers have run; its return value is the name used in logs.
        this.mTaskName = setTaskName(getClass().getSimpleName());
    }

    private void setState(final TaskState newState) {
        if (this.mState == newState) {
            throw new IllegalStateException("state is not changed");
        }
        Logger.debug(TAG, "task: " + mTaskName + " change to state " + newState + " from " + mState);
        mState = newState;
    }

    private void setStep(final RunTaskStep newStep) {
        // Steps are compared by identity, so runTaskAtStep must return a different step object
        // from the one it was given; returning the same one throws IllegalStateException out of
        // run, because only TaskException is caught there.
        if (this.mStep == newStep) {
            throw new IllegalStateException("step is not changed");
        }
        Logger.debug(TAG, "task: " + mTaskName + " change to step " + newStep + " from " + mStep);
        mStep = newStep;
    }

    public static void breakTaskByException(Exception e) throws TaskException {
        throw new TaskFailedException(e);
    }

    /**
     * Java picks this overload only when the argument's static type is InterruptedException; an
     * interruption passed as Exception is reported as a failure.
     */
    public static void breakTaskByException(InterruptedException e) throws TaskException {
        throw new TaskInterruptedException(e);
    }

    public abstract RunTaskStep runTaskAtStep(RunTaskStep runTaskStep) throws TaskException;

    public abstract void onFinish();

    public abstract String setTaskName(String taskName);

    @Override
    public void run(Object inParams) {
        //run with state machine
        TaskState curState = TaskState.STATE_RUNNING;
        setState(curState);
        RunTaskStep curStep = this.mStep;
        //run till done
        while (!TaskState.STATE_DONE.equals(curState)) {
            try {
                Logger.debug(TAG, "task: " + mTaskName + " run at step " + curStep);
                // The first call receives null instead of WAITING, which tells the subclass to
                // begin at its first step. Example: WAITING leads to runTaskAtStep(null) returning
                // A, so the step becomes A; runTaskAtStep(A) then returns null, which becomes END,
                // so the state is DONE and the loop exits.
                curStep = runTaskAtStep(RunTaskStep.WAITING.equals(curStep) ? null : curStep);
                if (curStep == null) {
                    curStep = RunTaskStep.END;
                }
            } catch (TaskException e) {
                //task is interrupted or failed
                mStopInfo = new StopInfo(curState, curStep, e);
                // With the failing state and step recorded, the task jumps to END just as a normal
                // finish would.
                curStep = RunTaskStep.END;
            }
            setStep(curStep);
            if (RunTaskStep.END.equals(curStep)) {
                curState = TaskState.STATE_DONE;
                setState(curState);
            }
        }
        if (mStopInfo == null) {
            Logger.debug(TAG, mTaskName + " finished");
        } else {
            Logger.info(TAG, mTaskName + " stopped with " + mStopInfo);
        }
        // onFinish runs after both a clean finish and a stopped one.
        this.onFinish();
    }

    public boolean isSuccessed() {
        return this.mState == TaskState.STATE_DONE && this.mStopInfo == null;
    }

    /**
     * equals is not overridden, so steps are told apart by instance rather than by name; toString
     * gives, for example, RunTaskStep#END.
     */
    public static class RunTaskStep {
        public static final RunTaskStep WAITING = new RunTaskStep("WAITING");
        public static final RunTaskStep END = new RunTaskStep("END");
        public final String stepName;

        public RunTaskStep(String taskStepName) {
            this.stepName = taskStepName;
        }

        @NonNull
        @Override
        public String toString() {
            return this.getClass().getSimpleName() + "#" + this.stepName;
        }
    }

    public enum TaskState {
        STATE_PENDING,
        STATE_RUNNING,
        STATE_DONE
    }

    public static class StopInfo {
        public final TaskState lastState;
        public final RunTaskStep lastStep;
        public final TaskException error;

        public StopInfo(TaskState taskState, RunTaskStep taskStep, TaskException taskException) {
            this.lastState = taskState;
            this.lastStep = taskStep;
            this.error = taskException;
        }

        @NonNull
        @Override
        public String toString() {
            return "StopInfo{" +
                    "lastState=" + lastState +
                    ", lastStep=" + lastStep +
                    ", error=" + error +
                    '}';
        }
    }

    public static abstract class TaskException extends Exception {
        public TaskException(Throwable err) {
            super(err);
        }
    }

    public static class TaskInterruptedException extends TaskException {
        public TaskInterruptedException(InterruptedException err) {
            super(err);
        }
    }

    public static class TaskFailedException extends TaskException {
        public TaskFailedException(Exception err) {
            super(err);
        }
    }
}
