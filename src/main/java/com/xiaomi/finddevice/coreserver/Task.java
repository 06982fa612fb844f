/*
 * Base for an asynchronous unit of work that reports to a TaskListener. start stores the listener,
 * asks it to post a timeout of getTimeOut() milliseconds, then calls run synchronously with the
 * input params. Later, the subclass reports a result through doFinish or doFinishDelay, or reports
 * a failure through doError or doAbort; each of these first cancels the timeout on the listener.
 * release clears the listener, after which every report method returns without effect.
 */
package com.xiaomi.finddevice.coreserver;

import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 这个任务是 在某个任务的基础上进行的异步运行提供的规范
 */
public abstract class Task {
    String TAG = "Task:";
    Object inParams;
    Object outParams;
    public long delayTime=0;
    TaskListener taskListener;
    /**
     * Set by the first finish call, so later finish calls are ignored. It is set even when no
     * listener is attached, so a finish before start blocks every later finish.
     */
    AtomicBoolean hasFinish = new AtomicBoolean(false);

    public Task(Object inParams) {
        this.inParams = inParams;
    }

    public Object getInParams() {
        return inParams;
    }

    public void start(TaskListener taskListener) {
        this.taskListener = taskListener;
        try {
            taskListener.onPostTimeOutEvent(getTimeOut(), this);
            // Returning from run does not finish the task; only a do* call does, and until then
            // the timeout stays posted.
            run(inParams);
        } catch (Exception e) {
            ErrorEvent errorEvent = new ErrorEvent();
            errorEvent.code = -2;
            errorEvent.exception = e;
            taskListener.onCancelTimeOutEvent(this);
            taskListener.onTaskError(this, errorEvent);
        }
    }

    /**
     * 在这里进行执行
     */
    public abstract void run(Object params) throws InterruptedException;

    /**
     * Not guarded by hasFinish, so errors and aborts are delivered on every call, even after a
     * finish.
     */
    public void doError(ErrorEvent errorEvent) {
        if (taskListener == null) {
            return;
        }
        taskListener.onCancelTimeOutEvent(this);
        taskListener.onTaskError(this, errorEvent);
    }

    public void doAbort(ErrorEvent errorEvent) {
        if (taskListener == null) {
            return;
        }
        taskListener.onCancelTimeOutEvent(this);
        taskListener.onTaskAbort(this, errorEvent);
    }


    public void doFinish(Object results) {
        doFinishDelay(results,0);
    }

    public void doFinishDelay(Object results,long delayTime) {
        if (hasFinish.compareAndSet(false,true)){
            if (taskListener == null) {
                return;
            }
            this.outParams = results;
            taskListener.onCancelTimeOutEvent(this);
            taskListener.onTaskFinish(this, results,delayTime);
        }
    }


    public void sendTaskWorkData(Object info) {
        if (taskListener == null) {
            return;
        }
        taskListener.onSendTaskWorkData(this, info);
    }


    public String getTaskName() {
        return this.getClass().getSimpleName();
    }


    /**
     * Lists are shown only by size and FDevice by its simpleString; for example, a three-element
     * input prints as "List size:3".
     */
    @Override
    public String toString() {
        String ip = null;
        if (inParams instanceof List) {
            ip = "List size:" + ((List) inParams).size();
        }else if (inParams instanceof FDevice){
            ip = ((FDevice) inParams).simpleString();
        }else if (inParams != null) {
            ip = inParams.toString();
        }else{
            ip = "null";
        }

        String op = null;
        if (outParams instanceof List) {
            op = "List size:" + ((List) outParams).size();
        }else if (outParams instanceof FDevice){
            op = ((FDevice) outParams).simpleString();
        } else if (outParams != null) {
            op = outParams.toString();
        }else{
            op = "null";
        }
        return "Task{" +
                "inParams=" + ip +
                ", outParams=" + op +
                ", name='" + getTaskName() + '\'' +
                '}';
    }

    public void release() {
        onRelease();
        taskListener = null;
    }

    public void onRelease() {
    }

    /**
     * 如果在这个时间内，没有任何回应，则终止这个任务，默认30秒
     */
    public long getTimeOut() {
        // 30 * 1000 = 30000 ms. Subclasses override this to change the time the listener waits
        // before its timeout fires.
        return 30 * 1000;
    }

    public interface TaskListener {

        void onPostTimeOutEvent(long time, Task task);

        void onCancelTimeOutEvent(Task task);

        void onSendTaskWorkData(Task task, Object info);

        void onTaskFinish(Task task, Object results,long delayTime);

        void onTaskAbort(Task task, ErrorEvent errorEvent);

        void onTaskError(Task task, ErrorEvent errorEvent);


    }

}
