/*
 * Sends a cancel-wipe command for one device and then refreshes that device's details. The first
 * task is a CancelEraseCommandTask; when it finishes, getNextTask returns one
 * LoadDeviceDetailsTask for the same FDevice. Any other finished task, and any error, yields null,
 * so no further task is built and nothing is retried.
 */
package com.xiaomi.finddevice.coreserver.business.wipe;

import android.content.Context;

import app.bluetooth.FindDeviceEnums;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.LoadDeviceListMission;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import java.util.ArrayList;

public class CancelEraseMission extends Mission {
    private final Context mContext;
    private final FDevice mDevice;

    public CancelEraseMission(MissionStateListener listener, Context context, FDevice device) {
        super(listener);
        mContext = context;
        mDevice = device;
    }

    @Override
    public Task createFirstTask() {
        // Request data is null because the command task takes everything it needs from the context
        // and device passed here.
        return new CancelEraseCommandTask(null, mContext, mDevice);
    }

    @Override
    public Task getNextTask(Task task, Object response) {
        if (task instanceof CancelEraseCommandTask) {
            // load updated device detail to update local device cache
            ArrayList<FDevice> devices = new ArrayList<>();
            devices.add(mDevice);
            Task loadDetailsTask = new LoadDeviceListMission.LoadDeviceDetailsTask(devices);
            return loadDetailsTask;
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent error) {
        return null;
    }

    public static class CancelEraseCommandTask extends Task {
        private final Context appContext;
        private final FDevice device;
        private final FindDeviceEnums.CommandType command;

        public CancelEraseCommandTask(Object requestData, Context context, FDevice device) {
            super(requestData);
            // Only the application context is kept, so the task does not hold on to a short-lived
            // caller context.
            appContext = context.getApplicationContext();
            this.device = device;
            command = FindDeviceEnums.CommandType.CANCEL_WIPE;
        }

        @Override
        public void run(Object causerCallback) {
            FindDeviceStatusManagerInternal serverManager = FindDeviceStatusManagerInternal.get(appContext);
            try {
                serverManager.sendCommandToOtherDevice(appContext, device, command);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            doFinish(null);
        }
    }
}
