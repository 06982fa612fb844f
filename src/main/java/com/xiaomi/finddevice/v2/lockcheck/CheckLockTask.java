/*
 * Enqueues a task on a named TaskQueue that asks FindDeviceStatusManagerInternal to check the lock
 * state, using the context that the queue passes to run.
 */
package com.xiaomi.finddevice.v2.lockcheck;

import android.content.Context;

import com.xiaomi.finddevice.common.task.TaskQueue;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

public class CheckLockTask {
    private static final String QUEUE_NAME = "CheckLockTaskQueue";

    public static void doAll() {
        TaskQueue queue = TaskQueue.get(QUEUE_NAME);
        TaskQueue.Task t = new CheckLockSubTask();
        // Each doAll call enqueues a new sub-task instead of reusing an earlier one.
        queue.runNewTask(t, false);
    }

    private static class CheckLockSubTask implements TaskQueue.Task {
        private CheckLockSubTask() {
        }

        @Override
        public void run(Context context) {
            FindDeviceStatusManagerInternal fdManager = FindDeviceStatusManagerInternal.get(context);
            fdManager.checkLock(context);
        }
    }
}
