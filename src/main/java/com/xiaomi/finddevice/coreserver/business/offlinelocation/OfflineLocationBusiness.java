/*
 * Schedules offline-location lookups for the user's other devices and reports each lookup's
 * outcome as a statistics event. updateDeviceOfflineLocation re-arms itself on a main-looper
 * handler every ten minutes, walks the device list, and hands CoreServer one mission per eligible
 * offline device, with this object as the mission listener. Results come back through
 * onMissionFinish or onMissionError, which notify registered listeners on success and emit
 * "seeker_offline_location" events. Per-fid start times are recorded when a lookup is requested
 * and, with any saved success and fail messages, read back when the outcome is tracked.
 */
package com.xiaomi.finddevice.coreserver.business.offlinelocation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.ComponentIds;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;

import app.device.common.DigestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.stat.StatTracker;

import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

public class OfflineLocationBusiness implements Mission.MissionStateListener {

    private OfflineLocationBusiness() {
    }

    /**
     * Lazy holder: INSTANCE is built the first time Holder is loaded, which happens on the first
     * getInstance call.
     */
    public static class Holder {
        private static final OfflineLocationBusiness INSTANCE = new OfflineLocationBusiness();

        private Holder() {
        }

        public static OfflineLocationBusiness getInstance() {
            return INSTANCE;
        }
    }

    public static OfflineLocationBusiness getInstance() {
        return Holder.getInstance();
    }

    /**
     * Keyed by fid; startTimeMap holds the epoch milliseconds of the latest request for that
     * device and is overwritten on each request.
     */
    Map<String, Long> startTimeMap = new HashMap<>();
    Map<String, String> successMessageMap = new HashMap<>();
    Map<String, String> failMessageMap = new HashMap<>();

    public interface OfflineLocationUpdateListener {
        void onOfflineLocationUpdate(List<OfflineLocationInfo> offlineLocationInfoList);
    }

    /**
     * Called in onMissionFinish only, with the mission's whole result list.
     */
    List<OfflineLocationUpdateListener> listeners = new ArrayList<>();

