/*
 * Sends a "device retrieved" notification when components waiting for reconnection
 * (onlineNotifyStatus 1) are seen again, either in a FindMyBroadcast or in an MMA state report.
 * Both entry points collect the matching component ids for one fid and pass them to
 * sendOnlineNotify. That method loads the cache entries, builds the message, shows the
 * notification, resets the entries to 0 in StateCache and calls openAccessoryFoundNotify(fid,
 * false). The entry points catch and log every exception, so a bad input never reaches the caller.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.protocol.ComponentIds;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;
import com.xiaomi.finddevice.protocol.MmaDeviceStateEntity;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;

import app.device.common.ForegroundNotifications;
import app.device.common.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import ble.broadcast.BaseComponent;

import app.devicestate.NearDeviceInfo;
import app.devicestate.StateCache;

import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceNameUtils;

import app.proxy.Logger;

public class CheckOnlineHelper {

    /**
     * Matches each component in the broadcast against StateCache under the broadcast's fid.
     */
    public static void checkBroadcast(FindMyBroadcast findMyBroadcast, List<BaseComponent> deviceList) {
        try {
            String fid = findMyBroadcast.getFid();
            List<String> componentIds = findOfflineComponentIds(fid, deviceList);
            if (!componentIds.isEmpty()) {
                sendOnlineNotify(fid, componentIds, "Broadcast");
            } else {
                Logger.info(fid + "off online notify");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("checkBroadcast " + e);
        }
    }

    /**
     * Returns early on an empty device list or an empty fid. Only devices with isMmaConnect set
     * count.
     */
    public static void checkMMA(MmaDeviceStateEntity entity) {
        try {
            String fid = entity.getFid();
            List<FcsnProvider.AccessoryInfo.DeviceDetail> devices = entity.getDevices();
            if (devices.isEmpty() || TextUtils.isEmpty(fid)) return;

            List<String> componentIds = new ArrayList<>();
            for (FcsnProvider.AccessoryInfo.DeviceDetail device : devices) {
                if (!device.isMmaConnect) continue;
                String componentId;
                // The string switch matches exactly. leftEarPhone maps to "1", rightEarphone to
                // "2" and case to "4".
                switch (device.type) {
                    case "leftEarPhone":
                        componentId = "1";
                        break;
                    case "rightEarphone":
                        componentId = "2";
                        break;
                    case "case":
                        componentId = "4";
                        break;
                    default:
                        // Here continue moves to the next device, so unknown types are ignored.
                        continue;
                }
                NearDeviceInfo info = StateCache.getInstance().getInfo(fid, componentId);
                // onlineNotifyStatus 1: waiting for the reconnect notification
                if (info != null && info.onlineNotifyStatus == 1) {
                    componentIds.add(componentId);
                }
            }
            if (!componentIds.isEmpty()) {
                sendOnlineNotify(fid, componentIds, "MMA");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("checkMMA " + e);
        }
    }

    /**
     * Keeps the ids of broadcast components whose cache entry exists with onlineNotifyStatus 1.
     * Components with an empty componentId are dropped first. A component repeated in the list is
     * added once per occurrence.
     */
    private static List<String> findOfflineComponentIds(String fid, List<BaseComponent> devices) {
        List<String> resultList = new ArrayList<>();
        StateCache cache = StateCache.getInstance();
        devices.stream()
                .filter(device -> !TextUtils.isEmpty(device.componentId))
                .forEach(device -> {
                    NearDeviceInfo info = cache.getInfo(fid, device.componentId);
                    if (info != null && info.onlineNotifyStatus == 1) {
                        resultList.add(device.componentId);
                    }
                });
        return resultList;
    }

    /**
     * Ids with no cache entry are dropped, so the result can be shorter than componentIds.
     */
    private static List<NearDeviceInfo> getDeviceInfos(String fid, List<String> componentIds) {
        StateCache cache = StateCache.getInstance();
        List<NearDeviceInfo> validInfos = new ArrayList<>();
        for (String componentId : componentIds) {
            NearDeviceInfo info = cache.getInfo(fid, componentId);
            if (info != null) {
                validInfos.add(info);
            }
        }
        return validInfos;
    }

    /**
     * Returns null when no entry was found, and sendOnlineNotify then stops without notifying or
     * changing state.
     */
    private static NotificationContent prepareNotificationContent(
            String fid,
            List<String> componentIds,
            List<NearDeviceInfo> validInfos) {
        if (validInfos == null || validInfos.isEmpty()) {
            return null;
        }

        //  本机名称
        String currentDeviceName = DeviceNameUtils.getDeviceNameByFid(DeviceFidManager.getFid(Application.getCurrent()), "0");

        String firstDeviceType = validInfos.get(0).deviceType;
        String totalID = ComponentIds.INSTANCE.getTotalComponentId(componentIds);
        String deviceName;

        String messageBody ;

        // The component-style title applies only to a single id whose first entry is
        // "mi_earphones". Otherwise the fid's main device name (id "0") is used. The check uses
        // the size of componentIds, not of validInfos.
        if (componentIds.size() == 1 && TextUtils.equals(firstDeviceType, "mi_earphones")) {
            deviceName = Application.getCurrent().getString(FindDeviceResources.StringRes.component_title,
                    DeviceNameUtils.getDeviceNameByFid(fid, "0"),
                    DeviceNameUtils.getDeviceNameByFid(fid, totalID));
        } else {
            deviceName = DeviceNameUtils.getDeviceNameByFid(fid, "0");
        }

        // Reports the most recent sighting. For example, updates at 100 and 250 give 250, which is
        // then formatted as month, day and time.
        long maxUpdateTime = validInfos.stream()
                .mapToLong(info -> info.lastUpdateTime)
                .max()
                .orElse(0L);

        messageBody = Application.getCurrent().getString(FindDeviceResources.StringRes.device_reconnected_message,
                deviceName,
                TimeUtils.formatMonthDayTime(maxUpdateTime),
                 currentDeviceName);

        return new NotificationContent(messageBody, totalID);
    }

    private static void sendNotification(String fid, List<String> componentIds, NotificationContent content) {
        // Shows the notification with the retrieve title, the prepared message and the combined
        // component id.
        ForegroundNotifications.showDeviceRetrieveNotification(
                Application.getCurrent(),
                Application.getCurrent().getString(FindDeviceResources.StringRes.device_retrieve_notify_title),
                content.content,
                fid,
                content.totalID);
    }

    /**
     * Returns early on an empty id list or when no cache entry exists. Only the entries actually
     * found are shown and reset.
     */
    public static void sendOnlineNotify(String fid, List<String> componentIds, String TAG) {
        if (componentIds.isEmpty()) return;
        Logger.info(TAG +": sendOnlineNotify " + fid + " componentIds:" + componentIds);

        List<NearDeviceInfo> validInfos = getDeviceInfos(fid, componentIds);
        NotificationContent content = prepareNotificationContent(fid, componentIds, validInfos);
        if (content == null) return;

        sendNotification(fid, componentIds, content);
        // Resetting to 0 comes after the notification. Both entry points select only status 1, so
        // later broadcasts or MMA reports for these components do not notify again.
        updateDevicesStatus(validInfos);

        LostNotifyBusiness.getInstance().openAccessoryFoundNotify(fid, false);
        Logger.info(TAG + ": sendOnlineNotify success");
    }

    /**
     * Writes each entry back through cacheInfo so the reset status is stored in StateCache.
     */
    private static void updateDevicesStatus(List<NearDeviceInfo> infos) {
        StateCache cache = StateCache.getInstance();
        for (NearDeviceInfo info : infos) {
            info.onlineNotifyStatus = 0;
            cache.cacheInfo(info);
        }
    }

    /**
     * Holds the message body and the combined component id that sendNotification passes on.
     */
    public static class NotificationContent {
        final String content;
        final String totalID;

        public NotificationContent(String content, String totalID) {
            this.content = content;
            this.totalID = totalID;
        }
    }
}
