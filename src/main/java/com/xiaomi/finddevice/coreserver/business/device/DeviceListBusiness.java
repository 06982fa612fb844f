/*
 * Keeps the app's in-memory list of found devices, fills it from the local database and the cloud
 * through missions run by CoreServer, and tells UI listeners when it changes. Load missions report
 * each finished step to onMoveToNext, which cleans the result, swaps it into the list and calls
 * notifyUpdateList. That method layers extra positions onto each component: this phone's own
 * location, offline reports, and readings from StateCache. It then copies battery and online data
 * from StateCache, sorts the list and calls the listeners. The self-location fields, the offline
 * map and the list are shared by every callback, so any of those sources can trigger a full
 * re-merge.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.coreserver.business.offlinelocation.OfflineLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.offlinelocation.OfflineLocationInfo;
import com.xiaomi.finddevice.coreserver.notnowmission.NotNowMission;
import com.xiaomi.finddevice.coreserver.notnowmission.TimerMission;
import com.xiaomi.finddevice.db.Converters;
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.BatteryInfo;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.protocol.MiEarphonesComponentStatus;
import com.xiaomi.finddevice.protocol.MiEarphonesInfo;
import com.xiaomi.finddevice.protocol.NoiseInfo;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.utils.BluetoothStateHelper;

import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.devicestate.ChangeChannel;
import app.devicestate.ChangeEvent;
import app.devicestate.NearDeviceInfo;
import app.devicestate.StateCache;

import app.device.common.AccountHelper;
import app.device.common.AddressUtil;

import app.belsadex.RateLimitLogger;

import app.bluetooth.CoordinateUtils;
import app.bluetooth.DeviceChangeDeduplicator;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceImageCache;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.FindDeviceEnums;
import app.bluetooth.NativePolicy;

import app.proxy.Logger;

import androidx.annotation.NonNull;

import miui.os.Build;

/**
 * One instance, built by Holder, receives change events from self location, offline location,
 * StateCache and Bluetooth state. Each of these events re-runs the merge-and-notify pipeline, so
 * screens stay current without a fresh network load.
 */
