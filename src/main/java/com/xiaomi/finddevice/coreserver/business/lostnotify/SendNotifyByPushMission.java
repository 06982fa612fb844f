/*
 * Turns a device-found or reconnect push into a foreground notification, with one task variant for
 * each kind of notice. Each variant takes the notice, collects its component ids, and checks in
 * StateCache whether any matching NearDeviceInfo has online notify on; if none does, it finishes
 * with no notification. Otherwise it builds a title from device names, formats a time, and fills a
 * message template, adding the address only for the online location update. Only the reconnect
 * variant writes back to the cache: it clears the online flag of each record it finds, so a second
 * reconnect push shows nothing until the switch is turned on again.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.db.Converters;
import com.xiaomi.finddevice.protocol.ComponentIds;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.FDeviceEntity;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.AddressUtil;
import app.device.common.ForegroundNotifications;
import app.device.common.TimeUtils;

import app.push.PushNotice;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.devicestate.StateCache;
import app.devicestate.NearDeviceInfo;

import app.bluetooth.DeviceNameUtils;

import app.proxy.Logger;

/**
 * Shows a notification for a device-found push. The notice's name picks a single task, and the mission
 * has no next task after it.
 */
public class SendNotifyByPushMission extends Mission {
    /**
     * Handles the offline location update: everything comes from the locally stored device, and
     * the message carries no address.
     */
    public class SendNotifyByPushOfflineUpdateTask extends Task {
        public SendNotifyByPushOfflineUpdateTask(PushNotice in) {
            super(in);
        }

        @Override
        public void run(Object inParams) {
            // The input must be the PushNotice this task was built with.
            PushNotice noticePush = (PushNotice) inParams;
            //查找数据
            FDevice device = DeviceListBusiness.getInstance().getDeviceByFidFromDB(noticePush.getFid());
            // If the device is not in the database, a RuntimeException ends the task;
            // getNextTaskOnError offers no fallback.
            if (device == null) {
                throw new RuntimeException("can't find device from db");
            }
            LocationInfo locationInfo = AddressUtil.getLatestLocationOfDevice(device);

            String fid = noticePush.getFid();
            // An empty list defaults to the full earbud list for earphones and to the main
            // component "0" for any other type.
            List<String> components = noticePush.getComponentIdList();
            if (components.isEmpty() && TextUtils.equals("mi_earphones", device.getDeviceType())) {
                components.addAll(ComponentIds.EAR_PHONE_ID_LIST);
            } else if (components.isEmpty()) {
                components.add("0");
            }
            //检查开关状态 current = device.onlineNotify and 对应附件onlineNotify
            AtomicBoolean current = new AtomicBoolean(false);
            // One component with a record and online notify on is enough; ids with no record are
            // skipped.
            components.forEach(id -> {
                NearDeviceInfo info = StateCache.getInstance().getInfo(fid, id);
                if (info != null && info.onlineNotifyStatus != 0) {
                    current.set(true);
                }
            });
            if (!current.get()) {
                Logger.warn("SendNotifyByPushOfflineUpdateTask device onlineNotify is off");
                doFinish(null);
                return;
            }
            // A single combined id for the whole list; it is passed with the notification.
            String componentId = ComponentIds.INSTANCE.getTotalComponentId(components);
            String title = "";
            // The combined title is used only for one component on an earphone device. One earbud
            // gives "main name + earbud name", while a tag with ["0"] gets just the main name.
            if (components.size() == 1 && TextUtils.equals(device.getDeviceType(), "mi_earphones")) {
                String mainDeviceName = DeviceNameUtils.getDeviceNameByFid(fid, "0");
                String deviceName = DeviceNameUtils.getDeviceNameByFid(fid, componentId);
                title = Application.getCurrent().getString(FindDeviceResources.StringRes.component_title, mainDeviceName, deviceName);
            } else {
                title = DeviceNameUtils.getDeviceNameByFid(fid, "0");
            }
            // The time shown is when the stored location was last updated on the client, not when
            // the push arrived.
            String timeText = TimeUtils.formatMonthDayTime(locationInfo.getClientUpdateTime());
            String text = Application.getCurrent().getString(FindDeviceResources.StringRes.device_found_nearby_message_without_address, title, timeText);
            Logger.info("content " + text);
            ForegroundNotifications.showDeviceRetrieveNotification(Application.getCurrent(),
                    Application.getCurrent().getString(FindDeviceResources.StringRes.device_location_update),
                    text,
                    fid, componentId);
            doFinish(null);
        }
    }

