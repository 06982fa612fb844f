/*
 * Gives callers one entry point for trusted-location operations on a device fid: load, add,
 * delete, read from local storage and download by ID. Apart from the combined load, each operation
 * wraps one mission in a MissionStateListener, runs it through CoreServer, and turns
 * onMissionFinish or onMissionError into the matching callback. loadTrustedLocation chains two of
 * them. It first delivers the cached map, then reads the local IDs through the local mission,
 * downloads those IDs from the cloud, and stores and delivers the fresh result. Every success
 * callback passes a state of 1.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.TrustLocationInfo;
import com.xiaomi.finddevice.protocol.TrustedLocationLocalBean;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;

import app.proxy.Logger;

/**
 * 可信地点的业务
 */
public class TrustedLocationBusiness {

    private static final String TAG = "BusinessTrustedLocation";

    private static volatile TrustedLocationBusiness INSTANCE;

    private TrustedLocationBusiness() {}

    /**
     * Uses double-checked locking on the volatile INSTANCE field. The instance holds no state and
     * only routes calls to the mission-based methods.
     */
    public static TrustedLocationBusiness getInstance() {
        if (INSTANCE == null) {
            synchronized (TrustedLocationBusiness.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TrustedLocationBusiness();
                }
            }
        }
        return INSTANCE;
    }

    public static void loadTrustedLocation(@NonNull Context context, @NonNull String fid, @NonNull String componentId,
                                           @NonNull DataCallback callback) {
        // Delivered synchronously before any mission starts, with false as the second argument.
        // The caller therefore always gets one immediate update, which is an empty map when
        // nothing is stored.
        Map<String, TrustLocationInfo> localTrustedLocation = DeviceDataManager.getTrustLocationInfo(fid);
        if (localTrustedLocation != null) {
            callback.onDataUpdate(localTrustedLocation, false);
        } else {
            callback.onDataUpdate(Collections.emptyMap(), false);
        }
        GetLocalTrustedLocationCallback localCallback = new GetLocalTrustedLocationCallback() {
            @Override
            public void onResultFinish(Map<String, TrustLocationInfo> trustLocationInfoMap, int state) {
                // A null or empty local result stops here: nothing is downloaded, and the caller
                // receives no further update or error.
                if (trustLocationInfoMap != null && !trustLocationInfoMap.isEmpty()) {
                    // The ID list is the local map's keys joined by commas in the map's iteration
                    // order; for example, keys "12" and "34" give "12,34".
                    String idList = String.join(",", trustLocationInfoMap.keySet());
                    GetTrustedLocationCallback callback1 = new GetTrustedLocationCallback() {
                        @Override
                        public void onResultFinish(Map<String, TrustLocationInfo> remoteTrustLocations, int state) {
                            // The downloaded map is stored through the async update, then passed
                            // to the caller with true as the second argument.
                            DeviceDataManager.INSTANCE.updateTrustLocationInfoAsync(fid, remoteTrustLocations);
                            callback.onDataUpdate(remoteTrustLocations, true);
                        }

                        @Override
                        public void onResultError(int code, String message) {
                            callback.onError(code, message);
                        }
                    };
                    TrustedLocationBusiness.getInstance().getTrustedLocationById(context, fid, componentId, callback1, idList);
                } else {
                    Logger.debug(TAG, "no trustedLocation IDs to load remotely.");
                }
            }

            @Override
            public void onResultError(int code, String message) {
                Logger.error(TAG, "loadRemoteIdList failed: " + message);
                // Errors from the local read reach the caller through onError, the same way as
                // download errors.
                callback.onError(code, message);
            }
        };
        TrustedLocationBusiness.getInstance().getLocalTrustedLocationById(
                localCallback, context, fid);
    }


    /**
     * 添加新的可信地点
     */
    public void addTrustedLocation(final TrustedLocationLocalBean params, final AddTrustedLocationCallback callback, Context context,
                                   String targetFid, String componentId, boolean isApplyAll) {
        AddTrustedLocationMission mission = new AddTrustedLocationMission(new Mission.MissionStateListener() {

            @Override
            public void onMissionError(Mission mission, Task curTask, ErrorEvent errorEvent) {
                Logger.error(TAG, "addTrustedLocationMission error: " + errorEvent.msg);
                callback.onResultError(errorEvent.code, errorEvent.msg);
            }

            @Override
            public void onMissionFinish(Mission mission, Task curTask, Object result) {
                // The result is read as a map carrying targetFid and tempLocationId. A missing
                // targetFid becomes the string "null" through String.valueOf, and the returned
                // list is re-read from local storage rather than taken from the mission result.
                Map<String, Object> resultMap = (Map<String, Object>) result;
                Object targetFid = resultMap.get("targetFid");
                Object tempLocationId = resultMap.get("tempLocationId");
                Map<String, TrustLocationInfo> localTrustedLocation = DeviceDataManager.getTrustLocationInfo(String.valueOf(targetFid));
                callback.onResultFinish(localTrustedLocation, 1, (String) tempLocationId);
            }
        }, context, targetFid, componentId, params, isApplyAll);

        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * 删除可信地点
     */
    public void deleteTrustedLocation(final DeleteTrustedLocationCallback callback,
                                      Context context, String targetFid, long trustLocationId) {
        DeleteTrustedLocationMission mission = new DeleteTrustedLocationMission(new Mission.MissionStateListener() {

            @Override
            public void onMissionError(Mission mission, Task curTask, ErrorEvent errorEvent) {
                callback.onResultError(errorEvent.code, errorEvent.msg);
            }

            @Override
            public void onMissionFinish(Mission mission, Task curTask, Object result) {
                // The mission's result is ignored; the caller gets the list stored locally for
                // targetFid as it stands after the mission.
                Map<String, TrustLocationInfo> localTrustedLocation = DeviceDataManager.getTrustLocationInfo(targetFid);
                callback.onResultFinish(localTrustedLocation, 1);
            }
        }, context, targetFid, trustLocationId);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * 获取本地的可信地点
     */
    public void getLocalTrustedLocationById(final GetLocalTrustedLocationCallback callback, Context context, String targetFid) {
        GetTrustedLocalLocationMission mission = new GetTrustedLocalLocationMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission mission, Task curTask, ErrorEvent errorEvent) {
                callback.onResultError(errorEvent.code, errorEvent.msg);
            }

            @Override
            public void onMissionFinish(Mission mission, Task curTask, Object result) {
                // The local mission's result is expected to be the trusted-location map itself;
                // any other type fails this cast with a ClassCastException.
                Map<String, TrustLocationInfo> locationInfoMap = (Map<String, TrustLocationInfo>) result;
                callback.onResultFinish(locationInfoMap, 1);
            }
        }, context, targetFid);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * 可信地点下载
     */
    public void getTrustedLocationById(Context context, String fid, String componentId, final GetTrustedLocationCallback callback, String trustLocationId) {
        // The ID list goes into the mission's locationList slot and fid into targetFid, following
        // the constructor's parameter order.
        GetTrustedLocationByIDMission mission = new GetTrustedLocationByIDMission(new Mission.MissionStateListener() {

            @Override
            public void onMissionError(Mission mission, Task curTask, ErrorEvent errorEvent) {
                Logger.error(TAG, "getTrustedLocationByIdMission error: " + errorEvent.msg);
                callback.onResultError(errorEvent.code, errorEvent.msg);
            }

            @Override
            public void onMissionFinish(Mission mission, Task curTask, Object result) {
                Map<String, Object> resultMap = (Map<String, Object>) result;
                // Reads the entry that GetTrustLocationByIDTask stores under trustLocationWithId;
                // the other entries of the result map are not passed on.
                Map<String, TrustLocationInfo> trustLocationInfo = (Map<String, TrustLocationInfo>) resultMap.get("trustLocationWithId");
                Logger.error("trustLocationWithIdObj" + trustLocationInfo);
                callback.onResultFinish(trustLocationInfo, 1);
            }
        }, context, trustLocationId, fid, componentId);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Receives the cached map with false and the downloaded map with true from
     * loadTrustedLocation.
     */
    public interface DataCallback {
        void onDataUpdate(Map<String, TrustLocationInfo> data, boolean isLocal);

        void onError(int code, String message);
    }

    /**
     * loadTrustedLocation implements this to chain the local read into the download. Every success
     * call from this class passes a state of 1.
     */
    public interface GetLocalTrustedLocationCallback {
        void onResultFinish(Map<String, TrustLocationInfo> trustLocationInfoMap, int state);

        void onResultError(int code, String messager);
    }

    public interface GetTrustedLocationCallback {
        void onResultError(int code, String messager);

        void onResultFinish(Map<String, TrustLocationInfo> trustLocationInfoMap, int state);
    }

    /**
     * tempLocationId is taken from the add mission's result map and passed back unchanged.
     */
    public interface AddTrustedLocationCallback {
        void onResultFinish(Map<String, TrustLocationInfo> trustLocationInfoMap, int state, String tempLocationId);

        void onResultError(int code, String messager);
    }

    public interface DeleteTrustedLocationCallback {
        void onResultFinish(Map<String, TrustLocationInfo> trustLocationInfoMap, int state);

        void onResultError(int code, String messager);
    }
}
