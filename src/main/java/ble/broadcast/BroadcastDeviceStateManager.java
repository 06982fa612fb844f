/*
 * Keeps an in-memory and database record of find-device Bluetooth broadcasts heard by this phone,
 * and tells registered listeners when a tracked component changes. onBroadcastReceived hands each
 * hex payload to a dedicated worker thread, where it is parsed, split into per-component objects
 * by convertToDevices, and compared with the cached copy in devicesByFid. A change fires listener
 * callbacks, may trigger a blocking location fix that fills the row, and schedules a 180-second
 * timeout that later starts an online-sync mission; the row is then written to the database. Most
 * public data methods first call ensureInitialized, which loads recent rows into memory once under
 * a class-wide lock.
 */
package ble.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.historylocation.HaversineDistance;
import com.xiaomi.finddevice.coreserver.business.location.CTANotAgreeException;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.coreserver.business.location.LocationTimeoutException;
import com.xiaomi.finddevice.coreserver.business.sync.ReportOnlineBroadCastBusiness;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.FindMyBroadcastDao;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;
import com.xiaomi.finddevice.protocol.FindMyBroadcastParser;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;

import app.device.common.AccountHelper;
import app.device.common.DigestUtil;
import app.device.common.TimeUtils;

import account.auth.CloudApi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import notify.BroadcastListener;
import notify.LowBatteryNotifier;
import notify.TrackingNotifier;

import app.bluetooth.CoordinateUtils;
import app.bluetooth.DeviceChangeDeduplicator;
import app.bluetooth.DeviceFidManager;
import bluetooth.HashHelper;
import app.bluetooth.NativePolicy;

import encoding.Base64Util;

import app.proxy.Logger;

import app.ble2.HexUtils;

import app.device.DeviceUtils;

import broadcast.BroadcastData;

import app.devicestate.ChangeChannel;
import app.devicestate.DeviceStatesManager2;
import app.devicestate.NearDeviceInfo;
import app.devicestate.StatesBinding;

/**
 * Ties this manager to the BLE change channel. The caches and listener registries below are shared
 * between the worker thread and the threads calling the public methods.
 */
@StatesBinding(changeChannel = ChangeChannel.BLE)
public class BroadcastDeviceStateManager implements DeviceStatesManager2 {
    public static final String TAG = "BroadcastDeviceStateManager";

    /**
     * 200 MB is 209,715,200 bytes. When less is free, reloadStates refuses to load, and every
     * method guarded by ensureInitialized then bails out.
     */
    public static final long MIN_AVAILABLE_STORAGE_BYTES = 200L * 1024 * 1024; //200MB
    public static final String ERROR_SOURCE_EID = "ERROR_SOURCE_EID";


    /**
     * The instance is created eagerly when the class loads, so the worker thread starts and the
     * location client is resolved the first time the class is touched.
     */
    public static final BroadcastDeviceStateManager INSTANCE = new BroadcastDeviceStateManager();
    /**
     * Five days is 432,000,000 ms. reloadStates deletes rows last updated before now minus this
     * span.
     */
    public static final long CACHE_EXPIRE_MILLIS = Duration.ofDays(5).toMillis();
    /**
     * Three minutes is 180,000 ms. Only rows updated inside this window are loaded into
     * devicesByFid at start-up.
     */
    public static final long LOCATION_CHECK_WINDOW_MILLIS = Duration.ofMinutes(3).toMillis();
    /**
     * This is also 180,000 ms. It serves twice: as the delay of each component timeout in
     * scheduleTimeout, and as the freshness test in onPendingReportTimeout.
     */
    public static final long LOCATION_FRESH_MILLIS = Duration.ofSeconds(180).toMillis();
    /**
     * With 10,000 ms, two equal sightings 9,999 ms apart count as unchanged in shouldUpdateDevice,
     * while sightings 10,000 ms apart count as changed.
     */
    public static final long DEVICE_CHANGE_THRESHOLD_MILLIS = Duration.ofSeconds(10).toMillis();

    /**
     * This looper thread runs parsing, location, persistence and timeouts one task at a time. That
     * ordering is what keeps the plain HashMap pendingTasks consistent when only the worker
     * touches it.
     */
    public HandlerThread workerThread;
    public final Handler workerHandler;
    /**
     * Assigned only inside reloadStates. Until initialization succeeds it is null, and
     * handleReceivedBroadcast drops broadcasts in that state.
     */
    public FindMyBroadcastDao findMyBroadcastDao;
    public Context context;
    /**
     * Stays null if the constructor's lookup threw. handleLocation then retries the lookup lazily.
     */
    public FindDeviceLocationClient locationClient;
    /**
     * These processors run in insertion order for every received broadcast via notifyProcessors,
     * whether or not any component changed.
     */
    public List<BroadcastListener> locationProcessors = new ArrayList<>();
    /**
     * The map goes from fid to componentId to the latest component seen. Component ids are "1",
     * "2" and "4" for earphone parts and "0" for everything else.
     */
    public final ConcurrentHashMap<String, Map<String, BaseComponent>> devicesByFid = new ConcurrentHashMap<>();
    /**
     * Holds the outer timeout runnable for each "fid:componentId" key. Keeping it here lets
     * cancelPendingTask pull a not-yet-fired timeout off the handler.
     */
    public final Map<String, Runnable> pendingTasks = new HashMap<>();

    /**
     * Copy-on-write lists let a callback remove itself while notifyFidCallbacks is iterating,
     * without a ConcurrentModificationException.
     */
    public final Map<String, CopyOnWriteArrayList<ComponentListener>> fidCallbacks = new HashMap<>();

    public final Set<ComponentListener> globalCallbacks = new HashSet<>();

    public final Map<String, List<StateListener>> fidListeners = new HashMap<>();

    /**
     * A concurrent key set, so registerListener and unregisterListener can run on any thread while
     * notifyNearInfoChanged streams over it.
     */
    public final Set<StateListener> listeners = ConcurrentHashMap.newKeySet();

    public final Map<String, List<ComponentListener>> eidCallbacks = new HashMap<>();

    /**
     * Read and written only inside the synchronized block of reloadStates. It becomes true only
     * after the cache is loaded and the timeouts are scheduled.
     */
    public boolean initialized = false;

