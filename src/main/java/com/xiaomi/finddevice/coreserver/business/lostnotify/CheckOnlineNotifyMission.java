/*
 * Periodically scans stored devices for components that were lost and are now back, notifies the
 * user once per device, and decides whether to keep checking. CheckOnlineStateTask moves near
 * components from state 1 to state 2. SendOnlineNotifyTask groups state-2 components by deviceId,
 * shows one notification per device, and saves each of them with state 0.
 * ClearOnlineCheckLooperTask then either cancels this timer mission or queues the delayed
 * follow-up missions. The tasks pass nothing to each other; they share state only through the
 * state field of the DeviceInfo entries in DeviceStorage, and CheckOnlineStateTask must run before
 * SendOnlineNotifyTask for anything to be sent.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysTimerMission;
import com.xiaomi.finddevice.protocol.ComponentIds;

import de.NotificationHelper;
import de.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.DeviceInfo;
import me.DeviceStorage;

import pg.AccountUtil;
import pg.IdUtil;

import app.proxy.Logger;

public class CheckOnlineNotifyMission extends AlwaysTimerMission {
    static final String MISSION_NAME = "CheckOnlineNotifyMission";

    public CheckOnlineNotifyMission() {
        // The timer period is the product of the two LostNotifyBusiness constants.
        super(LostNotifyBusiness.CHECK_TIME * LostNotifyBusiness.CHECK_COUNT);
    }

    @Override
    public Task createFirstTimerTask() {
        return new CheckOnlineStateTask();
    }

    @Override
    public String getMissionName() {
        return MISSION_NAME;
    }

    @Override
    public Task getNextTask(Task currentTask, Object result) {
        if (currentTask instanceof CheckOnlineStateTask) {
            return new SendOnlineNotifyTask();
        } else if (currentTask instanceof SendOnlineNotifyTask) {
            return new ClearOnlineCheckLooperTask();
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task taskWithError, ErrorEvent error) {
        return null;
    }


    public static class CheckOnlineStateTask extends Task {

        public CheckOnlineStateTask() {
            super(null);
        }

        @Override
        public void run(Object lastTaskResult) {
            Iterable<DeviceInfo> iterable = DeviceStorage.getInstance().getDevices();
            iterable.forEach(deviceInfo -> {
                // state 1: lost, waiting to come back; state 2: back online
                if (deviceInfo.state == 1) {
                    if (LostNotifyBusiness.deviceInfoIsNear(deviceInfo)) {
                        Logger.log("device is near");
                        // Only this in-memory change marks the component; SendOnlineNotifyTask
                        // selects components by state 2.
                        deviceInfo.state = 2;
                    } else {
                        // The logged value is the time elapsed since the component's last update,
                        // not a timestamp.
                        Logger.log("device is not near,last update on " + (TimeUtil.now() - deviceInfo.lastUpdateTime));
                    }
                }
            });
            doFinish(null);
        }
    }

    public static class SendOnlineNotifyTask extends Task {
        private DeviceListBusiness.DeviceListUpdateListener deviceListUpdateListener;

        public SendOnlineNotifyTask() {
            super(null);
        }

        /**
         * Unregisters the update listener from DeviceListBusiness on release, but only if one was
         * set.
         */
        @Override
        public void onRelease() {
            super.onRelease();
            if (deviceListUpdateListener != null) {
                DeviceListBusiness.getInstance().removeDeviceListUpdateListener(deviceListUpdateListener);
            }
        }

        @Override
        public void run(Object lastTaskResult) {
            Iterable<DeviceInfo> iterable = DeviceStorage.getInstance().getDevices();
            // Groups state-2 components by device, e.g. device A with c1 and c2 back and device B
            // with c3 gives {A: [c1, c2], B: [c3]}, which yields two notifications.
            HashMap<String, List<String>> idMap = new HashMap<>();
            iterable.forEach((deviceInfo) -> {
                if (deviceInfo.state == 2) {
                    Logger.log("device is online，send Notification:" + deviceInfo);
                    List<String> listNeedGetAddress = idMap.get(deviceInfo.deviceId);
                    if (listNeedGetAddress == null) {
                        listNeedGetAddress = new ArrayList<>();
                    }
                    listNeedGetAddress.add(deviceInfo.componentId);
                    idMap.put(deviceInfo.deviceId, listNeedGetAddress);
                }
            });
            // Nothing is back online, so the task finishes without reading the account or touching
            // any stored entry.
            if (idMap.isEmpty()) {
                Logger.log("SendOnlineNotifyTask end : idMap or needGetAddress is empty");
                doFinish(null);
                return;
            }
            String cloudId = AccountUtil.getCloudId(Application.getContext());
            cloudId = IdUtil.getDisplayName(cloudId, "0");
            String finalCloudId = cloudId;
            idMap.forEach((deviceId, needGetAddress) -> {
                String componentId = ComponentIds.INSTANCE.getTotalComponentId(needGetAddress);
                String messageTitle;
                // A single component gets a title naming both the device and that component;
                // several components share a title naming only the device.
                if (needGetAddress.size() == 1) {
                    messageTitle = Application.getContext().getString(R.string.component_title, IdUtil.getDisplayName(deviceId, "0"), IdUtil.getDisplayName(deviceId, componentId));
                } else {
                    messageTitle = IdUtil.getDisplayName(deviceId, "0");
                }
                // Uses the newest update time among the grouped components; it stays 0 if none of
                // them is found in storage.
                long lastUpdateTime = 0;
                for (String componentId1 : needGetAddress) {
                    DeviceInfo deviceInfo = DeviceStorage.getInstance().getDevice(deviceId, componentId1);
                    if (deviceInfo != null) {
                        lastUpdateTime = Math.max(deviceInfo.lastUpdateTime, lastUpdateTime);
                    }
                }
                String message = Application.getContext().getString(R.string.device_reconnected_message,
                        messageTitle,
                        TimeUtil.format(lastUpdateTime),
                        finalCloudId);
                NotificationHelper.show(Application.getContext(),
                        Application.getContext().getString(R.string.device_retrieve_notify_title),
                        message,
                        deviceId,
                        componentId);
                // Resets and saves each notified component as state 0, so the next scan neither
                // notifies it again nor counts it as pending.
                needGetAddress.forEach(componentId1 -> {
                    DeviceInfo deviceInfo = DeviceStorage.getInstance().getDevice(deviceId, componentId1);
                    deviceInfo.state = 0;
                    DeviceStorage.getInstance().saveDevice(deviceInfo);
                });
                LostNotifyBusiness.getInstance().openAccessoryFoundNotify(deviceId, false);
            });
            doFinish(null);
        }
    }

    public static class ClearOnlineCheckLooperTask extends Task {

        public ClearOnlineCheckLooperTask() {
            super(null);
        }

        @Override
        public void run(Object lastTaskResult) {
            Iterable<DeviceInfo> iterable = DeviceStorage.getInstance().getDevices();
            // An AtomicBoolean is used because the lambda cannot assign a captured local variable.
            AtomicBoolean needLooper = new AtomicBoolean(false);
            iterable.forEach(data -> {
                // Any component still in state 1 or 2 means checking must go on.
                if (data.state != 0) {
                    needLooper.set(true);
                }
            });
            if (!needLooper.get()) {
                // With every component at state 0, this timer mission is cancelled by its name.
                CoreServer.getInstance().cancelNotNowMission(MISSION_NAME, true);
            } else {
                Logger.log("ClearOnlineCheckLooperTask: execute delayMission");
                // Otherwise the timer mission keeps running, and a five-minute delayed check is
                // also queued, which itself queues a second one.
                CoreServer.getInstance().executeNotNowMission(new CheckOnlineNotifyDelay1Mission());
            }
            doFinish(null);
        }
    }
}
