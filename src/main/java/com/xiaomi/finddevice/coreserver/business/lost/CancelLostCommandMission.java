/*
 * Cancels lost mode on another device in two steps: the first task sends an UNLOCK command for the
 * given device through FindDeviceStatusManagerInternal. When that task finishes, the mission
 * follows with one LoadDeviceDetailsTask for the same device. After the details task, and on any
 * error, no further task is returned.
 */
package com.xiaomi.finddevice.coreserver.business.lost;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.LoadDeviceListMission;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import java.util.ArrayList;

import app.bluetooth.FindDeviceEnums;

import app.proxy.Logger;

public class CancelLostCommandMission extends Mission {

    private final Context mContext;

    private final FDevice mDevice;

    public CancelLostCommandMission(MissionStateListener listener, Context context, FDevice device) {
        super(listener);
        this.mContext = context;
        this.mDevice = device;
    }

    @Override
    public Task createFirstTask() {
        return new CancelLostCommandInfo(null, mContext, mDevice);
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent errorEvent) {
        return null;
    }

    @Override
    public Task getNextTask(Task task, Object outParams) {
        // Only the command task leads on, and the device is wrapped in a one-element list because
        // the details task takes a list of devices.
        if (task instanceof CancelLostCommandInfo) {
            ArrayList<FDevice> devices = new ArrayList<>();
            devices.add(mDevice);
            return new LoadDeviceListMission.LoadDeviceDetailsTask(devices);
        }
        return null;
    }

    public static class CancelLostCommandInfo extends Task {
        private final Context appContext;
        private final FDevice device;
        private final FindDeviceEnums.CommandType command;

        public CancelLostCommandInfo(Object inParams, Context context, FDevice device) {
            super(inParams);
            // The application context is kept so the task does not hold on to the caller's
            // context.
            this.appContext = context.getApplicationContext();
            this.device = device;
            this.command  = FindDeviceEnums.CommandType.UNLOCK;
        }

        @Override
        public void run(Object inParams) {
            FindDeviceStatusManagerInternal managerInternal = FindDeviceStatusManagerInternal.get(appContext);
            try {
                managerInternal.sendCommandToOtherDevice(appContext, device, command);
            } catch (Exception e) {
                Logger.warn("CancelLostCommandMission","run: " + e.getMessage());
                throw new RuntimeException(e);
            }
            doFinish(null);

        }
    }
}