    /**
     * Handles the online location update: it first fetches fresh detail for component "0" and then
     * works from that result instead of the stored record.
     */
    public class SendNotifyByPushOnlineUpdateTask extends Task {
        public SendNotifyByPushOnlineUpdateTask(PushNotice in) {
            super(in);
        }

        @Override
        public void run(Object inParams) {
            PushNotice noticePush = (PushNotice) inParams;
            //查找数据
            FDevice device = DeviceListBusiness.getInstance().getDeviceByFidFromDB(noticePush.getFid());
            if (device == null) {
                throw new RuntimeException("can't find device from db");
            }
            List<FDeviceEntity> deviceEntities;
            try {
                // Any failure of the detail fetch is wrapped in RuntimeException and ends the
                // task.
                deviceEntities = FindDeviceStatusManagerInternal.get(Application.getCurrent()).getDeviceDetailInfo(Application.getCurrent(), device, "0");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Only the first entity is used; an empty result throws IndexOutOfBoundsException
            // here.
            FDevice fDevice = Converters.INSTANCE.entityToFDevice(deviceEntities.get(0));
            String location = AddressUtil.getDeviceAddress(fDevice);
            LocationInfo locationInfo = AddressUtil.getLatestLocationOfDevice(fDevice);
            String fid = noticePush.getFid();
            List<String> components = noticePush.getComponentIdList();
            // The earphone default depends on the type of the fetched device, not the stored one.
            if (components.isEmpty() && TextUtils.equals("mi_earphones", fDevice.getDeviceType())) {
                components.addAll(ComponentIds.EAR_PHONE_ID_LIST);
            } else if (components.isEmpty()) {
                components.add("0");
            }
            //检查开关状态 current = device.onlineNotify and 对应附件onlineNotify
            AtomicBoolean current = new AtomicBoolean(false);
            components.forEach(id -> {
                NearDeviceInfo info = StateCache.getInstance().getInfo(fid, id);
                if (info != null && info.onlineNotifyStatus != 0) {
                    current.set(true);
                }
            });
            if (!current.get()) {
                Logger.warn("SendNotifyByPushOnlineUpdateTask device onlineNotify is off");
                doFinish(null);
                return;
            }
            String componentId = ComponentIds.INSTANCE.getTotalComponentId(components);
            String title = "";
            // Unlike the offline task, any single component other than the main one gets the
            // combined title here, whatever the device type.
            if (components.size() == 1 && !TextUtils.equals(components.get(0), "0")) {
                String mainDeviceName = DeviceNameUtils.getDeviceNameByFid(fid, "0");
                String deviceName = DeviceNameUtils.getDeviceNameByFid(fid, componentId);
                title = Application.getCurrent().getString(FindDeviceResources.StringRes.component_title, mainDeviceName, deviceName);
            } else {
                title = DeviceNameUtils.getDeviceNameByFid(fid, "0");
            }
            String timeText = TimeUtils.formatMonthDayTime(locationInfo.getClientUpdateTime());
            // Unlike the offline variant, this message includes the address taken from the fetched
            // device.
            String text = Application.getCurrent().getString(FindDeviceResources.StringRes.device_found_nearby_message, title, timeText, location);
            Logger.info("content " + text);
            ForegroundNotifications.showDeviceRetrieveNotification(Application.getCurrent(),
                    Application.getCurrent().getString(FindDeviceResources.StringRes.device_location_update),
                    text,
                    fid, componentId);
            doFinish(null);
        }
    }