public class DeviceListBusiness implements Mission.MissionStateListener,
        Business, SelfDeviceLocationBusiness.SelfLocationChangeListener,
        OfflineLocationBusiness.OfflineLocationUpdateListener, StateCache.CacheListener,
        BluetoothStateHelper.StateListener {

    /**
     * Device types whose component online flag comes from the cache's mmaConnected value in
     * updateDeviceIfNeeded. That value is used only when it is non-null.
     */
    private static final Set<String> MMA_DEVICE_TYPES = SetFactory.immutableSetOf(
            "mi_earphones",
            "mi_watch",
            "mi_band"
    );

    /**
     * The current device list. Iterating a copy-on-write list reads a snapshot, so the notify
     * loops can run while other threads edit the list. Whole-list swaps go through replaceList,
     * which holds the class lock.
     */
    private CopyOnWriteArrayList<FDevice> list = new CopyOnWriteArrayList<>();

    /**
     * Keyed by fid followed directly by componentId, with no separator. onOfflineLocationUpdate
     * fills it, and mergeAccessoryLocation and mergeOfflineLocationForPhone read it with the same
     * concatenated key.
     */
    Map<String, OfflineLocationInfo>
            offlineLocationInfoMap = new HashMap<>();
    /**
     * The first listener added while the list is empty starts a load. Removing the last listener
     * cancels the periodic cloud reload, so that timer runs only while someone is listening.
     */
    private final List<DeviceListUpdateListener> deviceListUpdateListeners = new CopyOnWriteArrayList<>();

    String TAG = "DeviceListBusiness";
    /**
     * Set on each updateList call. updateListFromListViewOnAttached compares the current time with
     * it before starting another load.
     */
    long lastUpdateTime;
    /**
     * selfDeviceAddress, selfAddressComponent, the coordinates and the coordinate type are all
     * written by selfLocationChange. They are read when the phone's own position is merged into
     * device components.
     */
    String selfDeviceAddress;
    String selfAddressComponent;
    double selfDeviceLng;
    double selfDeviceLat;
    String selfDeviceCoordinateType; //original baidu autonavi
    /**
     * Time of the last self-location change. It is compared with component and cache timestamps to
     * decide whether the self position is newer and should be inserted.
     */
    long selfAddressUpdateTime;
    /**
     * Fid of the most recent delayed detail refresh, exposed through getTimerUpdateDeviceFid and
     * cleared on cancel.
     */
    String timerUpdateDeviceFid;
    /**
     * Once this holds a non-empty value, getSelfDeviceName returns it without looking at the list
     * again.
     */
    String deviceName;
    /**
     * Only one detail listener is held; setting a new one replaces the old. notifyUpdateDetail
     * sends it every list entry whose fid matches the listener's fid.
     */
    DeviceDetailUpdateListener deviceDetailUpdateListener;
    final int WHAT_UPDATE_SELF = 1;
    /**
     * Last login state seen. updateListByLoginStateChange acts only when the live state differs
     * from this value, and updateList resets it on each load.
     */
    boolean loginFlag = false;
    /**
     * A non-zero value makes checkNeedRefreshFrontState start a cloud-only reload; zero turns that
     * reload off.
     */
    long updateFrontIsNotTime = 0;
    /**
     * Runs on the main looper. A WHAT_UPDATE_SELF message refreshes the details of this device,
     * and getDeviceAsync posts its timeout here too. Returning false lets Handler go on to its own
     * handleMessage after the callback.
     */
    Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == WHAT_UPDATE_SELF) {
            FDevice selfDeviceInfo = getSelfDeviceInfo();
            if (selfDeviceInfo != null) updateSingleDevice(selfDeviceInfo.getFid());
        }
        return false;
    });

    private RateLimitLogger rateLimitLogger = new RateLimitLogger();

    /**
     * Registers with the four event sources once, at construction. The constructor is private, so
     * Holder's single instance is the only subscriber from this class.
     */
    private DeviceListBusiness() {
        SelfDeviceLocationBusiness.getInstance().addSelfLocationChangeListener(this);
        OfflineLocationBusiness.getInstance().addOfflineLocationUpdateListener(this);
        StateCache.getInstance().addListener(this);
        BluetoothStateHelper.getInstance().addListener(this);
    }

    public static DeviceListBusiness getInstance() {
        return Holder.getInstance();
    }

    private Mission getLoadCloudDeviceListMission() {
        return new LoadCloudDeviceListMission(this);
    }

    private Mission getLoadDeviceListMission() {
        return new LoadDeviceListMission(this);
    }

    /**
     * Convenience overload; -1 is passed as the maxRefreshTime for an immediate detail load.
     */
    private Mission getLoadDeviceDetailsMission(String targetFid) {
        return getLoadDeviceDetailsMission(targetFid, -1);
    }

    /**
     * Collects every list entry with the fid; the same fid can appear once per user id. Returns
     * null when none match, so callers log an error instead of running a mission with no targets.
     */
    private Mission getLoadDeviceDetailsMission(String targetFid, long maxRefreshTime) {
        List<FDevice> targetList = new ArrayList<>();
        list.forEach(fDevice -> {
            if (fDevice.getFid().equals(targetFid)) {
                targetList.add(fDevice);
            }
        });
        if (targetList.isEmpty()) {
            return null;
        }
        return new LoadSingleDeviceDetailsMission(this, targetList, maxRefreshTime);
    }

    /**
     * Period in milliseconds taken from the native policy's minute value. For example, a
     * locatingRefreshTime of 5 gives 5 × 60000 = 300000 ms between cloud reloads.
     */
    private TimerMission getTimerLoadCloudDeviceListMission() {
        return new TimerLoadCloudDeviceListMission(this,
                NativePolicy.getInstance().locatingRefreshTime * 60000L);
    }

    /**
     * If an equal device is already in the list, the merge and notify steps simply run again.
     * Otherwise every entry with the same fid, under any user, is dropped and the new one is
     * appended; notifyUpdateList then re-sorts the list.
     */
    public void localUpdateDevice(FDevice device) {
        if (device == null) {
            Logger.error("device is null");
            return;
        }
        if (list.contains(device)) {
            notifyUpdateList();
            notifyUpdateDetail();
        } else {
            list.removeIf(fDevice -> fDevice.getFid().equals(device.getFid()));
            list.add(device);
            notifyUpdateList();
            notifyUpdateDetail();
        }
    }

    /**
     * The array holds the longitude first and the latitude second, as getAnotherCoordinate builds
     * it. The six directed pairs cover baidu (BD-09), original (WGS-84) and autonavi (GCJ-02),
     * judging by the CoordinateUtils method names. Any other pair, including from and to being the
     * same, returns the input array unchanged. A null from throws.
     */
    public static double[] convertCoordinate(String from, String to, double[] gpsInfo) {
        if (from.equals("baidu") && to.equals("autonavi")) {
            return CoordinateUtils.bd09ToGcj02(gpsInfo[0], gpsInfo[1]);
        }
        if (from.equals("baidu") && to.equals("original")) {
            return CoordinateUtils.bd09ToWgs84(gpsInfo[0], gpsInfo[1]);
        }
        if (from.equals("original") && to.equals("baidu")) {
            return CoordinateUtils.wgs84ToBd09(gpsInfo[0], gpsInfo[1]);
        }
        if (from.equals("original") && to.equals("autonavi")) {
            return CoordinateUtils.wgs84ToGcj02(gpsInfo[1], gpsInfo[0]);
        }
        if (from.equals("autonavi") && to.equals("original")) {
            return CoordinateUtils.gcj02ToWgs84(gpsInfo[0], gpsInfo[1]);
        }
        if (from.equals("autonavi") && to.equals("baidu")) {
            return CoordinateUtils.gcj02ToBd09(gpsInfo[0], gpsInfo[1]);
        }
        return gpsInfo;
    }

    @NonNull
    private List<GpsInfo> getAnotherCoordinate(GpsInfo info) {
        List<GpsInfo> list = new ArrayList<>();
        Arrays.asList("original", "baidu", "autonavi").forEach(coordinateType -> {
            if (coordinateType.equals(info.getCoordinateType())) {
                return;
            }
            double[] converted = convertCoordinate(info.getCoordinateType(), coordinateType, new double[]{
                    info.getLongitude(), info.getLatitude()});
            list.add(new GpsInfo(info.getArea(), info.getInChinaMainLand(), converted[0],
                    converted[1], info.getAccuracy(), coordinateType, info.getAddress(), info.getAddressComponent()));
        });
        return list;
    }

    /**
     * Returns 0 when the device has no location. In sortUserDevices this puts such a device after
     * devices with the same online state that do have a timestamp.
     */
    public static long getLatestUpdateTime(FDevice device) {
        LocationInfo latestLocationOfDevice = AddressUtil.getLatestLocationOfDevice(device);
        return latestLocationOfDevice != null ? latestLocationOfDevice.getClientUpdateTime() : 0;
    }

    @Override
    public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
        notifyError(errorEvent);
    }

    @Override
    public void onMissionFinish(Mission mission, Task lastTask, Object outParam) {
    }

    /**
     * Called after each task of a load mission, with that task's output. Which branches run
     * depends on the type of the finished task and on whether its output is a List.
     */
    @Override
    public void onMoveToNext(Mission mission, Task oldTask,
                             Task newTask, Object outParam) {
        Logger.info(TAG, "onMoveToNext oldTask:" + oldTask);

        // An empty database result is skipped, so a blank local cache does not clear the shown
        // list before cloud data arrive.
        if (outParam instanceof List &&
                oldTask instanceof LoadDeviceListMission.LoadDBDataTask
                && ((List<?>) outParam).isEmpty()) {
            return;
        }

        // Null location entries are stripped from every component before the swap. Later steps
        // call methods on each entry: insertLocation reads getGpsInfoTransformed and the sort
        // reads getClientUpdateTime. For the cloud task, the output is cast to a list without any
        // check.
        if ((outParam instanceof List && oldTask instanceof LoadDeviceListMission.LoadDBDataTask)
                || oldTask instanceof LoadDeviceListMission.LoadCloudDataTask) {
            List<FDevice> loadList = (List<FDevice>) outParam;
            loadList.forEach(fDevice -> {
                Iterable<ComponentInfo> componentInfo = fDevice.getComponentInfo();
                if (componentInfo == null) {
                    return;
                }
                componentInfo.forEach(it -> {
                    Collection<LocationInfo> locationList = it.getLocationList();
                    if (locationList == null) {
                        return;
                    }
                    locationList.removeIf(Objects::isNull);
                });
            });
            replaceList(loadList);
            notifyUpdateList();
        }

        // After a cloud load, the lock state of this phone or pad is matched to its cloud status.
        // A cloud status of "lost" with the device locally unlocked locks it; any other status
        // with the device locally locked unlocks it, and unlock failures are logged. StateCache
        // then drops devices missing from the new list.
        if (oldTask instanceof LoadDeviceListMission.LoadCloudDataTask && outParam instanceof List) {
            List<FDevice> deviceList = new ArrayList<>(list);
            deviceList.forEach(fDevice -> {
                if (fDevice == null) return;
                if (fDevice.isPadOrPhone() && fDevice.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()))) {
                    if (fDevice.getStatus().equals("lost")
                            && !FindDeviceStatusManagerInternal.get(Application.getCurrent()).isLocked(Application.getCurrent())) {
                        Logger.info("cloud state is lost,but local unlock,syncDeviceStatus!");
                        FindDeviceStatusManagerInternal.get(Application.getCurrent()).lockLocal(Application.getCurrent());
                    } else if (!fDevice.getStatus().equals("lost")
                            && FindDeviceStatusManagerInternal.get(Application.getCurrent()).isLocked(Application.getCurrent())) {
                        Logger.info("cloud state is unlost,but local lock,syncDeviceStatus!");
                        try {
                            FindDeviceStatusManagerInternal.get(Application.getCurrent()).unlock(Application.getCurrent(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("unlock error " + e.getMessage());
                        }
                    }
                }
            });
            StateCache.getInstance().removeInvalidDevices(deviceList);
        }

        // Detail results are merged by fid plus user id. A single-device result is dropped if that
        // pair is no longer in the list.
        if (oldTask instanceof LoadDeviceListMission.LoadDeviceDetailsTask && outParam instanceof List) {
            List<FDevice> loadList = (List<FDevice>) outParam;
            if (loadList.isEmpty()) {
                return;
            }
            List<FDevice> copyLoadList = new ArrayList<>(loadList);
            if (copyLoadList.size() == 1) {
                FDevice fDevice = copyLoadList.get(0);
                if (getDeviceByFidAndUserId(fDevice.getFid(), fDevice.getUserId()) == null) {
                    Logger.error("LoadDeviceDetailsTask update Device not exist，update fail！");
                    return;
                }
            }
            // A result as large as the whole list replaces it outright. Otherwise each result
            // entry replaces its fid-plus-user match and goes to the end of the list;
            // notifyUpdateList re-sorts it later.
            if (copyLoadList.size() == list.size()) {
                replaceList(copyLoadList);
            } else {
                Map<String, FDevice> newList = new HashMap<>();
                list.forEach(fDevice -> newList.put(fDevice.getFid() + fDevice.getUserId(), fDevice));
                for (FDevice fDevice : copyLoadList) {
                    synchronized (DeviceListBusiness.class) {
                        list.removeIf(f -> f.getFid().equals(fDevice.getFid()) && f.getUserId().equals(fDevice.getUserId()));
                        list.add(fDevice);
                    }
                }
            }
            // The merged list is converted to database entities and written synchronously before
            // listeners are told, so readers of the database see the same list.
            List deviceEntities = new ArrayList<>();
            list.forEach(device -> {
                deviceEntities.add(Converters.INSTANCE.fDeviceToEntity(device));
            });
            DeviceDataManager.INSTANCE.saveDevicesToDatabaseWithOutCoroutine(deviceEntities);
            notifyUpdateList();
            notifyUpdateDetail();
        }
    }

    /**
     * The delay is passed as the mission's maxRefreshTime and the mission is run as a
     * NotNowMission. Its fid is stored only when a mission could be built.
     */
    public void timerUpdateSingleDevice(String targetFid, long delay) {
        Logger.info(TAG, "timerUpdateSingleDevice targetFid:" + targetFid);
        Mission mission = getLoadDeviceDetailsMission(targetFid, delay);
        if (mission != null) {
            timerUpdateDeviceFid = targetFid;
            CoreServer.getInstance().executeNotNowMission((NotNowMission) mission);
        } else {
            Logger.error("updateSingleDevice:error! mission is null,targetFid is invalid " + targetFid);
        }
    }

    /**
     * Builds a mission with no target list only to read its name, which cancelNotNowMission uses
     * to find the pending mission.
     */
    public void cancelTimerUpdateSingleDevice(String targetFid) {
        Mission mission = new LoadSingleDeviceDetailsMission(this, null, 0L);
        CoreServer.getInstance().cancelNotNowMission(mission.getMissionName(), false);
        timerUpdateDeviceFid = null;
    }

    /**
     * Runs the detail mission right away. Its result arrives in onMoveToNext through the
     * LoadDeviceDetailsTask branch.
     */
    public void updateSingleDevice(String targetFid) {
        Logger.info(TAG, "updateSingleDevice targetFid:" + targetFid);
        Mission mission = getLoadDeviceDetailsMission(targetFid);
        if (mission != null) {
            CoreServer.getInstance().executeMission(mission);
        } else {
            Logger.error("updateSingleDevice:error! mission is null,targetFid is invalid " + targetFid);
        }
    }

    public List<FDevice> getDeviceList() {
        return new ArrayList<>(list);
    }

    @RequiresApi(api = 34)
    public int getDeviceNumFromDB(String pageType) {
        List<FDevice> deviceList = new ArrayList<>(list);
        if (deviceList.isEmpty()) {
            deviceList = DeviceDataManager.INSTANCE.loadLocalData();
        }
        if (deviceList.isEmpty()) {
            return 0;
        }
        if (TextUtils.isEmpty(pageType)) {
            return deviceList.size();
        }
        int deviceNum = 0;
        for (FDevice device : deviceList) {
            if (Objects.equals(device.getShowInPage(), pageType)) {
                deviceNum++;
            }
        }
        return deviceNum;
    }

    /**
     * Returns the first entry with this fid, whatever its user id.
     */
    public FDevice getDeviceByFid(String fid) {
        for (FDevice device : list) {
            if (device.getFid().equals(fid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Matches on both the fid and the signed-in account. With no account name it returns null.
     */
    public FDevice getCurrentUserDeviceByFid(String fid) {
        if (fid == null) {
            return null;
        }
        final String account = AccountHelper.getAccountName(Application.getCurrent());
        if (account == null) {
            return null;
        }
        for (FDevice current : list) {
            if (current != null && fid.equals(current.getFid()) && account.equals(current.getUserId())) {
                return current;
            }
        }
        return null;
    }

    /**
     * Same account rule as the fid lookup, but compares only the main accessory MAC, not the LEA
     * MAC that getDeviceByMac also checks.
     */
    public FDevice getCurrentUserDeviceByMac(String mac) {
        if (mac == null) {
            return null;
        }
        final String account = AccountHelper.getAccountName(Application.getCurrent());
        if (account == null) {
            return null;
        }
        for (FDevice current : list) {
            if (current != null && account.equals(current.getUserId()) && current.getAccessoryDeviceInfo() != null && mac.equals(current.getAccessoryDeviceInfo().getMac())) {
                return current;
            }
        }
        return null;
    }

    /**
     * 支持fid和mac的参数
     */
    public void getDeviceAsync(String fid, String mac, DeviceResultCallback callback) {
        // With both keys null or empty, the callback gets null at once. When both are given, the
        // fid takes priority and the MAC is ignored.
        if (fid == null || fid.isEmpty()) {
            if (mac == null || mac.isEmpty()) {
                callback.onResult(null);
                return;
            }
        }

        FDevice device;
        if (fid != null && !fid.isEmpty()) {
            device = getDeviceByFid(fid);
        } else {
            device = getDeviceByMac(mac);
        }
        if (device != null) {
            callback.onResult(device);
            return;
        }

        // Single-element arrays let the anonymous listener change the try count and refer to the
        // timeout task, which is assigned after the listener is created.
        final int[] tryCount = {0};
        final Runnable[] timeoutTask = new Runnable[1];
        final DeviceListUpdateListener listener = new DeviceListUpdateListener() {
            @Override
            public void onUpdate() {
                // Each list update is one try. The listener unregisters and cancels the timeout
                // when the device shows up, when five updates pass without it, or on an error.
                tryCount[0]++;
                Logger.info("getDeviceAsync try=" + tryCount[0] + " fid=" + fid + " mac=" + mac);

                FDevice d;
                if (fid != null && !fid.isEmpty()) {
                    d = getDeviceByFid(fid);
                } else {
                    d = getDeviceByMac(mac);
                }

                if (d != null) {
                    callback.onResult(d);
                    removeDeviceListUpdateListener(this);
                    handler.removeCallbacks(timeoutTask[0]);
                } else if (tryCount[0] >= 5) {
                    callback.onResult(null);
                    removeDeviceListUpdateListener(this);
                    handler.removeCallbacks(timeoutTask[0]);
                }
            }

            @Override
            public void onError(ErrorEvent error) {
                Logger.info("getDeviceAsync error: " + error.msg);
                callback.onResult(null);
                removeDeviceListUpdateListener(this);
                handler.removeCallbacks(timeoutTask[0]);
            }
        };

        addDeviceListUpdateListener(listener);

        // If no listener outcome comes within 5000 ms on the main handler, the callback gets null
        // and the listener is removed.
        timeoutTask[0] = () -> {
            Logger.error("getDeviceAsync timeout, fid=" + fid + ", mac=" + mac);
            callback.onResult(null);
            removeDeviceListUpdateListener(listener);
        };
        handler.postDelayed(timeoutTask[0], 5000);
    }

    /**
     * Looks devices up by the Apple info's deviceLyraDid. TextUtils.equals is null-tolerant, so
     * devices whose Lyra id is null are simply skipped rather than causing an error.
     */
    public FDevice getDeviceByLryFid(String deviceLyraId) {
        if (deviceLyraId == null) {
            return null;
        }
        for (FDevice device : list) {
            if (device != null) {
                AppleDeviceInfo appleDeviceInfo = device.getAppleDeviceInfo();
                if (appleDeviceInfo != null && TextUtils.equals(appleDeviceInfo.getDeviceLyraDid(), deviceLyraId)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * The in-memory list is checked first; only on a miss are the stored devices loaded and
     * searched by fid.
     */
    public FDevice getDeviceByFidFromDB(String fid) {
        FDevice device = getDeviceByFid(fid);
        if (device != null) {
            return device;
        }
        List<FDevice> deviceList = DeviceDataManager.INSTANCE.loadLocalData();
        for (FDevice d : deviceList) {
            if (d.getFid().equals(fid)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Both fid and user id must match. Entries with a null fid or user id throw here.
     */
    public FDevice getDeviceByFidAndUserId(String fid, String account) {
        for (FDevice device : list) {
            if (device.getFid().equals(fid) && device.getUserId().equals(account)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The device matches on its accessory MAC or on its earphone LEA MAC. Devices without
     * accessory info are skipped.
     */
    public FDevice getDeviceByMac(String mac) {
        if (mac == null) {
            return null;
        }
        for (FDevice device : list) {
            if (device == null) continue;
            AccessoryDeviceInfo accessoryInfo = device.getAccessoryDeviceInfo();
            if (accessoryInfo == null) continue;
            if (mac.equals(accessoryInfo.getMac())) {
                return device;
            }
            MiEarphonesInfo info = accessoryInfo.getMiEarphonesInfo();
            if (info == null) continue;
            if (mac.equals(info.getLeaMac())) {
                return device;
            }
        }
        return null;
    }

    public void updateListFromUnbind(String fid) {
        Logger.error("updateListFromUnbind:");
        offlineLocationInfoMap.remove(fid);
        updateListIfInFront();
    }

    /**
     * The loop does not stop at the first match, so when the same fid appears under several
     * accounts, the last entry wins.
     */
    public FDevice getSelfDeviceInfo() {
        if (list == null || list.isEmpty()) {
            return null;
        }
        final String fid = DeviceFidManager.getFid(Application.getCurrent());
        FDevice self = null;
        for (FDevice device : list) {
            if (device.getFid().equals(fid)) {
                self = device;
            }
        }
        return self;
    }

    /**
     * Name lookup order: cached value, then the name built from the list entry for this fid (the
     * builder is cleared at each match, so the last match wins), then the global device-name
     * setting, then the build model. The result is cached on the first call.
     */
    public String getSelfDeviceName() {
        if (deviceName != null && deviceName.length() > 0) {
            return deviceName;
        }
        final String fid = DeviceFidManager.getFid(Application.getCurrent());
        StringBuilder selfName = new StringBuilder();
        list.forEach(it -> {
            if (it.getFid().equals(fid)) {
                selfName.delete(0, selfName.length());
                selfName.append(DeviceNameUtils.getDeviceName3(new DeviceWithComponent("0", it)));
            }
        });
        String name = selfName.toString();
        if (name.length() == 0) {
            deviceName = Settings.Global.getString(Application.getCurrent().getContentResolver(), Settings.Global.DEVICE_NAME);
            if (deviceName == null) {
                deviceName = Build.MODEL;
            }
        } else {
            deviceName = name;
        }

        return deviceName;
    }

    public String getTimerUpdateDeviceFid() {
        return timerUpdateDeviceFid;
    }

    public void handleDeviceLocation(FDevice device) {
        // Each component is handled on its own, and its exceptions are logged, so one bad
        // component does not stop the others.
        device.getComponentInfo().forEach(componentInfo -> {
            try {
                boolean deviceIsNear = DeviceExtensionsKt.componentIsNear(device,componentInfo.getComponentId());
                handleComponentLocation(device, componentInfo, deviceIsNear, selfLocationIsValid());
            } catch (Exception e) {
                Logger.error("handleDeviceLocation error: " + e.getMessage());
            }
        });
    }

    /**
     * Both address strings must be non-empty, and both coordinates must be strictly above zero.
     * For example, a longitude of 0 or below makes the self position invalid, and nearby devices
     * then fall back to the offline or cache paths.
     */
    private boolean selfLocationIsValid() {
        return selfDeviceAddress != null && selfAddressComponent != null
                && selfDeviceLng > 0 && selfDeviceLat > 0
                && !TextUtils.isEmpty(selfDeviceAddress)
                && !TextUtils.isEmpty(selfAddressComponent);
    }

    /**
     * Picks one source per component. With a valid self position, this device or a nearby
     * accessory gets the self location. Otherwise accessories go to offline or cache data, and
     * phones and pads to offline data. Every path ends by sorting locations newest first, so index
     * 0 is the latest.
     */
    private void handleComponentLocation(FDevice device, ComponentInfo componentInfo,
                                         boolean isNearbyOrMmaConnected, boolean selfLocationVal) {
        boolean isSelf = device.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()));
        String pairCloudName = DeviceNameUtils.getDeviceNameForDevice(device);
        DeviceChangeDeduplicator.logComponentLocation(device.getFid(), pairCloudName + " fid:" + device.getFid() + " componentId:" + componentInfo.getComponentId() + ": isNearbyOrMmaConnected " + isNearbyOrMmaConnected + ",selfLocationIsValid: " + selfLocationVal);
        if (selfLocationVal && (isSelf || isNearbyOrMmaConnected)) {
            mergeSelfLocation(isSelf, device, componentInfo);
        } else if (!device.isPadOrPhone()) {
            mergeAccessoryLocation(device, componentInfo);
        } else if (device.isPadOrPhone()) {
            mergeOfflineLocationForPhone(device, componentInfo);
        }

        List<LocationInfo> locationList = componentInfo.getLocationList();
        if (locationList != null) {
            locationList.sort(Comparator.comparingLong(LocationInfo::getClientUpdateTime).reversed());
        }
    }

    /**
     * The self position is inserted only when the component has no location or its newest one is
     * older than selfAddressUpdateTime. Accessories also get the self position written into
     * StateCache. This device's own local position is stored in baidu form: converted when the
     * source is autonavi, and copied as-is otherwise.
     */
    private void mergeSelfLocation(boolean isSelf, FDevice device, ComponentInfo componentInfo) {
        LocationInfo latestLocation = AddressUtil.getLatestLocation(componentInfo);

        if (latestLocation == null || latestLocation.getClientUpdateTime() < selfAddressUpdateTime) {
            insertLocation(device, componentInfo);
        }
        if (!device.isPadOrPhone()) {
            NearDeviceInfo nearDeviceInfo = StateCache.getInstance().getInfo(device.getFid(), componentInfo.getComponentId());
            if (nearDeviceInfo == null) {
                // 缓存中没有数据时新建一条
                nearDeviceInfo = NearDeviceInfo.empty();
                nearDeviceInfo.deviceType = device.getDeviceType();
                nearDeviceInfo.fid = device.getFid();
                nearDeviceInfo.componentId = componentInfo.getComponentId();
            }
            if (nearDeviceInfo.nearPhoneAddressUpdateTime < selfAddressUpdateTime) {
                // 缓存中的数据比自身位置更新时间旧时，写入自身位置
                nearDeviceInfo.nearPhoneInChinaMainLand = true;
                nearDeviceInfo.nearPhoneArea = "selfLocation";
                nearDeviceInfo.nearPhoneLatitude = selfDeviceLat;
                nearDeviceInfo.nearPhoneLongitude = selfDeviceLng;
                nearDeviceInfo.nearPhoneAccuracy = 1.0;
                nearDeviceInfo.nearPhoneCoordinateType = selfDeviceCoordinateType;
                nearDeviceInfo.nearPhoneAddress = selfDeviceAddress;
                nearDeviceInfo.nearPhoneAddressComponent = selfAddressComponent;
                nearDeviceInfo.nearPhoneAddressUpdateTime = selfAddressUpdateTime;
                StateCache.getInstance().cacheInfo(nearDeviceInfo);
            }
        }
        if ("autonavi".equals(selfDeviceCoordinateType) && isSelf) {
            // 高德坐标转换为百度坐标
            double[] point = CoordinateUtils.gcj02ToBd09(selfDeviceLng, selfDeviceLat);
            device.setLocalDevicePositionLng(point[0]);
            device.setLocalDevicePositionLat(point[1]);
        } else if (isSelf) {
            device.setLocalDevicePositionLat(selfDeviceLat);
            device.setLocalDevicePositionLng(selfDeviceLng);
        }
    }

    /**
     * Drops the last entry whose first GpsInfo has area "selfLocation", then puts a fresh one at
     * the front. Each entry's first GpsInfo must have a non-null area.
     */
    private void insertLocation(FDevice device, ComponentInfo componentInfo) {
        if (componentInfo.getLocationList() == null) {
            componentInfo.setLocationList(new CopyOnWriteArrayList<>());
        }
        List<LocationInfo> locationList = componentInfo.getLocationList();
        int selfIndex = -1;
        for (int i = 0; i < locationList.size(); i++) {
            LocationInfo location = locationList.get(i);
            List<GpsInfo> gpsInfoTransformed = location.getGpsInfoTransformed();
            if (gpsInfoTransformed.isEmpty()) {
                continue;
            }
            GpsInfo firstGpsInfo = gpsInfoTransformed.get(0);

            if (firstGpsInfo.getArea().equals("selfLocation")) {
                selfIndex = i;
            }
        }
        if (selfIndex != -1) {
            componentInfo.getLocationList().remove(selfIndex);
        }
        // Adds an offset of 10 ms per place from the end of the list. With 4 devices, index 0 gets
        // +40 and index 3 gets +10, so earlier devices get later timestamps and keep their order
        // when sorted by time. A device not in the list (index -1) gets +50.
        long stableUpdateTime = selfAddressUpdateTime + (list.size() - list.indexOf(device)) * 10L;
        LocationInfo selfLocationInfo = new LocationInfo(stableUpdateTime, new ArrayList<>());
        GpsInfo selfBd09GpsInfo = new GpsInfo("selfLocation", true, selfDeviceLng, selfDeviceLat, 1.0, selfDeviceCoordinateType, selfDeviceAddress, selfAddressComponent);
        List<GpsInfo> anotherCoordinate = getAnotherCoordinate(selfBd09GpsInfo);
        selfLocationInfo.getGpsInfoTransformed().add(0, selfBd09GpsInfo);
        selfLocationInfo.getGpsInfoTransformed().addAll(anotherCoordinate);
        componentInfo.getLocationList().add(0, selfLocationInfo);
    }

    /**
     * Uses the same search as insertLocation: the last entry tagged "selfLocation" is removed, and
     * nothing happens when no location list exists.
     */
    private void removeSelfLocation(ComponentInfo componentInfo) {
        if (componentInfo.getLocationList() == null) {
            return;
        }
        List<LocationInfo> locationList = componentInfo.getLocationList();
        int selfIndex = -1;
        for (int i = 0; i < locationList.size(); i++) {
            LocationInfo location = locationList.get(i);
            List<GpsInfo> gpsInfoTransformed = location.getGpsInfoTransformed();
            if (gpsInfoTransformed.isEmpty()) {
                continue;
            }
            GpsInfo firstGpsInfo = gpsInfoTransformed.get(0);

            if (firstGpsInfo.getArea().equals("selfLocation")) {
                selfIndex = i;
            }
        }
        if (selfIndex != -1) {
            componentInfo.getLocationList().remove(selfIndex);
        }
    }

    /**
     * The strictly newest source wins. With offline 300, cache 200 and shown 100, the offline
     * report is inserted; with a cache time of 400 instead, the cache entry is inserted. If
     * offline and cache times are equal, or neither is newer than the shown one, nothing is added.
     */
    private void mergeAccessoryLocation(FDevice device, ComponentInfo componentInfo) {
        OfflineLocationInfo offlineLocationInfo = offlineLocationInfoMap.get(device.getFid() + componentInfo.getComponentId());
        NearDeviceInfo cacheInfo = StateCache.getInstance().getInfo(device.getFid(), componentInfo.getComponentId());
        LocationInfo latestLocation = AddressUtil.getLatestLocation(componentInfo);

        long offlineTime = offlineLocationInfo != null ? offlineLocationInfo.updateTime : 0;
        long cacheTime = cacheInfo != null ? cacheInfo.nearPhoneAddressUpdateTime : 0;
        long showTime = latestLocation != null ? latestLocation.getClientUpdateTime() : 0;

        Logger.info(DeviceNameUtils.getDeviceNameForDevice(device) + ": offlineTime " + offlineTime + ",cacheTime: " + cacheTime + ",showTime:" + showTime);

        if (offlineTime != 0 && offlineTime > cacheTime && offlineTime > showTime) {
            insertOfflineLocation(componentInfo, offlineLocationInfo);
        } else if (cacheTime != 0 && cacheTime > offlineTime && cacheTime > showTime) {
            insertCaCheLocation(componentInfo, cacheInfo);
        }

    }

    /**
     * The entry is tagged "offlineLocation" and marked as in the mainland, and a non-positive
     * accuracy becomes 1.0. It goes to the front; the sort in handleComponentLocation then moves
     * it to its place by time.
     */
    private void insertOfflineLocation(ComponentInfo componentInfo, OfflineLocationInfo offlineLocationInfo) {
        if (componentInfo.getLocationList() == null) {
            componentInfo.setLocationList(new CopyOnWriteArrayList<>());
        }
        LocationInfo locationInfo = new LocationInfo(offlineLocationInfo.updateTime, new ArrayList<>());
        GpsInfo gpsInfo = new GpsInfo("offlineLocation", true, offlineLocationInfo.lng, offlineLocationInfo.lat
                , offlineLocationInfo.accuracy > 0 ? offlineLocationInfo.accuracy : 1.0,
                offlineLocationInfo.coordinateType, offlineLocationInfo.address, offlineLocationInfo.addressComponent);
        List<GpsInfo> anotherCoordinate = getAnotherCoordinate(gpsInfo);
        locationInfo.getGpsInfoTransformed().add(0, gpsInfo);
        locationInfo.getGpsInfoTransformed().addAll(anotherCoordinate);
        componentInfo.getLocationList().add(0, locationInfo);
    }

    /**
     * Copies the nearby phone's cached position, tagged "cacheLocation", along with the mainland
     * flag and accuracy from the cache, and adds the converted forms.
     */
    private void insertCaCheLocation(ComponentInfo componentInfo, NearDeviceInfo componentCacheInfo) {
        if (componentInfo.getLocationList() == null) {
            componentInfo.setLocationList(new CopyOnWriteArrayList<>());
        }
        LocationInfo locationInfo = new LocationInfo(componentCacheInfo.nearPhoneAddressUpdateTime, new ArrayList<>());
        GpsInfo gpsInfo = new GpsInfo("cacheLocation", componentCacheInfo.nearPhoneInChinaMainLand, componentCacheInfo.nearPhoneLongitude, componentCacheInfo.nearPhoneLatitude,
                componentCacheInfo.nearPhoneAccuracy, componentCacheInfo.nearPhoneCoordinateType,
                componentCacheInfo.nearPhoneAddress, componentCacheInfo.nearPhoneAddressComponent);
        List<GpsInfo> anotherCoordinate = getAnotherCoordinate(gpsInfo);
        locationInfo.getGpsInfoTransformed().add(0, gpsInfo);
        locationInfo.getGpsInfoTransformed().addAll(anotherCoordinate);
        componentInfo.getLocationList().add(0, locationInfo);
    }

    /**
     * Phones and pads get an offline report only when their fcsnStatus is "enable" and the
     * component is offline; an online phone keeps its cloud locations.
     */
    private void mergeOfflineLocationForPhone(FDevice device, ComponentInfo componentInfo) {
        OfflineLocationInfo offlineLocationInfo = offlineLocationInfoMap.get(device.getFid() + componentInfo.getComponentId());
        if (offlineLocationInfo == null) {
            return;
        }
        if ("enable".equals(device.getFcsnStatus()) && !componentInfo.getOnline()) {
            insertOfflineLocation(componentInfo, offlineLocationInfo);
        }
    }


    /**
     * Starts a cloud-only reload when updateFrontIsNotTime is non-zero, whatever its value.
     */
    public void checkNeedRefreshFrontState() {
        Logger.info("now:" + System.currentTimeMillis() + " updateFrontIsNotTime:" + updateFrontIsNotTime);
        if (updateFrontIsNotTime != 0) {
            onlyUpdateCloudList();
        }
    }

    /**
     * Starts a full load, then tells list listeners right away that loading has begun; results
     * come later through onMoveToNext.
     */
    public void updateListIfInFront() {
        Logger.error("updateListIfInFront: login state:");
        updateList();
        notifyLoading();
    }

    public void updateListByLoginStateChange() {
        boolean userLogIn = AccountHelper.isUserLoggedIn(Application.getCurrent());
        Logger.error("updateListByLoginStateChange loginFlag:" + loginFlag + ",userLogIn:" + userLogIn);
        // Flipping the flag keeps it in step with the live state, so repeated calls with no change
        // do nothing. On logout the list and the database are cleared under the class lock, and an
        // empty list is sent to listeners.
        if (loginFlag != userLogIn) {
            this.loginFlag = !loginFlag;
            if (userLogIn) {
                updateListIfInFront();
            } else {
                synchronized (DeviceListBusiness.class) {
                    list.clear();
                    //退出登录时清空数据库
                    DeviceDataManager.INSTANCE.clearDB();
                }
                notifyUpdateList();
                notifyUpdateDetail();
            }
        }
    }

    /**
     * Reloads only if more than 120000 ms (two minutes) have passed since the last updateList
     * call.
     */
    public void updateListFromListViewOnAttached() {
        if (System.currentTimeMillis() - lastUpdateTime > 120000) {
            Logger.info("updateList From ListViewOnAttached");
            updateList();
        }
    }

    public void updatePhoneOrPadLocalInfo(String deviceId, NoiseInfo noiseInfo) {
        Logger.info("updatePhoneOrPadLocalInfo:" + deviceId);

        // The database update targets the component id formed from the ALLDEVICES ordinal as a
        // string.
        DeviceDataManager.INSTANCE.updateComponentNoiseInfo(deviceId,
                Integer.toString(FindDeviceEnums.ComponentType.ALLDEVICES.ordinal()), noiseInfo, (it) -> null);

        // In memory, the noise info goes on the first component of the first entry with the fid.
        // Listeners are told directly, without re-running the location merge.
        if (list != null && list.size() > 0) {
            int position = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFid().equals(deviceId)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                List<ComponentInfo> componentInfoList = list.get(position).getComponentInfo();
                if (componentInfoList != null && componentInfoList.size() > 0) {
                    componentInfoList.get(0).setNoiseInfo(noiseInfo);
                }
                notifyUpdateListListener();
            }
        }
    }

    /**
     * Flips a "lost" self entry to "on" locally, then asks for a detail refresh 5000 ms later.
     * Clearing earlier messages first means repeated calls leave a single refresh pending.
     */
    public void updateSelfFromLost() {
        FDevice selfDevice = getSelfDeviceInfo();
        if (selfDevice != null && selfDevice.getStatus().equals("lost")) {
            selfDevice.setStatus("on");
            notifyUpdateList();
            notifyUpdateDetail();
            Logger.info("updateSelfFromLost");
            handler.removeMessages(WHAT_UPDATE_SELF);
            handler.sendEmptyMessageDelayed(WHAT_UPDATE_SELF, 5000);
        }
    }

    @Override
    public void selfLocationChange(double lat, double lng, String address, String addressComponent, String coordinateType) {
        selfDeviceLng = lng;
        selfDeviceLat = lat;
        if (!TextUtils.isEmpty(addressComponent)) {
            selfAddressComponent = addressComponent;
        }
        if (!TextUtils.isEmpty(address)) {
            selfDeviceAddress = address;
        }
        selfAddressUpdateTime = System.currentTimeMillis();
        selfDeviceCoordinateType = coordinateType;
        notifyUpdateList();           //刷新自己的位置信息
        notifyUpdateDetail();
    }

    @Override
    public void onChange(NearDeviceInfo info, ChangeChannel channel, Set<ChangeEvent> events) {
        DeviceChangeDeduplicator.logDeviceStatusChange(info, channel);

        notifyUpdateList();
        notifyUpdateDetail();
    }

    @Override
    public void onStateChange(boolean state) {
        notifyUpdateList();
        notifyUpdateDetail();
    }

    @Override
    public void onInitSuccess(Map<String, NearDeviceInfo> deviceMap) {

    }

    /**
     * Records the time and login state, then loads database and cloud data. The periodic cloud
     * reload is scheduled only when someone is listening.
     */
    private void updateList() {
        lastUpdateTime = System.currentTimeMillis();
        loginFlag = AccountHelper.isUserLoggedIn(Application.getCurrent());
        Logger.info(TAG, "updateList");
        CoreServer.getInstance().executeMission(getLoadDeviceListMission());
        if (!deviceListUpdateListeners.isEmpty()) {
            CoreServer.getInstance().executeNotNowMission(getTimerLoadCloudDeviceListMission());
        }
    }

    public void onlyUpdateCloudList() {
        Logger.info(TAG, "onlyUpdateCloudList");
        CoreServer.getInstance().executeMission(getLoadCloudDeviceListMission());
    }

    @WorkerThread
    public void syncUpdateList() {
        List<FDevice> deviceList = DeviceDataManager.INSTANCE.syncLoadRemoteData();
        if (!deviceList.isEmpty()) {
            replaceList(deviceList);
        }
        notifyUpdateList();
    }

    /**
     * Duplicates and null are ignored. A new listener either starts a load, when the list is
     * empty, or gets an immediate onUpdate from the current data.
     */
    public void addDeviceListUpdateListener(DeviceListUpdateListener listener) {
        if (listener != null && !deviceListUpdateListeners.contains(listener)) {
            deviceListUpdateListeners.add(listener);
            if (list == null || list.isEmpty()) updateList();
            else listener.onUpdate();
        }
    }

    /**
     * Cancels the periodic reload by mission name once no listeners remain.
     */
    public void removeDeviceListUpdateListener(DeviceListUpdateListener listener) {
        deviceListUpdateListeners.remove(listener);
        if (deviceListUpdateListeners.isEmpty()) {
            CoreServer.getInstance().cancelNotNowMission(getTimerLoadCloudDeviceListMission().getMissionName(), false);
        }
    }

    /**
     * Clears every listener and always cancels the periodic reload.
     */
    public void clearDeviceListUpdateListener() {
        deviceListUpdateListeners.clear();
        CoreServer.getInstance().cancelNotNowMission(getTimerLoadCloudDeviceListMission().getMissionName(), false);
    }

    /**
     * Pipeline order: cache image URLs, merge positions for devices that have components, copy
     * StateCache data, then sort and swap. Exceptions only print a stack trace, so listeners are
     * still told with whatever state was reached.
     */
    private void notifyUpdateList() {
        try {
            list.forEach(FDevice -> {
                DeviceImageCache.cacheAllImageUrls(FDevice);
                if (FDevice.getComponentInfo() == null) return;

                handleDeviceLocation(FDevice);
            });

            mergeLocalData();
            List<FDevice> copyList = sortDeviceList(list);
            replaceList(copyList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyUpdateListListener();
    }

    /**
     * The clear and the addAll run under the class lock, which is shared with mergeLocalData and
     * the other whole-list edits.
     */
    private void replaceList(List<FDevice> deviceList) {
        synchronized (DeviceListBusiness.class) {
            list.clear();
            list.addAll(deviceList);
        }
    }

    /**
     * Does nothing without a detail listener. If the fid appears under several accounts, onUpdate
     * is called once per matching entry.
     */
    private void notifyUpdateDetail() {
        if (deviceDetailUpdateListener != null) {
            String fid = deviceDetailUpdateListener.getFid();
            List<FDevice> targetList = new ArrayList<>();
            list.forEach(fDevice -> {
                if (fDevice.getFid().equals(fid)) {
                    targetList.add(fDevice);
                }
            });
            targetList.forEach(fDevice -> {
                deviceDetailUpdateListener.onUpdate(fDevice);
            });
        }
    }

    private void notifyError(ErrorEvent error) {
        for (DeviceListUpdateListener listener : deviceListUpdateListeners) {
            listener.onError(error);
        }
    }

    private void notifyLoading() {
        for (DeviceListUpdateListener listener : deviceListUpdateListeners) {
            listener.onLoading();
        }
    }

    private void notifyUpdateListListener() {
        // With no listeners the method only logs; the loop below then has nothing to call.
        if (deviceListUpdateListeners.isEmpty()) {
            Logger.info("deviceListUpdateListeners size " + deviceListUpdateListeners);
        }
        for (DeviceListUpdateListener listener : deviceListUpdateListeners) {
            listener.onUpdate();
        }
    }

    /**
     * Removes every entry with this fid, whatever its user, and deletes the fid from the database.
     * Listeners are told without a re-sort.
     */
    public void deleteDevice(FDevice device) {
        if (device == null) {
            Logger.error("device is null");
            return;
        }
        Logger.info("deleteDevice:" + device.getFid());

        list.removeIf(fDevice -> fDevice.getFid().equals(device.getFid()));
        DeviceDataManager.INSTANCE.deleteDeviceIDForDataBase(device.getFid());
        notifyUpdateListListener();
    }

    public void mergeLocalData() {
        // Locks the same class object as replaceList, since the private constructor makes this
        // object's runtime class DeviceListBusiness. Components are iterated over a copy of their
        // list.
        synchronized (this.getClass()) {
            for (FDevice fDevice : list) {
                final String fid = fDevice.getFid();
                List<ComponentInfo> infos = fDevice.getComponentInfo();
                if (infos != null) for (ComponentInfo compInfo : new ArrayList<>(infos)) {
                    final String compId = compInfo.getComponentId();
                    NearDeviceInfo deviceInfo = StateCache.getInstance().getInfo(fid, compId);
                    updateDeviceIfNeeded(compInfo, deviceInfo);
                }
            }
        }
    }

    /**
     * Skips the component when there is no cache entry. For iPhones the cache only sets the online
     * flag from iosAppRunning.
     */
    private void updateDeviceIfNeeded(ComponentInfo compInfo, NearDeviceInfo deviceInfo) {
        if (deviceInfo == null || compInfo == null) {
            return;
        }
        DeviceChangeDeduplicator.logDeviceInfo("UpdateDeviceIfNeeded", deviceInfo);
        if ("apple_iphone".equals(deviceInfo.deviceType)) {
            Logger.info("newInfo is apple, update online only");
            compInfo.setOnline(deviceInfo.iosAppRunning);
            return;
        }
        BatteryInfo compBatteryInfo = compInfo.getBatteryInfo();
        // Uses the component's battery timestamp as the baseline, or 0 when there is no battery
        // info, so any cache entry counts as newer.
        long currentTimestamp = (compBatteryInfo != null) ? compBatteryInfo.getClientUpdateTime() : 0;

        if (compInfo.getMiEarphonesComponentStatus() == null) {
            compInfo.setMiEarphonesComponentStatus(new MiEarphonesComponentStatus(deviceInfo.wearing, deviceInfo.inbox));
        }

        // Online state comes from mmaConnected for the mma types when it is non-null, and from
        // airpodsConnected for AirPods; other types keep the cloud value.
        if (deviceInfo.mmaConnected != null && MMA_DEVICE_TYPES.contains(deviceInfo.deviceType)) {
            compInfo.setOnline(deviceInfo.mmaConnected);
        }
        if ("apple_airpods".equals(deviceInfo.deviceType)) {
            compInfo.setOnline(deviceInfo.airpodsConnected);
        }

        long newTimestamp = deviceInfo.lastUpdateTime;
        // Ties count as newer. With a battery time of 1000, a cache time of 1000 updates battery,
        // charging and wearing, while 900 leaves them and only logs.
        if (newTimestamp >= currentTimestamp) {
            if (compInfo.getBatteryInfo() == null) {
                compInfo.setBatteryInfo(new BatteryInfo(deviceInfo.batteryLevel, deviceInfo.inbox, deviceInfo.lastUpdateTime));
            } else {
                compInfo.getBatteryInfo().setBatteryLevel(deviceInfo.batteryLevel);
                compInfo.getBatteryInfo().setClientUpdateTime(deviceInfo.lastUpdateTime);
                compInfo.getBatteryInfo().setCharging(deviceInfo.inbox);
            }

            if (compInfo.getMiEarphonesComponentStatus() == null) {
                compInfo.setMiEarphonesComponentStatus(new MiEarphonesComponentStatus(deviceInfo.wearing, deviceInfo.inbox));
            } else {
                compInfo.getMiEarphonesComponentStatus().setWearing(deviceInfo.wearing);
                compInfo.getMiEarphonesComponentStatus().setInBox(deviceInfo.inbox);
            }

            if (compInfo.getBatteryInfo() != null) {
                compInfo.getBatteryInfo().setClientUpdateTime(newTimestamp);
            }
        } else {
            Logger.debug(TAG, "newInfo is not newer than currentTimestamp newTimestamp" + newTimestamp + " currentTimestamp: " + currentTimestamp);
            Logger.debug(TAG, "newInfo is not newer componentInfo " + compInfo);
        }
    }

    /**
     * Keeps only devices that support finding. The order is: this device first, then the current
     * account's other devices, then other accounts' devices grouped by account in first-seen
     * order. Each group is sorted by sortUserDevices.
     */
    public static List<FDevice> sortDeviceList(List<FDevice> list) {
        String currentAccount = AccountHelper.getAccountName(Application.getCurrent());
        String currentFid = DeviceFidManager.getFid(Application.getCurrent());
        List<FDevice> sortedDeviceList = new ArrayList<>();
        List<FDevice> otherDevices = new ArrayList<>();
        FDevice selfDevice = null;
        for (FDevice device : list) {
            if (!DeviceExtensionsKt.supportFindApp(device)) { // 跳过不支持查找的设备
                continue;
            }
            if (device.getFid().equals(currentFid)) {
                selfDevice = device;
            } else {
                otherDevices.add(device);
            }
        }

        Map<String, List<FDevice>> accountToDevices = new LinkedHashMap<>();
        for (FDevice device : otherDevices) {
            accountToDevices.computeIfAbsent(device.getUserId(), k -> new ArrayList<>()).add(device);
        }

        for (List<FDevice> devices : accountToDevices.values()) {
            sortUserDevices(devices);
        }

        if (selfDevice != null) {
            sortedDeviceList.add(selfDevice);
        }

        // 添加当前账号的其他设备
        if (accountToDevices.containsKey(currentAccount)) {
            sortedDeviceList.addAll(accountToDevices.get(currentAccount));
            accountToDevices.remove(currentAccount);
        }

        // 添加其他账号的设备
        for (List<FDevice> devices : accountToDevices.values()) {
            sortedDeviceList.addAll(devices);
        }

        return sortedDeviceList;
    }

    /**
     * Within an account, devices whose first component is online come first; among equals, the
     * newer latest location comes first. For example, two online devices with times 500 and 800
     * sort with 800 first.
     */
    private static void sortUserDevices(List<FDevice> devices) {
        devices.sort((device1, device2) -> {
            boolean isOnline1 = device1.getComponentInfo().get(0).getOnline();
            boolean isOnline2 = device2.getComponentInfo().get(0).getOnline();

            if (isOnline1 != isOnline2) {
                return Boolean.compare(isOnline2, isOnline1);
            }

            long updateTime1 = getLatestUpdateTime(device1);
            long updateTime2 = getLatestUpdateTime(device2);

            return Long.compare(updateTime2, updateTime1);
        });
    }

    /**
     * Any non-zero time makes checkNeedRefreshFrontState reload the cloud list; passing 0 turns
     * that off.
     */
    public void setUpdateFrontIsNotTime(long time) {
        this.updateFrontIsNotTime = time;
    }

    /**
     * The log shows true when the listener is being cleared.
     */
    public void setDeviceDetailUpdateListener(DeviceDetailUpdateListener listener) {
        Logger.info("setDeviceDetailUpdateListener" + (listener == null));
        this.deviceDetailUpdateListener = listener;
    }

    @Override
    public void onOfflineLocationUpdate(List<OfflineLocationInfo> locationInfo) {
        locationInfo.forEach((it) -> {
            offlineLocationInfoMap.put(it.fid + it.componentId, it);
        });
        notifyUpdateList();
        notifyUpdateDetail();
    }

    /**
     * Called by getDeviceAsync with the found device, or with null when the keys are empty, on
     * error, after five updates or on timeout.
     */
    public interface DeviceResultCallback {
        void onResult(FDevice device);
    }


    /**
     * onLoading has an empty default, so listeners that show no loading state can skip it.
     */
    public interface DeviceListUpdateListener {
        void onUpdate();

        default void onLoading() {

        }

        void onError(ErrorEvent error);
    }

    /**
     * The fid chooses which devices notifyUpdateDetail sends; with no fid set, no entry matches,
     * since fid.equals is called on each entry and the null argument matches nothing.
     */
    public static abstract class DeviceDetailUpdateListener {
        String fid;

        public abstract void onUpdate(FDevice fDevice);

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }
    }

    /**
     * The instance is created when Holder is first initialized, which the JVM does on the first
     * getInstance call, so construction and listener registration happen once.
     */
    public static class Holder {
        private final static DeviceListBusiness INSTANCE = new DeviceListBusiness();

        private Holder() {}

        public static DeviceListBusiness getInstance() {
            return Holder.INSTANCE;
        }
    }
}
