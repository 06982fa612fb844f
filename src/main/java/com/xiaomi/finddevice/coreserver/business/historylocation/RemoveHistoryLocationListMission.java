/*
 * Deletes a device's online location history through the cloud API as a single-task mission. The
 * mission's first task is bound to the device passed in. That task builds a cloud client from the
 * current application's device credential manager, asks it to delete history for the device's fid
 * and user id, and then releases the client. Both next-task methods return null, so no task
 * follows the first one.
 */
package com.xiaomi.finddevice.coreserver.business.historylocation;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import app.proxy.Logger;

public class RemoveHistoryLocationListMission extends Mission {

    FDevice device;

    public RemoveHistoryLocationListMission(MissionStateListener missionStateListener, FDevice device) {
        super(missionStateListener);
        this.device = device;
    }

    @Override
    public Task createFirstTask() {
        return new RemoveHistoryLocationListMission.RemoveHistoryLocationTask(device);
    }

    @Override
    public Task getNextTask(Task lastFinishedTask, Object params) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastFinishedTask, ErrorEvent erroEvent) {
        return null;
    }

    public static class RemoveHistoryLocationTask extends Task {
        FDevice device;

        public RemoveHistoryLocationTask(FDevice device) {
            super(device);
            this.device = device;
        }

        @Override
        public void run(Object params) {
            CloudApi cloudApi = CloudApi.create(Application.getCurrent(),
                    DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));

            // Any failure of the delete is caught and logged, so run returns normally whether or
            // not the server call succeeded. The finally block releases the cloud client in both
            // cases.
            try {
                cloudApi.deleteOnlineHistoryLocation(device.getFid(), device.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn(e.getMessage());
            } finally {
                cloudApi.release();
            }
        }
    }

}
