/*
 * Takes one location fix and stores it, as a retryable persistent task that shares one single-task
 * controller across all instances. run builds a Locator through TrackManager, calls locate, and
 * hands the resulting records back to TrackManager with addRecords. Whatever happens (a null
 * locator, an interruption, a failed save, or a thrown exception), the finally block calls
 * scheduleNextLocate. The locate cycle therefore keeps going after every run.
 */
package com.xiaomi.finddevice.v2.track.task;

import android.content.Context;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.SecurityManager;
import com.xiaomi.finddevice.v2.track.LocationRecord;
import com.xiaomi.finddevice.v2.track.Locator;
import com.xiaomi.finddevice.v2.track.TrackManager;

import java.io.IOException;
import java.util.Arrays;

import miui.cloud.common.XLogger;

public class LocateTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {

    /**
     * Static, so every LocateTask built here is submitted under the same controller.
     */
    private static PersistentAppTaskManager.PersistentAppTaskController singleTaskController = PersistentAppTaskManager.buildSingleTaskController();

    public static PersistentAppTaskManager.PersistentAppTask build(long timeUntilWhen) {
        return PersistentAppTaskBuilder.build(timeUntilWhen, true, new LocateTask(), singleTaskController);
    }

    public static PersistentAppTaskManager.PersistentAppTask build() {
        // Delegates with -1L as timeUntilWhen, passed through unchanged to
        // PersistentAppTaskBuilder.
        return build(-1L);
    }

    @Override
    public void run(Context context)
            throws IOException, PersistentAppTaskBuilder.ProvisionInProcessException, SecurityManager.AccountException, MTService.MTServiceNotAvailableException, IRequestManager.RequestException, IRequestManager.OperationFailedException {
        TrackManager mgr = TrackManager.get(context);

        try {
            XLogger.log("@ Build locator. ");
            Locator locator = mgr.buildLocator(context.getApplicationContext());

            // A null locator from buildLocator ends the run quietly, with no exception for the
            // retry machinery; the finally block still reschedules.
            if (locator == null) {
                XLogger.log("session ends. ");
                return;
            }

            XLogger.log("@ Locate. ");
            LocationRecord[] records;

            try {
                records = locator.locate();
            } catch (InterruptedException e) {
                XLogger.loge("Interrupted", e);
                return;
            }

            XLogger.log("@ Save location records. ");
            XLogger.log(String.format("records: %s. ", Arrays.toString(records)));

            // A false result from addRecords is treated like a null locator: the session is over,
            // so the run stops without error.
            if (!mgr.addRecords(context, records)) {
                XLogger.log("session ends. ");
                return;
            }

            XLogger.log("@ Succeed. ");

        } finally {
            // This sits in finally so the next locate is scheduled on every exit path, including
            // early returns and exceptions propagating to the task framework.
            mgr.scheduleNextLocate();
        }
    }

}
