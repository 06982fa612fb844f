/*
 * Queues lock, track and verify checks as persistent tasks on one shared task manager, and each
 * task runs the matching check of FindDeviceStatusManagerInternal with the application context.
 * Telephony service state changes also lead to a lock check, but at most once an hour, timed with
 * the elapsed-realtime clock, which keeps counting through sleep.
 */
package com.xiaomi.finddevice.v2.check;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import miui.cloud.common.XLogger;

public class CheckTask {
    /**
     * Elapsed-realtime of the last handled service state change; -1 means none has been handled
     * yet in this process, so the first call always goes through.
     */
    private static long sLastHandleTelephonyServiceStateChangeTime = -1;

    public static void doCheckLock() {
        PersistentAppTaskManager.get("CheckTaskTaskManager")
                .addTask(PersistentAppTaskBuilder.build(false,
                        new CheckLockSubTask()));
    }

    public static void doCheckTrack() {
        // Unlike the lock and verify checks, the track check is built with true as the first
        // builder argument.
        PersistentAppTaskManager.get("CheckTaskTaskManager")
                .addTask(PersistentAppTaskBuilder.build(true,
                        new CheckTrackSubTask()));
    }

    public static void doCheckVerify() {
        PersistentAppTaskManager.get("CheckTaskTaskManager")
                .addTask(PersistentAppTaskBuilder.build(false,
                        new CheckVerifySubTask()));
    }

    public static void onTelephonyServiceStateChange() {
        final long cur = SystemClock.elapsedRealtime();
        final long last = sLastHandleTelephonyServiceStateChangeTime;
        // Handle at most once per hour.
        if (last != -1 && cur - last < 1000 * 60 * 60) {
            return;
        }
        sLastHandleTelephonyServiceStateChangeTime = cur;
        XLogger.log("handle. ");
        doCheckLock();
    }

    private static class CheckLockSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableNoRetry {
        @Override
        public void run(Context appContext) {
            FindDeviceStatusManagerInternal.get(appContext).checkLock(appContext);
        }
    }

    private static class CheckTrackSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableNoRetry {
        @Override
        public void run(Context appContext) {
            FindDeviceStatusManagerInternal.get(appContext).checkTrack(appContext);
        }
    }

    private static class CheckVerifySubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableNoRetry {
        @Override
        public void run(Context appContext) {
            FindDeviceStatusManagerInternal.get(appContext).checkVerify(appContext);
        }
    }
}
