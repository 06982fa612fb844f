/*
 * Refreshes one device's details from the find-device service, polling until the device's latest
 * location has a client update time newer than the one known when the mission was built. The
 * constructor records that baseline. Each RefreshLoadDeviceDetailsTask fetches details, hands the
 * first device to the device list's location handling, and finishes at once if the location is
 * newer or after a 2500 delay if not. getNextTask counts finished tasks and then requests again,
 * stops, or stores the newer device locally.
 */
package com.xiaomi.finddevice.coreserver.business.refresh;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.db.Converters;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.FDeviceEntity;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.AddressUtil;

import app.proxy.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailRefreshMission extends Mission {

    /**
     * Passed unchanged as the scene argument of every detail request this mission makes.
     */
    public final String FORCE_UPDATE = "3";

    /**
     * Holds only the constructor's device, and every task gets this same list as its input.
     */
    ArrayList<FDevice> devices = new ArrayList<>();
    FDevice device;

    /**
     * Client update time of the device's latest location at construction, or 0 when it has none; a
     * result counts as fresh only when strictly greater.
     */
    long updateTime = 0;

    public DeviceDetailRefreshMission(FDevice device, MissionStateListener listener) {
        super(listener);
        this.device = device;
        LocationInfo locationInfo = AddressUtil.getLatestLocationOfDevice(device);
        if (locationInfo == null) {
            updateTime = 0;
        } else {
            updateTime = locationInfo.getClientUpdateTime();
        }
        devices.add(device);
    }

    @Override
    public Task createFirstTask() {
        return new RefreshLoadDeviceDetailsTask(devices, FORCE_UPDATE, updateTime);
    }

    /**
     * Counts finished tasks; once it reaches 5 no new task is created, so at most five requests
     * run.
     */
    int requestNum = 0;

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        // The count is raised before the checks, so the first result sees 1. An empty or stale
        // result at counts 1 to 4 leads to another request, and the fifth ends the mission.
        requestNum++;
        List<FDevice> loadedDevices = (List<FDevice>) outParams;
        if (loadedDevices.isEmpty() && requestNum < 5) {
            return new RefreshLoadDeviceDetailsTask(devices, FORCE_UPDATE, updateTime);
        }
        // Reached only when the fifth result is also empty.
        if (loadedDevices.isEmpty()) {
            return null;
        }
        FDevice currentDevice = loadedDevices.get(0);

        long resultUpdateTime = 0;
        LocationInfo locationInfo = AddressUtil.getLatestLocationOfDevice(currentDevice);
        if (locationInfo != null) {
            resultUpdateTime = locationInfo.getClientUpdateTime();
        }

        // Example: with baseline 1000, a result of 1200 stops and saves at any count; a result of
        // 1000 at count 3 requests again, and at count 5 it stops without saving.
        if ((resultUpdateTime > updateTime) || requestNum >= 5) {
            Logger.debug("updateTime:" + updateTime + ", resultUpdateTime " + resultUpdateTime + requestNum);

            if (resultUpdateTime > updateTime) {
                // The device is stored only for a strictly newer location, so a run that stops at
                // the cap leaves local data as it was.
                DeviceListBusiness.getInstance().localUpdateDevice(currentDevice);
            }
            return null;
        }
        return new RefreshLoadDeviceDetailsTask(devices, FORCE_UPDATE, updateTime);
    }

    /**
     * Any task error ends the refresh without a retry.
     */
    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }

    /**
     * Makes one detail request for the first device of its input list and finishes with the
     * converted results. When nothing newer arrived, it delays the finish, which spaces out the
     * mission's retries.
     */
    public static class RefreshLoadDeviceDetailsTask extends Task {

        String scene;
        /**
         * The mission's baseline, used here only to choose between an immediate and a delayed
         * finish.
         */
        long updateTime;

        public RefreshLoadDeviceDetailsTask(List<FDevice> deviceList, String scene, long updateTime) {
            super(deviceList);
            this.scene = scene;
            this.updateTime = updateTime;
        }

        @Override
        public void run(Object inData) {
            try {
                List<FDevice> deviceList = (List<FDevice>) inData;

                List<FDevice> result = new ArrayList<>();
                FindDeviceStatusManagerInternal.get(Application.getCurrent()).getDeviceDetailInfo(Application.getCurrent(), deviceList.get(0), scene).forEach(s -> {
                    result.add(Converters.INSTANCE.entityToFDevice(s));
                });

                StringBuilder builder = new StringBuilder();
                result.forEach(device -> {
                    builder.append(device.getFid())
                            .append(": status:")
                            .append(device.getStatus())
                            .append(",getFcsnStatus:")
                            .append(device.getFcsnStatus())
                            .append(",getWipeInfo:")
                            .append(device.getWipeInfo())
                            .append(":getLostInfo")
                            .append(device.getLostInfo());
                });
                Logger.debug("RefreshLoadDeviceDetailsTask load device success:" + builder);
                // An empty result finishes at once with the empty list, and the mission then
                // decides whether to retry.
                if (result.isEmpty()) {
                    doFinish(result);
                    return;
                }

                FDevice currentDevice = result.get(0);

                // Every non-empty result goes through location handling before the freshness
                // check, so stale responses are processed too.
                DeviceListBusiness.getInstance().handleDeviceLocation(currentDevice);

                long resultUpdateTime = 0;
                LocationInfo locationInfo = AddressUtil.getLatestLocationOfDevice(currentDevice);
                if (locationInfo != null) {
                    resultUpdateTime = locationInfo.getClientUpdateTime();
                }

                // A stale or equal time finishes after a 2500 delay instead, which paces the next
                // request.
                if (!(resultUpdateTime > updateTime)) {
                    doFinishDelay(result, 2500);
                } else {
                    doFinish(result);
                }

            } catch (Exception e) {
                // Any failure, including a bad cast or an empty input list, is reported through
                // doAbort with code -2 and the exception's message.
                ErrorEvent errorEvent = new ErrorEvent();
                errorEvent.code = -2;
                errorEvent.msg = e.getMessage();
                errorEvent.exception = e;
                doAbort(errorEvent);
            }
        }
    }

}
