/*
 * Puts another device into lost mode and then polls its state. The first task sends a LOST command
 * carrying a contact phone, a message and a found-notification flag. Later tasks reload the
 * device's details until its lost-mode execution status is SUCCESS or the retry limit is reached.
 * Each fetched device is written to DeviceListBusiness as it arrives. The retry counter belongs to
 * the mission, so the limit applies to the whole run.
 */
package com.xiaomi.finddevice.coreserver.business.lost;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.device.LoadDeviceListMission;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LostModeExecutionStatus;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bluetooth.FindDeviceEnums;

import app.proxy.Logger;

public class SendLostCommandMission extends Mission {
    private final Context mContext;

    private final FDevice mDevice;

    private final String mPhone;

    private final String mMessage;

    private final boolean mNotify;

    /**
     * These values are sent under cloudsp_foundNotify, chosen by the notify flag.
     */
    private static final String FOUND_NOTIFY_ENABLE = "enable";
    private static final String FOUND_NOTIFY_DISABLE = "disable";

    private static final long DELAY_TIME_MILLS = 2000L;
    /**
     * Counts the retry loads scheduled so far; the first details load after the command is not
     * counted.
     */
    private int loadDetailsTaskCount = 0;
    /**
     * Retry limit: with 4, the details are loaded at most five times, one initial load plus four
     * delayed retries.
     */
    private final static int MAX_DEVICE_COUNT = 4;

    public SendLostCommandMission(MissionStateListener listener, Context context, FDevice device, String phone, String message, boolean notify) {
        super(listener);
        this.mContext = context;
        this.mDevice = device;
        this.mPhone = phone;
        this.mMessage = message;
        this.mNotify = notify;
    }

    @Override
    public Task createFirstTask() {
        return new SendLostInfoTask(null, mContext, mDevice, mPhone, mMessage, mNotify);
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent errorEvent) {
        return null;
    }

    @Override
    public Task getNextTask(Task task, Object outParams) {
        //发送锁屏后，获取设备详细信息，如果还没有lost，则继续尝试刷新设备信息
        //4次之内
        if (task instanceof SendLostInfoTask) {
            // Double-brace initialisation creates an anonymous ArrayList subclass holding only
            // mDevice.
            return new LoadDeviceListMission.LoadDeviceDetailsTask(new ArrayList<FDevice>() {{
                add(mDevice);
            }});
        } else if (task instanceof LoadDeviceListMission.LoadDeviceDetailsTask && outParams instanceof List) {
            Logger.warn("loadDetailsTaskCount size ---" + loadDetailsTaskCount);
            // An empty result list is treated as a null device, which then counts as not yet lost.
            FDevice device = ((List<FDevice>) outParams).isEmpty() ? null : ((List<FDevice>) outParams).get(0);
            DeviceListBusiness.getInstance().localUpdateDevice(device);
            if (device == null || device.getLostInfo() == null || device.getLostInfo().getExecutionInfo() == null || device.getLostInfo().getExecutionInfo().getStatusEnum() != LostModeExecutionStatus.SUCCESS) {
                // Trace: each result that is not SUCCESS, arriving while the count is 0 to 3,
                // raises the count and schedules another load. Once the count is 4, this branch is
                // skipped and null is returned.
                if (loadDetailsTaskCount < MAX_DEVICE_COUNT) {
                    loadDetailsTaskCount++;
                    Task loadDetailsTask = new LoadDeviceListMission.LoadDeviceDetailsTask(new ArrayList<FDevice>() {{
                        add(mDevice);
                    }});
                    // Retries carry a 2000 ms delayTime; the first load after the command sets
                    // none.
                    loadDetailsTask.delayTime = DELAY_TIME_MILLS;
                    return loadDetailsTask;
                }
            }
        }
        // Reached on SUCCESS, when retries are used up, on a non-List result and for any other
        // task.
        return null;
    }

    public static class SendLostInfoTask extends Task {
        private final Context appContext;
        private final FDevice device;
        private final String phone;
        private final String message;
        private final boolean notify;

        private final FindDeviceEnums.CommandType command;

        public SendLostInfoTask(Object inParams, Context context, FDevice device, String phone, String message, boolean notify) {
            super(inParams);
            this.appContext = context.getApplicationContext();
            this.device = device;
            this.command = FindDeviceEnums.CommandType.LOST;
            this.phone = phone;
            this.message = message;
            this.notify = notify;

        }

        @Override
        public void run(Object inParams) {
            FindDeviceStatusManagerInternal managerInternal = FindDeviceStatusManagerInternal.get(appContext);
            // The map holds the keys and values the command carries to the other device; HashMap
            // keeps a null phone or message as a null value.
            Map<String, String> extras = new HashMap<>();
            extras.put("cloudsp_lostContact", phone);
            extras.put("cloudsp_lostContent", message);
            extras.put("cloudsp_foundNotify", notify ? FOUND_NOTIFY_ENABLE : FOUND_NOTIFY_DISABLE);


            try {
                managerInternal.sendCommandToOtherDevice(appContext, device, command, extras);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            doFinish(null);
        }
    }

}