    /**
     * Starts the worker thread before anything can post to workerHandler. It then registers the
     * four broadcast processors and tries to obtain a location client; a failure there is only
     * logged.
     */
    public BroadcastDeviceStateManager() {
        workerThread = new HandlerThread("broadcast-state-thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        locationProcessors.add(new LowBatteryNotifier());
        locationProcessors.add(new notify.OfflineBroadcastReceiver());
        locationProcessors.add(new TrackingNotifier());
        locationProcessors.add(new notify.CheckOnlineListener());

        try {
            // Falls back to the provider context when no application instance exists yet, so the
            // database and location client still get a context.
            context = Application.getCurrent() == null ? FcsnProvider.getProviderContext() : Application.getCurrent();
            locationClient = LocationBusiness.getInstance().getLocationClient(context);
            Logger.i(TAG, "initLocationClient success");
        } catch (Exception e) {
            Logger.e(TAG, "initLocationClient failed: " + e);
            e.printStackTrace();
        }
    }

    public static BroadcastDeviceStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true only when the in-memory cache is loaded. Every call retries reloadStates on the
     * caller's thread, so a first successful call can block on database work. Low storage leaves
     * initialized false and yields false here; an exception from loading also yields false.
     */
    public final boolean ensureInitialized() {
        try {
            reloadStates();
        } catch (Exception e) {
            Logger.e(TAG, "checkAndEnsureInitialized: Initialization exception: " + e);
            return false;
        }

        if (initialized) {
            Logger.i(TAG, "checkAndEnsureInitialized: Initialization successful");
            return true;
        } else {
            Logger.e(TAG, "checkAndEnsureInitialized: Initialization failed");
            return false;
        }
    }


    /**
     * Runs at most once successfully per process. The class-level lock stops init() on the worker
     * thread and ensureInitialized() on another thread from both loading. A low-storage early
     * return leaves initialized false, so a later call tries again.
     */
    @Override
    public void reloadStates(){
        synchronized (BroadcastDeviceStateManager.class) {
            if (initialized) {
                return;
            }
            if (!hasEnoughStorage()) {
                Logger.e(TAG, "loadData: Insufficient storage space, skip initialization");
                return;
            }
            findMyBroadcastDao = AppDatabase.Companion.getInstance(this.context).findMyBroadcastDao();
            Logger.i("BroadcastDeviceStateManager init");
            long currentTimeMillis = TimeUtils.currentServerTime();
            //缓存数据删除超过5天的
            findMyBroadcastDao.deleteOlderThan(currentTimeMillis - CACHE_EXPIRE_MILLIS);
            //缓存数据超过3分钟不显示
            List<FindMyBroadcast> broadcasts = findMyBroadcastDao
                    .getUpdatedSince(currentTimeMillis - LOCATION_CHECK_WINDOW_MILLIS);
            broadcasts.removeIf(Objects::isNull);
            // compareByUpdateTime orders newest first. Combined with the containsKey check below,
            // the newest row wins for each component. Example: rows for one fid and component "0"
            // at times 2000 and 1000 end up sorted as [2000, 1000], and the 2000 row is kept.
            broadcasts.sort((a, b) -> compareByUpdateTime(a, b));

            for (FindMyBroadcast broadcast : broadcasts) {
                // Rows without a fid belong to other people's devices and are never cached in
                // memory.
                if (TextUtils.isEmpty(broadcast.getFid())) {
                    continue;
                }
                List<BaseComponent> deviceList = convertToDevices(broadcast);
                for (BaseComponent earphoneBean : deviceList) {
                    Map<String, BaseComponent> deviceMap = devicesByFid.computeIfAbsent(earphoneBean.fid, BroadcastDeviceStateManager::createDeviceMap);
                    if (!deviceMap.containsKey(earphoneBean.componentId)) {
                        deviceMap.put(earphoneBean.componentId, earphoneBean);
                    }
                }
            }

            // Each restored component gets a fresh 180-second timeout, just as a live change
            // would. Its online-sync check therefore still runs after start-up.
            for (Map.Entry<String, Map<String, BaseComponent>> entry : devicesByFid.entrySet()) {
                for (Map.Entry<String, BaseComponent> earphoneEntry : entry.getValue().entrySet()) {
                    scheduleTimeout(entry.getKey(), earphoneEntry.getKey(), earphoneEntry.getValue());
                }
            }
            initialized = true;
        }
    }


    @Override
    public void init() {
        // Initialization happens asynchronously on the worker thread. Callers needing the cache
        // right away should go through ensureInitialized instead.
        workerHandler.post(this::reloadStates);
    }

    @Override
    @Nullable
    public NearDeviceInfo getState(String fid, String componentId) {
        // Reads only the in-memory cache without initializing it, so this returns null before the
        // first load or for an unknown pair.
        BaseComponent earphoneBean = getLocalDevice(fid, componentId);
        return earphoneBean != null?earphoneBean.toDeviceInfo(): null;
    }

    @Override
    public void registerListener(StateListener callback) {
        listeners.add(callback);
    }

    @Override
    public void registerDeviceListener(String fid, StateListener callback) {
        // fidListeners is a plain HashMap. Registration is not guarded against concurrent calls,
        // unlike the global listeners set.
        fidListeners.computeIfAbsent(fid, BroadcastDeviceStateManager::createListenerList).add(callback);
    }

    @Override
    public void unregisterListener(StateListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void unregisterDeviceListener(String fid, StateListener callback) {
        // Empty lists are dropped so that fidListeners holds no dead fids.
        List<StateListener> callbacks = fidListeners.get(fid);
        if (callbacks != null) {
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                fidListeners.remove(fid);
            }
        }
    }

    @NonNull
    @Override
    public List<NearDeviceInfo> getAllStates() {
        // Builds a fresh snapshot list on each call. Components whose info is null or has an empty
        // fid are left out by collectBleBean.
        List<NearDeviceInfo> earphoneResults = new ArrayList<>();
        devicesByFid.forEach((fid, earphones) -> collectAllBeans(earphoneResults, fid, earphones));
        return earphoneResults;
    }

    public static void collectAllBeans(List<NearDeviceInfo> results, String fid, Map<String, BaseComponent> earphones) {
        earphones.forEach((componentId, earphoneBean) -> collectBleBean(results, componentId, earphoneBean));
    }

    public static void collectBleBean(List<NearDeviceInfo> results, String componentId, BaseComponent earphoneBean) {
        NearDeviceInfo bleBean = earphoneBean.toDeviceInfo();
        if (bleBean != null && bleBean.fid != null && !bleBean.fid.isEmpty()) {
            results.add(bleBean);
        }
    }

    public final void notifyFidListener(NearDeviceInfo bleBean, StateListener callback) {
        callback.onStatesChanged(this, bleBean.fid, bleBean.componentId, bleBean);
    }

    public final void notifyGlobalListener(NearDeviceInfo bleBean, StateListener callback) {
        callback.onStatesChanged(this, bleBean.fid, bleBean.componentId, bleBean);
    }

    /**
     * Prefers the in-memory component and falls back to the newest stored row. Both paths accept
     * only data no older than ten hours (36,000,000 ms). The cached entry is also skipped when it
     * has no MAC, and a non-numeric componentId lets the fallback run. Returns null when neither
     * path yields a broadcast.
     */
    public BroadcastData getBleBroadcastBean(String fid, int componentId) {
        if (!ensureInitialized()) {
            Logger.e(TAG, "getBleBroadcastBean: Initialization failed");
            return null;
        }
        
        long cutoffTime = TimeUtils.currentServerTime() - Duration.ofHours(10).toMillis();
        
        if (!TextUtils.isEmpty(fid)) {
            Map<String, BaseComponent> earphoneMap = devicesByFid.get(fid);
            if (earphoneMap != null) {
                BaseComponent localBleBean = earphoneMap.get(String.valueOf(componentId));
                if (localBleBean != null && !TextUtils.isEmpty(localBleBean.mac) && localBleBean.lastUpdateTime >= cutoffTime) {
                    try {
                        int compId = Integer.parseInt(localBleBean.componentId);
                        return new BroadcastData(localBleBean.mac, localBleBean.eid, localBleBean.lastUpdateTime, compId);
                    } catch (NumberFormatException e) {
                        Logger.w(TAG, "Invalid componentId format: " + localBleBean.componentId, e);
                    }
                }
            }
        }
        
        // Reached when fid is empty, nothing is cached, the cached entry is stale or MAC-less, or
        // its id fails to parse. The database query uses the same ten-hour cutoff.
        FindMyBroadcast broadcast = findMyBroadcastDao.getLatestByFidAndComponent(
                fid, String.valueOf(componentId), cutoffTime);
        
        if (broadcast != null) {
            return new BroadcastData(
                    broadcast.getMac(), broadcast.getEid(), 
                    broadcast.getLastUpdateTime(), broadcast.getComponentId());
        }
        
        Logger.d(TAG, "No BleBroadcastBean found - fid: " + fid + ", componentId: " + componentId);
        return null;
    }

    public void updateBroadcasts(List<FindMyBroadcast> broadcasts) {
        if (!ensureInitialized()) {
            Logger.e(TAG, "updateBroadcast: Initialization failed");
            return;
        }

        // Writes to the database only. The in-memory devicesByFid is not touched, so cached
        // components stay as they were.
        findMyBroadcastDao.updateAll(broadcasts);
    }

    public List<FindMyBroadcast> getBroadcastsByEid(String eid) {
        if (!ensureInitialized()) {
            Logger.e(TAG, "getBroadcastByEid: Initialization failed");
            return Collections.emptyList();
        }

        return findMyBroadcastDao.getByEid(eid);
    }

    public List<FindMyBroadcast> getBroadcastsBySourceEid(String sourceEid) {
        if (!ensureInitialized()) {
            Logger.e(TAG, "getBroadcastBySourceEid: Initialization failed");
            return Collections.emptyList();
        }

        return  findMyBroadcastDao.getBySourceEid(sourceEid);
    }


    /**
     * historyTime is a span back from now, not a timestamp. For example, 3,600,000 asks for rows
     * of that source since one hour ago.
     */
    public List<FindMyBroadcast> getBroadcastsBySourceEidSince(String sourceEid, long historyTime) {
        if (!ensureInitialized()) {
            Logger.e(TAG, "getBroadcastBySourceEidAtTime: Initialization failed");
            return Collections.emptyList();
        }

        return  findMyBroadcastDao.getBySourceSince(sourceEid,TimeUtils.currentServerTime() - historyTime);
    }


    /**
     * Both keys must be non-empty. Otherwise, or when the fid is unknown, the result is null.
     */
    public BaseComponent getLocalDevice(String fid, String componentId) {
        if (!TextUtils.isEmpty(fid) && !TextUtils.isEmpty(componentId)) {
            Map<String, BaseComponent> earphoneMap = devicesByFid.get(fid);
            if (earphoneMap != null) {
                BaseComponent bean = earphoneMap.get(componentId);
                Logger.d(TAG, "getLocalDevice: LocalDevice = " + bean);
                return bean;
            }
        }
        return null;
    }

    /**
     * Always returns a new, possibly empty list that the caller may modify without touching the
     * cache.
     */
    public List<BaseComponent> getDevicesByFid(String fid){
        List<BaseComponent> output = new ArrayList<>();
        if(TextUtils.isEmpty(fid)){
             return output;
        }
        Map<String,BaseComponent> devices = devicesByFid.get(fid);
        if(devices != null){
            output.addAll(devices.values());
        }
        return output;
    }

    public List<FindMyBroadcast> getNearBroadcasts() {
        if (!ensureInitialized()) {
            Logger.e(TAG, "getNearBroadcast: Initialization failed");
            return Collections.emptyList();
        }

        // trackingNoticeSecs is in seconds and is scaled to milliseconds. For example, 600 gives
        // rows updated since now minus 600,000 ms.
        long trackingTime = TimeUtils.currentServerTime() -
                NativePolicy.getInstance().trackingNoticeSecs * 1000L;

        return findMyBroadcastDao.getRecentSince(trackingTime);
    }


    public List<FindMyBroadcast> getOfflineUnreportedBroadcasts() {
        if (!ensureInitialized()) {
            Logger.e(TAG, "getOfflineUnReportBroadcast: Initialization failed");
            return Collections.emptyList();
        }

        // Takes the DAO through Application.getCurrent() rather than the findMyBroadcastDao field
        // set during initialization.
        return AppDatabase.Companion.getInstance(Application.getCurrent()).findMyBroadcastDao().getUnreportedCoordinateBroadcasts();
    }

    public List<FindMyBroadcast> getTrackUnreportedBroadcasts() {
        if (!ensureInitialized()) {
            Logger.e(TAG, "getTrackUnReportBroadcast: Initialization failed");
            return Collections.emptyList();
        }

        return AppDatabase.Companion.getInstance(Application.getCurrent()).findMyBroadcastDao().getUnreportedTrackable();
    }

    public void addEidCallback(String eid, ComponentListener callBack) {
        // These lists are plain ArrayLists, unlike the copy-on-write lists used for fid callbacks.
        eidCallbacks.computeIfAbsent(eid, BroadcastDeviceStateManager::createCallbackList).add(callBack);
    }

    public void removeEidCallback(String eid, ComponentListener callBack) {
        List<ComponentListener> callbacks = eidCallbacks.get(eid);
        if (callbacks != null) {
            callbacks.remove(callBack);
            if (callbacks.isEmpty()) {
                eidCallbacks.remove(eid);
            }
        }
    }

    public void addFidCallback(String fid, ComponentListener callBack) {
        fidCallbacks.computeIfAbsent(fid, BroadcastDeviceStateManager::createCopyOnWriteList).add(callBack);
    }

    public void removeFidCallback(String fid, ComponentListener callBack) {
        List<ComponentListener> callbacks = fidCallbacks.get(fid);
        if (callbacks != null) {
            callbacks.remove(callBack);
            if (callbacks.isEmpty()) {
                fidCallbacks.remove(fid);
            }
        }
    }

    public void addGlobalCallback(ComponentListener callBack) {
        globalCallbacks.add(callBack);
    }

    public void removeGlobalCallback(ComponentListener callBack) {
        globalCallbacks.remove(callBack);
    }

    /**
     * The initialization check runs on the caller's thread, so a broadcast heard before the first
     * successful load is dropped rather than queued. Parsing and all later work happen on the
     * worker thread in arrival order.
     */
    public void onBroadcastReceived(String fcsnString, final int rssi, final String address, final Long timestamp, final boolean isGaode, String dataSource) {
        if (!ensureInitialized()) {
            Logger.e(TAG, "onBroadcastReceived: Initialization failed, ignore broadcast");
            return;
        }

        Runnable task = () -> handleReceivedBroadcast(fcsnString, rssi, address, timestamp, isGaode, dataSource);
        workerHandler.post(task);
    }

    public final void handleReceivedBroadcast(String fcsnString, int rssi, String address, Long timestamp, boolean isGaode, String dataSource) {
        // A parse result of null, or a missing DAO, ends handling here with nothing stored and no
        // one notified.
        FindMyBroadcast findMyBroadcast = FindMyBroadcastParser.INSTANCE.parse(HexUtils.hexToBytes(fcsnString), rssi, address, timestamp);
        Logger.d(TAG, "onBroadcastReceived: findMyBroadcast = " + findMyBroadcast);
        if (findMyBroadcast == null || findMyBroadcastDao == null) {
            Logger.i(TAG, "onBroadcastReceived: findMyBroadcast is null or dao is null, ignore.");
            return;
        }

        FindDeviceStatusManagerInternal findDeviceStatusManagerInternal = FindDeviceStatusManagerInternal.get(context);
        // When the find-device feature was last known to be off, only broadcasts that carry a fid,
        // meaning this account's own devices, are processed.
        if (!findDeviceStatusManagerInternal.isLastStatusOpen() && TextUtils.isEmpty(findMyBroadcast.getFid())) {
            Logger.i(TAG, "onBroadcastReceived: find device is closed and fid is empty, skip broadcast.");
            return;
        }

        // 附近广播（业务类型0x0203）没有fid时视为别人的广播，过滤掉
        if (TextUtils.isEmpty(findMyBroadcast.getFid()) && findMyBroadcast.getBusinessType() == 515) {
            Logger.i(TAG, "onBroadcastReceived: nearby broadcast is not belong to this account, ignore.");
            return;
        }

        saveAndNotify(findMyBroadcast, isGaode, dataSource);
    }

    /**
     * Order matters here. Per-component change detection and notification come first, then the
     * optional location fix (which itself inserts the row), then the processors, then the
     * reporting and final save. newEid is captured before any of these writes, because they would
     * make the eid look already known.
     */
    public final void saveAndNotify( FindMyBroadcast findMyBroadcast, final boolean isGaode, String dataSource){
        // Creates an empty per-fid map on first sight. Broadcasts with an empty fid share the ""
        // entry, but the put below skips components whose fid is empty.
        Map<String, BaseComponent> earphoneMap = devicesByFid.computeIfAbsent(findMyBroadcast.getFid(),
                BroadcastDeviceStateManager::createFidDeviceMap);

        List<BaseComponent> deviceList = convertToDevices(findMyBroadcast);
        boolean newEid = !findMyBroadcastDao.existsByEid(findMyBroadcast.getEid());
        // 处理定位相关
        for (BaseComponent currentEarphone : deviceList) {
            // Sets the broadcast's componentId to 0 for tag, watch and band components before the
            // row is saved.
            updateComponentId(currentEarphone, findMyBroadcast);
            String taskKey = deviceKey(currentEarphone);
            BaseComponent prevEarphone = earphoneMap.get(currentEarphone.componentId);
            // An unchanged component only refreshes its fid callbacks. Timeouts, global listeners
            // and location run only when shouldUpdateDevice reports a change.
            boolean deviceChanged = this.shouldUpdateDevice(prevEarphone, currentEarphone);
            if (deviceChanged) {
                if (!TextUtils.isEmpty(currentEarphone.fid)) {
                    earphoneMap.put(currentEarphone.componentId, currentEarphone);
                }
                // Cancelling before rescheduling keeps one timeout per key. Repeated changes thus
                // push the online-sync check to 180 s after the most recent change.
                cancelPendingTask(taskKey);
                scheduleTimeout(currentEarphone.fid, currentEarphone.componentId, currentEarphone);
                notifyDeviceChanged(currentEarphone);
                //处理定位
                handleLocation(findMyBroadcast, isGaode, currentEarphone);
            } else {
                notifyFidCallbacks(currentEarphone.fid, currentEarphone);
            }
        }


        // 处理其他定位相关回调
        notifyProcessors(findMyBroadcast, deviceList);


        // 其余的广播处理动作
        // A row already stored by the location step would hide a first sighting from saveBroadcast.
        if (newEid && findMyBroadcastDao.existsByEid(findMyBroadcast.getEid())) {
            long lastUpdateTime = findMyBroadcast.getLastUpdateTime() == null ? 0 : findMyBroadcast.getLastUpdateTime();
            reportReceiveBroadcast(context, lastUpdateTime, findMyBroadcast.getEid(), dataSource,
                    broadcastToJson(findMyBroadcast).toString());
        }
        // For a new eid with no row stored by the location step, saveBroadcast's own existence
        // check sends the received-broadcast report. Either way, a given sighting is reported at
        // most once here.
        saveBroadcast(findMyBroadcast, dataSource, deviceList);
    }


    /**
     * Fetches a location fix synchronously on the worker thread and passes it to applyLocation. In
     * the background the fix is skipped when any of these holds: this eid was located within the
     * per-eid interval, the global quota count is reached, or the battery is at or below the
     * threshold for a business type other than 515. A foreground app always proceeds.
     */
    public final void handleLocation(FindMyBroadcast findMyBroadcast, boolean isGaode, BaseComponent currentEarphone) {
        boolean appForeground = FindMainActivity.getForegroundCount(true) > 0;
        NativePolicy nativePolicy = NativePolicy.getInstance();
        boolean eidLocatedInLastNMinutes = findMyBroadcastDao.countLocationQuotaByEid(findMyBroadcast.getEid(), TimeUtils.currentServerTime() - nativePolicy.offlineMinAssistIntervalPerEid) > 0;
        boolean locatedTimesInLastNMinutes = findMyBroadcastDao.countLocationQuota(TimeUtils.currentServerTime() - nativePolicy.offlineLocationTimeWindow) >= nativePolicy.offlineMaxLocationCountInTimeWindow;
        boolean lowBattery = DeviceUtils.getBatteryLevel(context) <= nativePolicy.lowBatteryThreshold;

        // Example: app in the background, no recent fix for this eid, quota not reached, battery
        // at the threshold and business type 515. Nothing triggers, so the location is fetched.
        if (!appForeground && (eidLocatedInLastNMinutes || locatedTimesInLastNMinutes || (findMyBroadcast.getBusinessType() != 515 && lowBattery))) {
            Logger.i(TAG, "handleBroadcastWithLocation  skip location : appForeground = " + appForeground + ", eidLocatedInLastNMinutes = " + eidLocatedInLastNMinutes + ", locatedTimesInLastNMinutes = " + locatedTimesInLastNMinutes + ", lowBattery = " + lowBattery);
            return;
        }
        // The client is rebuilt here if the constructor could not create one. If rebuilding fails,
        // no location is stored for this broadcast.
        if(locationClient == null){
            try {
                Context ctx = Application.getCurrent() == null ? FcsnProvider.getProviderContext() : Application.getCurrent();
                locationClient = LocationBusiness.getInstance().getLocationClient(ctx);
            } catch (Exception e) {
                Logger.e("init location client failed: " + e);
                return;
            }
        }
        boolean isWgs84 = isGaode;
        try {
            String from = "手机广播";
            // The label passed to the statistics switches to the accessory value only when the
            // tenth byte is present and non-zero.
            if(findMyBroadcast.getTenthByte() != null && findMyBroadcast.getTenthByte() != 0 ){
                from = "配件广播";
            }
            // Blocks the worker thread until a result or an exception arrives. All queued
            // broadcasts and timeouts wait meanwhile, and a null result drops the location
            // silently.
            LocationResult result = locationClient.blockingGetLocation();
            if(result == null ){
                return;
            }
            Logger.v(TAG, "FindDeviceLocationClient success: " + result);
            if(!result.isFromCache()){
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(),result,"离线广播定位",true,"",from);
            }
            double lat = result.lat;
            double lng = result.lng;
            String coordinate = result.coordinate;
            // When isGaode is set, fixes in the autonavi or baidu systems are converted to WGS84
            // and marked "original". Fixes of other types are left as they are.
            if (isWgs84) {
                if ("autonavi".equals(coordinate)) {
                    double[] transResult = CoordinateUtils.gcj02ToWgs84(lng, lat);
                    lng = transResult[0];
                    lat = transResult[1];
                    coordinate = "original";
                } else if ("baidu".equals(coordinate)) {
                    double[] transResult = CoordinateUtils.bd09ToWgs84(lng, lat);
                    lng = transResult[0];
                    lat = transResult[1];
                    coordinate = "original";
                }
            }
            // Keeps the provider's original coordinate type, which applyLocation stores as the
            // real location type, while coordinate may now read "original" after conversion.
            String coordinateType = result.coordinate;
            boolean fromCache = result.isFromCache();
            int sdkRespCode = result.sdkRespCode;
            String locationBasis = result.locationBasis;
            // 后台定位且非缓存定位才计入定位配额
            int locationQuota = (appForeground || fromCache) ?0 : 1;
            // locationQuota is 1 only for a background fix that did not come from cache. For
            // example, a foreground or cached fix stores 0.
            applyLocation(findMyBroadcast, lat , lng , (float) result.accuracy, coordinate, locationQuota,
                    result.locationTime, currentEarphone, fromCache, sdkRespCode, locationBasis,coordinateType);
        } catch (LocationTimeoutException | CTANotAgreeException e){
            if(locationClient != null) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(),null, "离线广播定位", false, e.toString(),null);
            }
            Logger.e("blockingGetLocation error, " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the looper thread can see the interruption.
            Thread.currentThread().interrupt();
            Logger.e("blockingGetLocation interrupted, " + e);
        }

    }


    /**
     * Returns the first broadcast in list order that has a non-empty sourceEid, or null for a
     * null, empty or unmatched list.
     */
    public final FindMyBroadcast findSourceBroadcast(List<FindMyBroadcast> broadcasts) {
        if(broadcasts == null || broadcasts.isEmpty()){
            return null;
        }
        for(FindMyBroadcast broadcast : broadcasts){
            if(!TextUtils.isEmpty(broadcast.getSourceEid())){
                return broadcast;
            }
        }
        return null;
    }

    /**
     * Copies the fix onto the broadcast, turning null numbers into 0 and null type strings into
     * "". Broadcasts without a fid also get the source-grouping and distance fields filled in.
     * processBroadcast then notifies listeners and stores the row.
     */
    public final void applyLocation(FindMyBroadcast findMyBroadcast, Double latitude, Double longitude, Float accuracy, String coordinateType, int locationQuota, Long locationTime, BaseComponent device, boolean isCacheLocation, int sdkRespCode, String locationBasis, String coordinateTypeAdv) {
        if (findMyBroadcast == null) {
            Logger.e("findMyBroadcast is null!");
            return;
        }
        findMyBroadcast.setLatitude(latitude == null ? 0 : latitude);
        findMyBroadcast.setLongitude(longitude == null ? 0 : longitude);
        findMyBroadcast.setAccuracy(accuracy == null ? 0 : accuracy);
        findMyBroadcast.setCoordinateType(coordinateType == null ? "" : coordinateType);
        findMyBroadcast.setLocationRealType(coordinateTypeAdv == null ? "" : coordinateTypeAdv);
        findMyBroadcast.setSdkResponseCode(sdkRespCode);
        findMyBroadcast.setLocationBasis(locationBasis);
        findMyBroadcast.setLocationQuota(locationQuota);
        findMyBroadcast.setLocationTime(locationTime == null ? 0 : locationTime);

        if (TextUtils.isEmpty(findMyBroadcast.getFid())) {
            String sourceEid = "";
            int locationId = 0;
            int distance = 0;
            int advType = 0;
            int trackTrust=0;
            // Source lookup and distance run only for business type 514 with both coordinates
            // non-zero. For any other fid-less broadcast the grouping fields end up as "" and 0.
            if(findMyBroadcast.getBusinessType() == 514){
                if (latitude != null && latitude != 0 && longitude != null && longitude != 0) {
                    List<FindMyBroadcast> broadcastList = findMyBroadcastDao.getByEid(findMyBroadcast.getEid());
                    Logger.i("getOfflineBroadcastsByEid eid="+findMyBroadcast.getEid()+", size="+broadcastList.size());
                    FindMyBroadcast sourceEidBroadcast = broadcastList.isEmpty()?null:findSourceBroadcast(broadcastList);
                    // A server lookup happens only when no stored row for this eid carries a
                    // source eid yet. Rows marked ERROR_SOURCE_EID count as carrying one and so
                    // skip the lookup.
                    if(sourceEidBroadcast == null || TextUtils.isEmpty(sourceEidBroadcast.getSourceEid())){
                        CloudApi cloudApi = null;
                        try {
                            cloudApi = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
                            long uid = Long.parseLong(AccountHelper.getAccountName(context));
                            // The server receives the SHA-256 of the decoded eid, Base64-encoded
                            // again, rather than the raw eid.
                            String eid = Base64Util.encode(HashHelper.sha256Digest(Base64Util.decode(findMyBroadcast.getEid())));
                            String sourceEidByServer = cloudApi.getSourceOfEid(uid, DeviceFidManager.getFid(context), eid, findMyBroadcast.getLastUpdateTime());
                            if (TextUtils.isEmpty(sourceEidByServer)) {
                                // ERROR_SOURCE_EID marks a failed server lookup. It is stored as
                                // this row's source, so later broadcasts of the eid skip the lookup
                                // and store ""; the tracking report skips it.
                                sourceEid = ERROR_SOURCE_EID;
                            } else{
                                sourceEid = sourceEidByServer;
                                List<FindMyBroadcast>  broadcasts = findMyBroadcastDao.getBySourceEid(sourceEid);
                                // If the server names a source that has no stored rows,
                                // sourceEidBroadcast stays null. Neither branch below runs, so the
                                // row keeps the server's source eid with locationId and distance
                                // at 0.
                                sourceEidBroadcast = findSourceBroadcast(broadcasts);
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            Logger.e("Thread interrupted during source of eid request: " + e);
                        } catch (Exception e) { //防止出现其他异常
                            // Any failure in the lookup leaves sourceEid as "". The row is then
                            // stored with no source.
                            Logger.e("request source of eid failed: " + e);
                        }finally {
                            if(cloudApi != null){
                                cloudApi.release();
                            }
                        }
                    }
                    Logger.i("infoSameDevice  "+ sourceEidBroadcast);
                    if (sourceEidBroadcast != null && !TextUtils.equals(sourceEidBroadcast.getSourceEid(),ERROR_SOURCE_EID)) {
                        double distanceOfKilometers;
                        sourceEid = sourceEidBroadcast.getSourceEid();
                        // Distance is measured from the first row returned for the same source and
                        // location group. The source row's own position is used when that group is
                        // empty.
                        List<FindMyBroadcast> relatedBroadcasts = findMyBroadcastDao.getBySourceAndLocation(sourceEid, sourceEidBroadcast.getLocationId());
                        if (!relatedBroadcasts.isEmpty() ) {
                            FindMyBroadcast last = relatedBroadcasts.get(0);
                            Logger.i("same locationId info  "+last);
                            distanceOfKilometers = HaversineDistance.calculateDistance(last.getLatitude(), last.getLongitude(), latitude, longitude);
                        } else {
                            distanceOfKilometers = HaversineDistance.calculateDistance(sourceEidBroadcast.getLatitude(), sourceEidBroadcast.getLongitude(), latitude, longitude);
                        }
                        // Kilometres are turned into whole metres, truncated. If the distance
                        // exceeds newLocationDistance, the row opens the next location group.
                        // Example: 0.3507 km gives 350 m, and with a threshold of 200 m, a source
                        // row in group 3 makes this row group 4.
                        distance = (int)(distanceOfKilometers*1000);
                        locationId = distance > NativePolicy.getInstance().newLocationDistance ? sourceEidBroadcast.getLocationId()+1:sourceEidBroadcast.getLocationId();
                        advType = sourceEidBroadcast.getAdvTracking();
                        trackTrust = sourceEidBroadcast.getTrackTrust();
                    } else if(sourceEidBroadcast != null){
                        Logger.e("source Eid is error,eid:" + findMyBroadcast.getEid());
                        sourceEid = "";
                    }
                } else {
                    Logger.e("latitude or longitude is null ！ ："+findMyBroadcast.getEid());
                }
            }
            Logger.i("sourceEid "+sourceEid + " locationId "+locationId);
            findMyBroadcast.setSourceEid(sourceEid == null?"":sourceEid);
            findMyBroadcast.setAdvTracking(advType);
            findMyBroadcast.setDistance(distance);
            findMyBroadcast.setLocationId(locationId);
            findMyBroadcast.setTrackTrust(trackTrust);
            // Null times fall back to 0 and a null coordinate type to "", because the stat report
            // takes primitives and non-null strings.
            long finalLocationTime = locationTime != null ? locationTime : 0;
            long timestamp = findMyBroadcast.getLastUpdateTime() != null ? findMyBroadcast.getLastUpdateTime() : 0;
            String finalCoordinateType = coordinateType != null ? coordinateType : "";
            // Checked before processBroadcast inserts this row, so the stat reflects whether a
            // coordinate was already stored for the eid before this fix.
            if (!hasStoredEid(findMyBroadcast)) {
                reportLocation(context, finalLocationTime, timestamp, findMyBroadcast.getEid(), true, finalCoordinateType, isCacheLocation);
            }
        }
        processBroadcast(findMyBroadcast);
    }


    /**
     * Builds fresh component objects from the now-located broadcast, so listeners get them with
     * position filled in. The row is then inserted or replaced, and an insert failure is only
     * logged.
     */
    public final void processBroadcast(FindMyBroadcast findMyBroadcast) {
        List<BaseComponent> devices = convertToDevices(findMyBroadcast);
        for (BaseComponent device : devices) {
            device.setLocation(
                    findMyBroadcast.getLatitude(),
                    findMyBroadcast.getLongitude(),
                    findMyBroadcast.getAccuracy(),
                    findMyBroadcast.getCoordinateType(),
                    findMyBroadcast.getLocationTime()
            );
            notifyNearInfoChanged(device);
        }
        try {
            findMyBroadcastDao.insertOrReplace(findMyBroadcast);
        } catch (Exception e) {
            Logger.w("onBroadcastReceived", "Failed to insert broadcast data", e);
        }
    }

    /**
     * Runs on the worker thread 180 s after the last change of a component. The freshness test
     * only affects debug logging. The map entry is always dropped and an online-sync mission is
     * started.
     */
    public final void onPendingReportTimeout(String fid, String componentId, BaseComponent device, String key) {
        Map<String, BaseComponent> earphoneMap = devicesByFid.get(fid);
        if(earphoneMap != null){
            BaseComponent bleBean = earphoneMap.get(componentId);
            if (bleBean != null
                    && Math.abs(TimeUtils.currentServerTime() - bleBean.lastUpdateTime) <= LOCATION_FRESH_MILLIS) {
                Logger.d(TAG,  device +"device change ", false);
            }
        }
        pendingTasks.remove(key);
        //定位超时上报在线检查任务
        ReportOnlineBroadCastBusiness.getInstance().startSyncAccessoryOnlineMission(Application.getCurrent());
    }

    /**
     * The delayed runnable only re-posts this work, so the timeout body always runs as a normal
     * worker-thread message.
     */
    public final void postPendingReport(String fid, String componentId, BaseComponent device, String key) {
        workerHandler.post(() -> onPendingReportTimeout(fid, componentId, device, key));
    }

    /**
     * quitSafely lets messages already due finish while dropping delayed ones such as pending
     * timeouts. Posts made afterwards are not delivered.
     */
    public void stopWorkerThread() {
        if (workerThread != null) {
            workerThread.quitSafely();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                Logger.w(TAG, "Failed to shutdown HandlerThread", e);
            }
        }
    }

    /**
     * Removing from the map first means a timeout that has already fired is not cancelled twice. A
     * missing key is a no-op.
     */
    public final void cancelPendingTask(String key) {
        Runnable runnable = pendingTasks.remove(key);
        if (runnable != null) {
            workerHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Any error reading storage counts as not enough space, which blocks initialization.
     */
    public final boolean hasEnoughStorage() {
        try {
            long availableStorageBytes = DeviceUtils.getAvailableStorageBytes();
            boolean hasEnoughStorage = availableStorageBytes >= MIN_AVAILABLE_STORAGE_BYTES;
            Logger.i(TAG, "checkStorageSpace: availableBytes=" + availableStorageBytes + ", sufficient=" + hasEnoughStorage);
            return hasEnoughStorage;
        } catch (Exception e) {
            Logger.e(TAG, "checkStorageSpace failed: " + e);
            return false;
        }
    }

    /**
     * Example: fid "F" with component "2" gives "F:2". Null parts appear as "null" through string
     * concatenation.
     */
    public final String deviceKey(BaseComponent device) {
        return device.fid + ":" + device.componentId;
    }

    public final void updateComponentId(BaseComponent device, FindMyBroadcast broadcast) {
        // 1=标签 2=手表 3=手环
        switch (device.deviceType) {
            case 1:
            case 2:
            case 3:
                broadcast.setComponentId(0);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for a first sighting (no previous entry), an unknown type (-1), or a component
     * unequal to the cached one. Otherwise only the timestamp gap decides. Example: equal
     * components at 5,000 and 16,000 ms differ by 11,000, which reaches the 10,000 threshold, so
     * it counts as a change.
     */
    public final boolean shouldUpdateDevice(BaseComponent previous, BaseComponent current) {
        // -1 为未知设备
        if(previous == null || current.deviceType == -1){
            return true;
        }
        if(!isSameDevice(previous,current)){
            return true;
        }
        return Math.abs(current.lastUpdateTime - previous.lastUpdateTime) >= DEVICE_CHANGE_THRESHOLD_MILLIS;
    }

    /**
     * Equality follows BaseComponent.equals, which decides which fields make two sightings the
     * same.
     */
    public final boolean isSameDevice(BaseComponent previous, BaseComponent current) {
        return Objects.equals(previous, current);
    }

    /**
     * Used for unchanged sightings. Unlike notifyFidAndListeners, it does not reject an empty fid
     * and does not touch the state listeners.
     */
    public void notifyFidCallbacks(String fid, BaseComponent device) {
        List<ComponentListener> callbacks = fidCallbacks.get(fid);
        if (callbacks != null) {
            callbacks.stream().filter(Objects::nonNull).forEach(cb -> notifyFidCallbackDevice(device, cb));
        }
    }

    public void notifyEidCallbacks(String eid, BaseComponent device) {
        List<ComponentListener> callbacks = eidCallbacks.get(eid);
        if (callbacks != null) {
            callbacks.stream().filter(Objects::nonNull).forEach(cb -> notifyEidCallbackDevice(device, cb));
        }
    }

    /**
     * Notifies component callbacks first, then the state listeners through notifyNearInfoChanged.
     */
    public final void notifyGlobalCallbacks(BaseComponent device) {
        globalCallbacks.stream().filter(Objects::nonNull).forEach(cb -> notifyGlobalCallbackDevice(device, cb));
        notifyNearInfoChanged(device);
    }

    public final void notifyFidAndListeners(String fid, BaseComponent device) {
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        List<ComponentListener> callbacks = fidCallbacks.get(fid);
        if (callbacks != null) {
            callbacks.stream().filter(Objects::nonNull).forEach(cb -> notifyFidCallbackChanged(device, cb));
        }
        NearDeviceInfo bleBean = device.toDeviceInfo();
        List<StateListener> listenerList = fidListeners.get(fid);
        if (listenerList != null) {
            listenerList.stream().filter(Objects::nonNull).forEach(cb -> notifyFidListener(bleBean, cb));
        }
    }

    /**
     * Order of delivery: global callbacks and global state listeners, then per-fid callbacks and
     * listeners, then per-eid callbacks. The per-fid stage is skipped when the fid is empty.
     */
    public final void notifyDeviceChanged(BaseComponent device) {
        notifyGlobalCallbacks(device);
        notifyFidAndListeners(device.fid, device);
        notifyEidCallbacks(device.eid, device);
    }

    public final boolean hasStoredEid(FindMyBroadcast findMyBroadcast) {
        return findMyBroadcastDao.hasCoordinate(findMyBroadcast.getEid());
    }

    /**
     * Components without a fid get no timeout and never reach the online-sync check. A new timeout
     * under an existing key overwrites the map entry. The handler still holds the older runnable
     * unless cancelPendingTask ran first.
     */
    public final void scheduleTimeout(String fid, String componentId, BaseComponent device) {
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        String key = deviceKey(device);
        Runnable runnable = () -> postPendingReport(fid, componentId, device, key);
        pendingTasks.put(key, runnable);
        workerHandler.postDelayed(runnable, LOCATION_FRESH_MILLIS);
    }

    public final void notifyNearInfoChanged(BaseComponent device) {
        // Unknown components are never reported to state listeners.
        if (device.deviceType == -1) {
            return;
        }
        NearDeviceInfo bleBean = device.toDeviceInfo();
        if (bleBean != null) {
            DeviceChangeDeduplicator.logDeviceInfo("NotifyNearInfoStatusChange", bleBean);
        }
        listeners.stream().filter(Objects::nonNull).forEach(l -> notifyGlobalListener(bleBean, l));
    }

    /**
     * The received-broadcast stat is sent only when no row with this eid exists yet. The row is
     * then inserted or replaced and the returned id written back onto the broadcast. Failures are
     * only logged.
     */
    public final void saveBroadcast(FindMyBroadcast findMyBroadcast, String dataSource, List<BaseComponent> deviceList) {
        try {
            if (!findMyBroadcastDao.existsByEid(findMyBroadcast.getEid())) {
                JsonObject jsonObject = broadcastToJson(findMyBroadcast);
                long lastUpdateTime = findMyBroadcast.getLastUpdateTime() == null ? 0 : findMyBroadcast.getLastUpdateTime();
                reportReceiveBroadcast(context, lastUpdateTime, findMyBroadcast.getEid(), dataSource,
                        jsonObject.toString());
            }
            findMyBroadcast.setId(
                    findMyBroadcastDao.insertOrReplace(findMyBroadcast)
            );
        } catch (Exception e) {
            Logger.w("onBroadcastReceived", "Failed to insert broadcast data", e);
        }
    }

    public final void notifyProcessors(FindMyBroadcast findMyBroadcast, List<BaseComponent> deviceList) {
        for (BroadcastListener processor : locationProcessors) {
            processor.onBroadcast(findMyBroadcast, deviceList);
        }
    }

    // 把一个广播，分发到左耳、右耳、耳机盒三个设备
    public final List<BaseComponent> convertToDevices(FindMyBroadcast broadcast) {
        // A null componentInfo yields an empty list. The broadcast is still stored, but no
        // component is notified.
        List<BaseComponent> result = new ArrayList<>();
        String componentInfo = broadcast.getComponentInfo();
        if (componentInfo == null) return result;
        String deviceType = DeviceDataManager.getDeviceTypeFromDataBase(broadcast.getFid());
        if (deviceType != null && deviceType.equals("mi_earphones")) {
            try {
                // componentInfo is a hex number read as three byte flags: bits 16–23 for the left
                // earbud, bits 8–15 for the right, bits 0–7 for the case. Example: "010100" gives
                // left and right only, each with the broadcast MAC. "010101" adds the case under
                // id "4", and the buds take their cached MACs or "".
                long longValue = Long.parseLong(componentInfo, 16);
                boolean bLeftAvailable = ((longValue >> 16) & 0xFF) > 0;
                boolean bRightAvailable = ((longValue >> 8) & 0xFF) > 0;
                boolean bCaseAvailable = (longValue & 0xFF) > 0;
                // 开始处理具体的子部件
                if (bLeftAvailable) {
                    // When the case is present, the broadcast MAC goes to the case. Each earbud
                    // then reuses the MAC cached under its own component id, or "" if none is
                    // cached.
                    String componentMac = bCaseAvailable ? (devicesByFid.get(broadcast.getFid()) != null && !devicesByFid.get(broadcast.getFid()).isEmpty()
                            && devicesByFid.get(broadcast.getFid()).get("1") != null
                            ? devicesByFid.get(broadcast.getFid()).get("1").mac : "") : broadcast.getMac();
                    BaseComponent device = new EarphoneComponent(
                            broadcast.getEid(),
                            broadcast.getFid(),
                            "1",
                            broadcast.getComponentInfo(),
                            broadcast.getLastUpdateTime(),
                            broadcast.getRssi(),
                            componentMac);
                    device.deviceType = 0;
                    result.add(device);
                }
                if (bRightAvailable) {
                    String componentMac = bCaseAvailable ? (devicesByFid.get(broadcast.getFid()) != null && !devicesByFid.get(broadcast.getFid()).isEmpty()
                            && devicesByFid.get(broadcast.getFid()).get("2") != null
                            ? devicesByFid.get(broadcast.getFid()).get("2").mac : "") : (broadcast.getMac());
                    BaseComponent device = new EarphoneComponent(
                            broadcast.getEid(),
                            broadcast.getFid(),
                            "2",
                            broadcast.getComponentInfo(),
                            broadcast.getLastUpdateTime(),
                            broadcast.getRssi(),
                            componentMac);
                    device.deviceType = 0;
                    result.add(device);
                }
                if (bCaseAvailable) {
                    BaseComponent device = new EarphoneComponent(
                            broadcast.getEid(),
                            broadcast.getFid(),
                            "4",
                            broadcast.getComponentInfo(),
                            broadcast.getLastUpdateTime(),
                            broadcast.getRssi(),
                            broadcast.getMac());
                    device.deviceType = 0;
                    result.add(device);
                }
            } catch (NumberFormatException e) {
                // A malformed componentInfo yields an empty list rather than failing the
                // broadcast.
                Logger.w("convertToAbsLocalDevice", "Invalid componentInfo: " + componentInfo);
            }
        } else if (deviceType != null && deviceType.equals("mi_tag")) {
            BaseComponent device = new TagComponent(
                    broadcast.getEid(),
                    broadcast.getFid(),
                    "0",
                    broadcast.getComponentInfo(),
                    broadcast.getLastUpdateTime(),
                    broadcast.getRssi(),
                    broadcast.getMac());
            device.deviceType = 1;
            result.add(device);
        } else if (deviceType != null && deviceType.equals("mi_watch")) {
            BaseComponent device = new WatchComponent(
                    broadcast.getEid(),
                    broadcast.getFid(),
                    "0",
                    broadcast.getComponentInfo(),
                    broadcast.getLastUpdateTime(),
                    broadcast.getRssi(),
                    broadcast.getMac());
            device.deviceType = 2;
            result.add(device);
        } else if (deviceType != null && deviceType.equals("mi_band")) {
            BaseComponent device = new BandComponent(
                    broadcast.getEid(),
                    broadcast.getFid(),
                    "0",
                    broadcast.getComponentInfo(),
                    broadcast.getLastUpdateTime(),
                    broadcast.getRssi(),
                    broadcast.getMac());
            device.deviceType = 3;
            result.add(device);
        } else if (deviceType != null && deviceType.equals("iot_device")) {
            BaseComponent device = new IotComponent(
                    broadcast.getEid(),
                    broadcast.getFid(),
                    "0",
                    broadcast.getComponentInfo(),
                    broadcast.getLastUpdateTime(),
                    broadcast.getRssi(),
                    broadcast.getMac());
            device.deviceType = 4;
            result.add(device);
        } else {
            // Fids whose device type is not recognised become a single unknown component with an
            // empty fid. That keeps it out of the per-fid notifications and timeouts.
            BaseComponent device = new NullComponent(
                    broadcast.getEid(),
                    "",
                    "0",
                    broadcast.getComponentInfo(),
                    broadcast.getLastUpdateTime(),
                    broadcast.getRssi(),
                    broadcast.getMac());
            device.deviceType = -1;
            result.add(device);
        }
        return result;
    }

    /**
     * Empty input is ignored before any initialization work is done. Only the database is changed.
     */
    public void deleteBroadcast(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return;
        }

        if (!ensureInitialized()) {
            Logger.e(TAG, "deleteBroadcast: Initialization failed");
            return;
        }

        findMyBroadcastDao.deleteByRawDataHex(hex);
    }

    /**
     * Clears both the in-memory components and the stored rows for the fid.
     */
    public void deleteBroadcastsByFid(String fid) {
        if (TextUtils.isEmpty(fid)) {
            return;
        }

        if (!ensureInitialized()) {
            Logger.e(TAG, "deleteBroadcastsByFid: Initialization failed");
            return;
        }

        devicesByFid.remove(fid);
        findMyBroadcastDao.deleteByFid(fid);
    }

    /**
     * Hashed through DigestUtil so that statistics carry a derived value instead of the raw fid or
     * eid.
     */
    public static String getMaskedFid(Context ctx) {
        return DigestUtil.hash(DeviceFidManager.getFid(ctx));
    }

    public static String getMaskedEid(String eid) {
        return DigestUtil.hash(eid);
    }

    /**
     * Sends the received-broadcast statistic with the time, source, extra JSON and masked ids. Any
     * error is logged and not thrown, so reporting never interrupts broadcast handling.
     */
    public static void reportReceiveBroadcast(Context context ,long recvBroadcastTime,String eid,String source,String extInfo){
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("recv_broadcast_time",recvBroadcastTime);
            params.put("recv_broadcast_source",source);
            params.put("ext_info",extInfo);
            String fid = getMaskedFid(context);
            params.put("mask_fid", fid);
            String maskedEid = getMaskedEid(eid);
            params.put("mask_eid", maskedEid);
            app.stat.StatTracker.getInstance().trackStatistic("helper_receive_broadcast", params);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Booleans are sent as the strings "true" or "false". As with the other report, errors are
     * logged and swallowed.
     */
    public static void reportLocation(Context context, long locationTime, long recvBroadcastTime, String eid, boolean result, String type, boolean isCache) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("location_time", locationTime);
            params.put("recv_broadcast_time",recvBroadcastTime);
            String fid = getMaskedFid(context);
            params.put("mask_fid", fid);
            String maskedEid = getMaskedEid(eid);
            params.put("mask_eid", maskedEid);
            params.put("result", result ? "true" : "false");
            params.put("type", type);
            params.put("is_cache", isCache ? "true" : "false");
            app.stat.StatTracker.getInstance().trackEvent("helper_location", params);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    @NonNull
    public static JsonObject broadcastToJson(FindMyBroadcast broadcast) {
        JsonObject broadcastJson = new JsonObject();
        broadcastJson.addProperty("fid", broadcast.getFid());
        broadcastJson.addProperty("component_info", broadcast.getComponentInfo());
        broadcastJson.addProperty("rssi", broadcast.getRssi());
        return broadcastJson;
    }


    /**
     * The key argument is ignored. It exists only so the method fits computeIfAbsent.
     */
    public static Map<String, BaseComponent> createDeviceMap(String x) {
        return new HashMap<>();
    }

    public static void notifyGlobalCallbackDevice(BaseComponent bean,ComponentListener cb){
        cb.onComponentUpdated(bean);
    }
    public static void notifyEidCallbackDevice(BaseComponent bean,ComponentListener cb){
        cb.onComponentUpdated(bean);
    }
    public static void notifyFidCallbackChanged(BaseComponent bean,ComponentListener cb){
        cb.onComponentUpdated(bean);
    }
    public static void notifyFidCallbackDevice(BaseComponent bean,ComponentListener cb){
        cb.onComponentUpdated(bean);
    }
    public static Map<String, BaseComponent> createFidDeviceMap(String x){return new HashMap<>();}

    public static List<StateListener> createListenerList(String x){return new ArrayList<>();}

    public static List<ComponentListener> createCallbackList(String k) {
        return new ArrayList<>();
    }

    /**
     * Gives each fid its own copy-on-write list, which the fid notification paths rely on for safe
     * iteration.
     */
    public static CopyOnWriteArrayList<ComponentListener> createCopyOnWriteList(String k) {
        return new CopyOnWriteArrayList<>();
    }

    /**
     * Sorts newest first, with a null update time counted as 0. Example: a at 1000 and b at 2000
     * gives Long.compare(2000, 1000) = 1, so b comes before a.
     */
    public static int compareByUpdateTime(FindMyBroadcast a, FindMyBroadcast b){
        return Long.compare(
                NullSafe.orDefault(b.getLastUpdateTime(), 0L),
                NullSafe.orDefault(a.getLastUpdateTime(), 0L));
    }


}