    public void addOfflineLocationUpdateListener(OfflineLocationUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeOfflineLocationUpdateListener(OfflineLocationUpdateListener listener) {
        listeners.remove(listener);
    }

    final int WHAT_UPDATE_OFFLINE_LOCATION = 1;

    /**
     * 1000 * 60 * 10 = 600,000 ms, the ten-minute refresh period.
     */
    final int DELAY_TIME = 1000 * 60 * 10;

    /**
     * Returning false means the Handler's own handleMessage also runs after this callback.
     */
    Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == WHAT_UPDATE_OFFLINE_LOCATION) {
            updateDeviceOfflineLocation();
        }
        return false;
    });

    /**
     * Removing the pending message ends the periodic loop, because only that message calls
     * updateDeviceOfflineLocation again.
     */
    public void cancelUpdateDeviceOfflineLocation() {
        handler.removeMessages(WHAT_UPDATE_OFFLINE_LOCATION);
    }

    public void updateDeviceOfflineLocation() {
        // Clearing before posting keeps at most one pending refresh, so an early manual call
        // restarts the ten-minute timer; the timer is re-armed even when the device list is empty.
        handler.removeMessages(WHAT_UPDATE_OFFLINE_LOCATION);
        handler.sendEmptyMessageDelayed(WHAT_UPDATE_OFFLINE_LOCATION, DELAY_TIME);
        List<FDevice> deviceList = DeviceListBusiness.getInstance().getDeviceList();
        if (deviceList != null && !deviceList.isEmpty()) {
            deviceList.forEach(device -> {
                // Eligible devices have fcsn status "enable" and a fid different from this phone's
                // own fid.
                if ("enable".equals(device.getFcsnStatus()) && !device.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()))) {
                    ComponentInfo componentInfo = DeviceExtensionsKt.getCurrentComponentInfo(device);
                    XLog.d("updateDeviceOfflineLocation", "componentInfo: " + componentInfo);
                    // A mission is queued only for an offline component, yet the start time below
                    // is saved for every eligible device, online ones included.
                    if (componentInfo != null && !componentInfo.getOnline()) {
                        CoreServer.getInstance().executeMission(new UpdateOfflineLocationMission(device, this, 0));
                    }
                    saveStartTime(device);
                }
            });
        }
    }

    /**
     * Unlike the periodic pass, the start time is saved before any mission is queued. One mission
     * for the whole device is queued per offline component id, so two offline components give two
     * missions.
     */
    public void updateSingleDeviceOfflineLocation(FDevice device, String cid) {
        if ("enable".equals(device.getFcsnStatus()) && !device.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()))) {
            saveStartTime(device);
            List<String> componentIdList = ComponentIds.INSTANCE.getComponentIdList(cid, device);
            componentIdList.forEach(cId -> {
                ComponentInfo componentInfo = DeviceExtensionsKt.getCurrentComponentInfo(new DeviceWithComponent(cId, device, null));
                if (componentInfo != null && !componentInfo.getOnline()) {
                    Logger.debug("updateSingleDeviceOfflineLocation",device.getFid() +" componentInfo: " + componentInfo);
                    CoreServer.getInstance().executeMission(new UpdateOfflineLocationMission(device, this, 0));
                }
            });
        }
    }

    @Override
    public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
        // Errors are tracked only when the failing task was the coordinate task; other failures
        // emit no event.
        if (lastTask instanceof UpdateOfflineLocationMission.GetDeviceOffLineCoordinateTask) {
            FDevice device = ((UpdateOfflineLocationMission.GetDeviceOffLineCoordinateTask) lastTask).device;
            if (device != null) {
                trackFail(device.getFid(), errorEvent.msg);
            }
        }
    }

    @Override
    public void onMissionFinish(Mission mission, Task lastTask, Object outParams) {
        // Only the first entry's fid and address decide the outcome; an empty list tracks nothing
        // and notifies no listener.
        if (outParams instanceof List) {
            List<OfflineLocationInfo> offlineLocationInfoList = (List<OfflineLocationInfo>) outParams;
            // Success is tracked for a non-empty address whether or not any listener is registered.
            if (!offlineLocationInfoList.isEmpty() && !offlineLocationInfoList.get(0).address.isEmpty()) {
                trackSuccess(offlineLocationInfoList.get(0).fid);
                listeners.forEach(l -> l.onOfflineLocationUpdate(offlineLocationInfoList));
            } else if (!offlineLocationInfoList.isEmpty() && offlineLocationInfoList.get(0).address.isEmpty()) {
                trackFail(offlineLocationInfoList.get(0).fid, "empty data");
            }
        } else if (lastTask instanceof UpdateOfflineLocationMission.GetDeviceOffLineCoordinateTask) {
            FDevice device = ((UpdateOfflineLocationMission.GetDeviceOffLineCoordinateTask) lastTask).device;
            if (device != null) {
                trackFail(device.getFid(), "empty data");
            }
        }
    }

    /**
     * Writers are synchronized; the track methods read the maps without locking.
     */
    public synchronized void saveStartTime(FDevice device) {
        startTimeMap.put(device.getFid(), System.currentTimeMillis());
    }

    public synchronized void saveSuccessMessage(String fid, String success) {
        successMessageMap.put(fid, success);
    }

    public synchronized void saveFailMessage(String fid, String fail) {
        failMessageMap.put(fid, fail);
    }

    /**
     * A missing start time becomes 0, so duration is then the current epoch time itself; with
     * start 1,000 and now 4,000, duration is 3,000 ms. mask_eid_list is a JSON string of the saved
     * success and fail messages; org.json drops null values, so a fid with neither message gives
     * "{}".
     */
    public void trackSuccess(String fid) {
        try {
            Long start = startTimeMap.get(fid);
            if (start == null) {
                start = 0L;
            }
            String success = successMessageMap.get(fid);
            String fail = failMessageMap.get(fid);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", success);
            jsonObject.put("fail", fail);
            String maskEidList = jsonObject.toString();
            // The fid is reported only as its MD5 hex digest.
            String loser_mask_fid = DigestUtil.md5Hex(fid);
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("result", "success");
            eventParams.put("start_time", Long.toString(start));
            // 失败原因
            eventParams.put("failed_reason", "");
            // 本次定位的失物fid
            eventParams.put("loster_mask_fid", loser_mask_fid);
            eventParams.put("mask_eid_list", maskEidList);
            // 查询耗时
            eventParams.put("duration", System.currentTimeMillis() - start);
            StatTracker.getInstance().trackStatistic("seeker_offline_location", eventParams);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Builds the same event as trackSuccess, but with result "fail" and failed_reason set to
     * failMsg.
     */
    public void trackFail(String fid, String failMsg) {
        try {
            Long start = startTimeMap.get(fid);
            if (start == null) {
                start = 0L;
            }
            String success = successMessageMap.get(fid);
            String fail = failMessageMap.get(fid);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", success);
            jsonObject.put("fail", fail);
            String maskEidList = jsonObject.toString();
            String loser_mask_fid = DigestUtil.md5Hex(fid);
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("result", "fail");
            eventParams.put("start_time", Long.toString(start));
            // 失败原因
            eventParams.put("failed_reason", failMsg);
            // 本次定位的失物fid
            eventParams.put("loster_mask_fid", loser_mask_fid);
            eventParams.put("mask_eid_list", maskEidList);
            // 查询耗时
            eventParams.put("duration", System.currentTimeMillis() - start);
            StatTracker.getInstance().trackStatistic("seeker_offline_location", eventParams);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
