/*
 * Reports the device's find-device status tag and battery percentage to the server through a
 * retrying task. doAll queues a new ReportDeviceStateSubTask on a named manager, using one
 * controller shared by all of them; each run reads the tag, reads the current battery broadcast
 * and calls report. Transport and service failures are rethrown to the task runner, while
 * request-preparation, response, credential and interrupt failures are only logged.
 */
package com.xiaomi.finddevice.v2.update;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class ReportDeviceStateTask {
    /**
     * Shared by every task that doAll creates.
     */
    private static final PersistentAppTaskManager.PersistentAppTaskController singleTaskController = PersistentAppTaskManager.buildSingleTaskController();

    public static void doAll() {
        PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("ReportDeviceStateTaskTaskManager");
        taskManager.addTask(PersistentAppTaskBuilder.build(true, new ReportDeviceStateSubTask(), singleTaskController));
    }

    private static class ReportDeviceStateSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {
        @Override
        public void run(Context context) throws IOException, PersistentAppTaskBuilder.ProvisionInProcessException,
                com.xiaomi.finddevice.v2.net.SecurityManager.AccountException, MTService.MTServiceNotAvailableException,
                IRequestManager.RequestException, IRequestManager.OperationFailedException {
            String tag = FindDeviceStatusManagerInternal.get(context).getStatusTag();
            // With a null receiver, registerReceiver returns the current sticky battery intent
            // without registering anything. It can be null, which leaves the level at 0.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = 0;
            if (batteryStatus != null) {
                int currentLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                if (scale != 0) {
                    // Percentage with integer truncation: level 45 of scale 50 gives 90, and 2 of
                    // 3 gives 66. A zero scale leaves 0 and avoids division by zero.
                    level = (currentLevel * 100) / scale;
                }
            }
            ServerProtocol serverProtocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
            try {
                serverProtocol.report(tag, level);
                XLogger.log("SUCCESS");
            } catch (InterruptedException e) {
                XLogger.loge(e);
            } catch (IRequestManager.BadResponseException e) {
                XLogger.loge(e);
            } catch (IRequestManager.RequestPrepareException e) {
                XLogger.loge(e);
            } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
                XLogger.loge(e);
            } catch (IRequestManager.OperationFailedException e) {
                XLogger.loge(e);
                throw e;
            } catch (IRequestManager.RequestException e) {
                XLogger.loge(e);
                throw e;
            } catch (IOException e) {
                XLogger.loge(e);
                throw e;
            } catch (MTService.MTServiceNotAvailableException e) {
                XLogger.loge(e);
                throw e;
            } finally {
                // Released after a success and after dropped or rethrown failures alike.
                serverProtocol.release();
            }
        }
    }
}