    /**
     * Handles a reconnect: another device found this one, and that finder's main name goes into
     * the message.
     */
    public class SendNotifyByPushOnlineTask extends Task {
        public SendNotifyByPushOnlineTask(PushNotice in) {
            super(in);
        }

        @Override
        public void run(Object inParams) {
            PushNotice noticePush = (PushNotice) inParams;
            Logger.info("SendNotifyByPushMissionOnlineTask " + noticePush);
            String address = noticePush.getTargetFid();
            String fid = noticePush.getFid();
            long onlineTime = noticePush.getFoundedTimestamp();
            // No default is applied here, so an empty list leaves the flag false and the task ends
            // without a notification.
            List<String> components = noticePush.getComponentIdList();
            //检查开关状态 current = device.onlineNotify and 对应附件onlineNotify
            AtomicBoolean current = new AtomicBoolean(false);
            // Every existing record is switched off and cached, whether or not it was on. This
            // makes the reconnect notice one-shot for each time the switch is turned on.
            components.forEach(id -> {
                NearDeviceInfo info = StateCache.getInstance().getInfo(fid, id);
                if (info == null) {
                    Logger.warn("nearDeviceInfo is null " + id);
                    // The return only skips this id; the other ids are still processed.
                    return;
                }
                if (info.onlineNotifyStatus != 0) {
                    current.set(true);
                }
                info.onlineNotifyStatus = 0;
                Logger.info("nearDeviceInfo onlineNotifyStatus -> ONLINE_STATE_OFF_NOTIFY");
                StateCache.getInstance().cacheInfo(info);
            });
            if (!current.get()) {
                Logger.warn("device onlineNotify is off");
                doFinish(null);
                return;
            }
            String componentId = ComponentIds.INSTANCE.getTotalComponentId(components);
            String title = "";
            // Any single component gets the combined title here, including the main component "0".
            if (components.size() == 1)  {
                String mainDeviceName = DeviceNameUtils.getDeviceNameByFid(fid, "0");
                String deviceName = DeviceNameUtils.getDeviceNameByFid(fid, componentId);
                title = Application.getCurrent().getString(FindDeviceResources.StringRes.component_title, mainDeviceName, deviceName);
            } else {
                title = DeviceNameUtils.getDeviceNameByFid(fid, "0");
            }


            // The notice's target fid names the finding device, so this is the finder's
            // main-component name.
            String main = DeviceNameUtils.getDeviceNameByFid(address, "0");
            // The time comes from the found timestamp in the notice.
            String timeText = TimeUtils.formatMonthDayTime(onlineTime);
            String text = Application.getCurrent().getString(FindDeviceResources.StringRes.device_reconnected_message, title, timeText, main);
            Logger.info("content " + text);
            ForegroundNotifications.showDeviceRetrieveNotification(Application.getCurrent(),
                    Application.getCurrent().getString(FindDeviceResources.StringRes.device_retrieve_notify_title),
                    text,
                    fid, componentId);
            doFinish(null);
        }
    }

    @Override
    public Task createFirstTask() {
        // Any notice other than the two location-update ones is treated as a reconnect notice.
        String type = noticePush.getName();
        // A null name would make the string switch throw NullPointerException.
        Task task;
        switch (type) {
            case "foundLocateOnlineNotify":
                task = new SendNotifyByPushOnlineUpdateTask(noticePush);
                break;
            case "foundLocateOfflineNotify":
                task = new SendNotifyByPushOfflineUpdateTask(noticePush);
                break;
            default:
                task = new SendNotifyByPushOnlineTask(noticePush);
                break;
        }
        return task;
    }

    @Override
    public Task getNextTask(Task currentTask, Object preTaskResult) {
        return null;
    }

    /**
     * A failed task also ends the mission, with no retry or recovery task.
     */
    @Override
    public Task getNextTaskOnError(Task currentTask, ErrorEvent error) {
        return null;
    }

    /**
     * Set once by the constructor and read by createFirstTask, which passes it to the chosen
     * task's constructor.
     */
    PushNotice noticePush;

    public SendNotifyByPushMission(PushNotice noticePush) {
        super(null);
        this.noticePush = noticePush;
    }
}
