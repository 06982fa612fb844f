/*
 * Sends a wipe command to a remote device, then polls that device's details until its wipe
 * execution status reads SUCCESS or the retry budget runs out. The flow is EraseDataTask, then an
 * immediate LoadDeviceDetailsTask, then up to MAX_DEVICE_COUNT further detail loads, each carrying
 * DELAY_TIME_MILLS as its delayTime. loadDetailsTaskCount is the only state carried between steps,
 * and any error stops the mission at once.
 */
package com.xiaomi.finddevice.coreserver.business.wipe;

import android.content.Context;

import app.bluetooth.FindDeviceEnums;
import app.proxy.Logger;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.LoadDeviceListMission;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.WipeExecutionStatus;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EraseDataMission extends Mission {
    /**
     * Delay in milliseconds set on each retry details load, that is 2 seconds.
     */
    private static final long DELAY_TIME_MILLS = 2000L;
    /**
     * Caps the number of delayed retry detail loads issued after the first, immediate one.
     */
    private static final int MAX_DEVICE_COUNT = 3;
    private final Context mContext;
    private final FDevice mDevice;
    private final String mPhone;
    /**
     * Counts the delayed retries issued so far; it is never reset, so one mission instance issues
     * at most three of them.
     */
    private int loadDetailsTaskCount = 0;

    public EraseDataMission(MissionStateListener listener, Context context, FDevice device, String phone) {
        super(listener);
        mContext = context;
        mDevice = device;
        mPhone = phone;
    }

    @Override
    public Task createFirstTask() {
        return new EraseDataTask(null, mContext, mDevice, mPhone);
    }

    @Override
    public Task getNextTask(Task task, Object response) {
        if (task instanceof EraseDataTask) {
            // load updated device detail to update local device cache
            ArrayList<FDevice> devices = new ArrayList<>();
            devices.add(mDevice);
            Task loadDetailsTask = new LoadDeviceListMission.LoadDeviceDetailsTask(devices);
            return loadDetailsTask;
        } else if (task instanceof LoadDeviceListMission.LoadDeviceDetailsTask && response instanceof List) {
            Logger.log("loadDetailsTaskCount size ---" + loadDetailsTaskCount);
            // The response is cast to List<FDevice> unchecked, and only its first element is
            // examined.
            List<FDevice> devices = (List<FDevice>) response;
            FDevice fDevice;
            // 更新设备详情后再检查一下设备状态
            if (devices.isEmpty()) {
                fDevice = null;
            } else {
                fDevice = devices.get(0);
            }
            // When the first device reports SUCCESS, no task is built and the method falls through
            // to return null, ending the polling.
            if (fDevice != null && fDevice.getWipeInfo() != null
                    && fDevice.getWipeInfo().getExecutionInfo() != null
                    && fDevice.getWipeInfo().getExecutionInfo().getStatusEnum() == WipeExecutionStatus.SUCCESS) {

            } else if (loadDetailsTaskCount < MAX_DEVICE_COUNT) {
                // Trace: each response without SUCCESS raises the count 0→1, 1→2, 2→3; at 3 the
                // check fails and null is returned. That gives at most four detail loads: one
                // immediate and three with a 2000 ms delayTime.
                loadDetailsTaskCount++;
                ArrayList<FDevice> devices1 = new ArrayList<>();
                devices1.add(mDevice);
                Task task1 = new LoadDeviceListMission.LoadDeviceDetailsTask(devices1);
                task1.delayTime = DELAY_TIME_MILLS;
                return task1;
            }
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent error) {
        return null;
    }

    public static class EraseDataTask extends Task {
        private final Context appContext;
        private final FDevice device;
        private final FindDeviceEnums.CommandType command;
        private final String phone;

        public EraseDataTask(Object requestData, Context context, FDevice device, String phone) {
            super(requestData);
            appContext = context.getApplicationContext();
            this.device = device;
            command = FindDeviceEnums.CommandType.WIPE;
            this.phone = phone;
        }

        @Override
        public void run(Object causerCallback) {
            Map<String, String> stringStringHashMap = new HashMap<>();
            // The phone string travels under the "cloudsp_wipeContact" key in the command's extra
            // parameters; a null phone is stored as-is.
            stringStringHashMap.put("cloudsp_wipeContact", phone);

            FindDeviceStatusManagerInternal serverManager = FindDeviceStatusManagerInternal.get(appContext);
            try {
                serverManager.sendCriCmdToOtherDevice(appContext, device, command, stringStringHashMap);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            doFinish(null);
        }
    }
}
