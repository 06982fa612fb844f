/*
 * Builds and keeps an in-memory view of nearby-device state, keyed "fid;componentId", merged from
 * six state managers and the near-device database table. ensureInitialized must run first. It
 * registers the managers, then reload merges each manager's states with the stored rows field by
 * field, rewrites the table, tells listeners and subscribes to every manager. After that,
 * onStatesChanged applies each manager update to the matching entry, queues a database write
 * through cacheInfo and reports the changed fields to listeners. Reflection over the annotated
 * NearDeviceInfo fields drives both the merge and the updates, and copyField decides whether an
 * empty value may replace a stored one.
 */
package app.devicestate;

import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.NearDeviceDao;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;

import app.proxy.Logger;

import ble.broadcast.BroadcastDeviceStateManager;

import airpods.AirpodsDeviceStateManager;

import battery.MmaDeviceStateManager;

import bind.ble.BindBleConnStateManager;

import devicepair.state.IphoneStateManager;
import devicepair.state.LyrDeviceStateManager;

import finddevice.FindExecutor;

import androidx.annotation.WorkerThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Merges per-source device state with persisted rows into one map keyed "fid;componentId". infoMap
 * is a concurrent map and listeners is a plain list. Initialization locks on the class, while state
 * changes, queued writes and removeInvalidDevices lock on the instance.
 */
public class StateCache implements DeviceStatesManager2.StateListener {

    /**
     * Holds the singleton in a nested class, so the instance is created when the holder is first
     * loaded rather than when StateCache itself is loaded.
     */
    public static class InstanceHolder{
        private static final StateCache instance = new StateCache();

        public static StateCache getInstance() {
            return instance;
        }
    }

    /**
     * Volatile so the unlocked check in ensureInitialized sees the value written at the end of
     * initialization; it turns true only after reload has finished.
     */
    private volatile boolean initialized = false;

    // 每个manager管理哪里设备
    private List<DeviceStatesManager2> statesManagers = new ArrayList<>();
    /**
     * Set during initialization; every database access below assumes ensureInitialized has already
     * run.
     */
    private NearDeviceDao nearDeviceDao;
    /**
     * Merged state per device, keyed in buildKey's "fid;componentId" form, which is what
     * getUniqueId entries are stored under. getInfoMap hands out this same map object.
     */
    private Map<String, NearDeviceInfo> infoMap = new ConcurrentHashMap<>();
    /**
     * Receives onInitSuccess after reload and onChange after each state update, in the order the
     * listeners were added.
     */
    private List<CacheListener> listeners = new ArrayList<>();

    private StateCache() {
    }

    public static StateCache getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Example: fid "a1" and componentId "2" give "a1;2"; a null componentId becomes the text
     * "null" through string concatenation.
     */
    private static String buildKey(String fid, String componentId) {
        return fid + ";" + componentId;
    }

    /**
     * Double-checked initialization. The first caller registers the managers, opens the DAO and
     * reloads while holding the class lock, so concurrent callers wait there until reload is done
     * and then skip the block. It reads and writes the database, hence the worker-thread
     * annotation.
     */
    @WorkerThread
    public void ensureInitialized() {
        if (!initialized) {
            synchronized (StateCache.class) {
                if (!initialized) {
                    statesManagers.add(BroadcastDeviceStateManager.getInstance());
                    statesManagers.add(MmaDeviceStateManager.Companion.getInstance());
                    statesManagers.add(LyrDeviceStateManager.getInstance());
                    statesManagers.add(IphoneStateManager.getInstance());
                    statesManagers.add(BindBleConnStateManager.getInstance());
                    statesManagers.add(AirpodsDeviceStateManager.Companion.getInstance());
                    nearDeviceDao = AppDatabase.Companion.getInstance(Application.getCurrent())
                            .nearDeviceInfoDao();
                    reload();
                    initialized = true;
                }
            }
        }
    }

    /**
     * Rebuilds infoMap from scratch. Each manager reloads its own states first. States without a
     * fid are dropped, and when one manager reports the same unique id twice, the later state
     * wins. Database rows join the key set too, so a device known only from storage is still
     * rebuilt. Listener registration comes last, after the table rewrite and onInitSuccess.
     */
    private void reload() {
        infoMap.clear();
        Set<String> keySet = new HashSet<>();
        Map<Class<? extends DeviceStatesManager2>, Map<String, NearDeviceInfo>> viewByManagerMap = new HashMap<>();
        statesManagers.forEach(manager -> {
            manager.reloadStates();
            Map<String, NearDeviceInfo> managerInfoMap = manager.getAllStates().stream()
                    .filter(StateCache::hasFid)
                    .collect(Collectors.toMap(NearDeviceInfo::getUniqueId, StateCache::identityInfo, StateCache::keepLast));
            viewByManagerMap.put(manager.getClass(), managerInfoMap);
            keySet.addAll(managerInfoMap.keySet());
        });
        // Collectors.toMap without a merge function throws IllegalStateException if two stored
        // rows share a unique id.
        Map<String, NearDeviceInfo> dbCoverInfoMap = nearDeviceDao.getAll().stream()
                .map(NearDeviceInfo::fromEntity)
                .collect(Collectors.toMap(NearDeviceInfo::getUniqueId, StateCache::copyInfo));
        keySet.addAll(dbCoverInfoMap.keySet());
        Set<FieldInfo> allFieldInfos = NearDeviceInfo.getAnnotatedFields();
        // 遍历某个设备的所有字段，挑选出值的更新时间最晚的 非空 的字段
        keySet.forEach(uniqueId -> {
            // Each key gets a fresh info whose fid and componentId are parsed back out of the key
            // itself.
            NearDeviceInfo resultInfo = NearDeviceInfo.empty();
            // fid 必选
            resultInfo.setFidFromUniqueId(uniqueId);
            // componentId 必选
            resultInfo.setComponentIdFromUniqueId(uniqueId);
            // 逐字段设置
            NearDeviceInfo mergedByDbCoverInfo = dbCoverInfoMap.get(uniqueId);
            // A stored row supplies the notification flags, the last phone location and the device
            // type as they are; these values do not go through the time-based merge below.
            if (mergedByDbCoverInfo != null) {
                // 静态值
                resultInfo.lostNotifyStatus = mergedByDbCoverInfo.lostNotifyStatus;
                resultInfo.onlineNotifyStatus = mergedByDbCoverInfo.onlineNotifyStatus;
                // nearPhoneInfo
                resultInfo.nearPhoneArea = mergedByDbCoverInfo.nearPhoneArea;
                resultInfo.nearPhoneInChinaMainLand = mergedByDbCoverInfo.nearPhoneInChinaMainLand;
                resultInfo.nearPhoneLongitude = mergedByDbCoverInfo.nearPhoneLongitude;
                resultInfo.nearPhoneLatitude = mergedByDbCoverInfo.nearPhoneLatitude;
                resultInfo.nearPhoneAccuracy = mergedByDbCoverInfo.nearPhoneAccuracy;
                resultInfo.nearPhoneCoordinateType = mergedByDbCoverInfo.nearPhoneCoordinateType;
                resultInfo.nearPhoneAddress = mergedByDbCoverInfo.nearPhoneAddress;
                resultInfo.nearPhoneAddressComponent = mergedByDbCoverInfo.nearPhoneAddressComponent;
                resultInfo.nearPhoneAddressUpdateTime = mergedByDbCoverInfo.nearPhoneAddressUpdateTime;
                // deviceType
                resultInfo.deviceType = mergedByDbCoverInfo.deviceType;
            } else {
                // Without a stored row, the device type comes from whichever managers hold the
                // device, and the map's iteration order decides which one is applied last.
                viewByManagerMap.forEach((clazz, infoMap) -> mergeDeviceType(resultInfo, clazz, infoMap));
            }
            allFieldInfos.forEach(field -> resolveField(dbCoverInfoMap, uniqueId, resultInfo, viewByManagerMap, field));
            // lastUpdateTime becomes the latest of the per-field times; for example, field times
            // 100 and 250 give 250.
            resultInfo.updateTimeMap.values().forEach(time -> updateMaxTime(resultInfo, time));
            infoMap.put(uniqueId, resultInfo);
        });
        // The whole table is replaced with the merged result before listeners hear about it.
        saveAll();
        notifyInitAll();
        statesManagers.forEach(this::initManager);
    }

    /**
     * Only states with a non-null, non-empty fid get a key in the merge.
     */
    private static boolean hasFid(NearDeviceInfo info) {
        return info.fid != null && !info.fid.isEmpty();
    }

    /**
     * Used as the value mapper, so the map holds the object produced by fromEntity itself.
     */
    private static NearDeviceInfo copyInfo(NearDeviceInfo from) {
        return from;
    }

    private static NearDeviceInfo identityInfo(NearDeviceInfo info) {
        return info;
    }

    /**
     * Merge function for duplicate unique ids within one manager: the later state replaces the
     * earlier one.
     */
    private static NearDeviceInfo keepLast(NearDeviceInfo first, NearDeviceInfo last) {
        return last;
    }

    private static void mergeDeviceType(NearDeviceInfo resultInfo, Class<? extends DeviceStatesManager2> clazz, Map<String, NearDeviceInfo> infoMap) {
        NearDeviceInfo infoInManager = infoMap.get(resultInfo.getUniqueId());
        if (infoInManager != null) {
            resultInfo.deviceType = infoInManager.deviceType;
        }
    }

    /**
     * A missing current time counts as 0, so the first call simply takes the given time.
     */
    private static void updateMaxTime(NearDeviceInfo resultInfo, Long time) {
        Long current = resultInfo.lastUpdateTime;
        resultInfo.lastUpdateTime = Math.max(current == null ? 0 : current, time);
    }

    /**
     * Picks the source for one field. The stored row starts as the candidate, with that field's
     * own stored time (0 if absent) as its lastUpdateTime. A manager listed in the field's
     * sourceClasses replaces it only with a strictly later lastUpdateTime. Example: stored 100,
     * then manager A at 150 and manager B at 120, in that order, gives A, because 120 is not above
     * 150. Copying the stored value first means it survives when copyField rejects an empty value
     * from the winner.
     */
    private void resolveField(Map<String, NearDeviceInfo> dbCoverInfoMap,
                              String uniqueId, NearDeviceInfo resultInfo,
                              Map<Class<? extends DeviceStatesManager2>, Map<String, NearDeviceInfo>> viewByManagerMap,
                              FieldInfo fieldInfo) {
        if (!fieldInfo.enabled) {
            return;
        }
        NearDeviceInfo maxTimeInfo = dbCoverInfoMap.get(uniqueId);
        // 从db存储的数据进行初始化
        if (maxTimeInfo != null) {
            Long time = maxTimeInfo.updateTimeMap.get(fieldInfo.field.getName());
            final Long maxTime = time == null ? 0L : time;
            copyField(fieldInfo, resultInfo, maxTimeInfo);
            // Overwrites the stored row's lastUpdateTime with this field's time so the comparison
            // below is per field; the row object lives only in this reload's local map.
            maxTimeInfo.lastUpdateTime = maxTime;
        }
        // 从各个state manager中找到更新时间晚的
        for (Class<? extends DeviceStatesManager2> clazz : fieldInfo.sourceClasses) {
            Map<String, NearDeviceInfo> infoMap = viewByManagerMap.get(clazz);
            if (infoMap != null && infoMap.get(uniqueId) != null) {
                NearDeviceInfo infoInManager = infoMap.get(uniqueId);
                if (infoInManager != null
                        && (maxTimeInfo == null
                        || maxTimeInfo.lastUpdateTime < infoInManager.lastUpdateTime)) {
                    maxTimeInfo = infoInManager;
                }
            }
        }
        // 初始化
        if (maxTimeInfo != null) {
            copyField(fieldInfo, resultInfo, maxTimeInfo);
        } else {
            // Neither a stored row nor any listed manager holds this device, so the field keeps
            // whatever NearDeviceInfo.empty() gave it.
            Logger.error("uniqueId:" + uniqueId + ",filed:" + fieldInfo.fieldName + " init error!");
        }
    }

    /**
     * deleteAll followed by insertAll, so rows whose keys are no longer in infoMap disappear from
     * the table.
     */
    private void saveAll() {
        List copy = infoMap.values().stream()
                .map(NearDeviceInfo::toEntity)
                .toList();
        nearDeviceDao.deleteAll();
        nearDeviceDao.insertAll(copy);
    }

    /**
     * Called last in reload, so manager updates reach onStatesChanged only once infoMap is
     * populated.
     */
    private void initManager(DeviceStatesManager2 manager) {
        manager.registerListener(this);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronized on the instance, so updates from different managers apply one at a time, and a
     * queued persistAsync write waits for any update in progress. A known entry is updated in
     * place field by field; an unknown one is built from this update alone. Either way, the entry
     * is queued for storage and listeners get the changed fields plus the channel resolved from
     * the reporting manager.
     */
    @Override
    public synchronized void onStatesChanged(DeviceStatesManager2 deviceStatesManager, String fid, String componentId, NearDeviceInfo info) {
        NearDeviceInfo cacheInfo = infoMap.get(info.getUniqueId());
        Set<ChangeEvent> changeEvents;
        if (cacheInfo != null) {
            changeEvents = diffOnUpdate(cacheInfo, info, deviceStatesManager.getClass());
            infoMap.put(cacheInfo.getUniqueId(), cacheInfo);
        } else {
            NearDeviceInfo fillNewInfo = NearDeviceInfo.empty();
            changeEvents = fillNewInfo(fillNewInfo, info, deviceStatesManager.getClass());
            infoMap.put(fillNewInfo.getUniqueId(), fillNewInfo);
            cacheInfo = fillNewInfo;
        }
        // 存入数据库
        cacheInfo(cacheInfo);
        // 回调
        notifyListeners(cacheInfo, changeEvents, ChangeChannelResolver.resolveChannel(deviceStatesManager));
    }

    /**
     * Called only from onStatesChanged, so listeners run on the updating thread while the instance
     * lock is held.
     */
    private void notifyListeners(NearDeviceInfo info, Set<ChangeEvent> changeEvents, ChangeChannel channel) {
        listeners.forEach(listener -> notifyListener(info, channel, changeEvents, listener));
    }


    // 回调
    private static void notifyListener(NearDeviceInfo info, ChangeChannel channel, Set<ChangeEvent> changeEvents, CacheListener listener) {
        listener.onChange(info, channel, changeEvents);
    }

    // 第一次更新，初始化数据
    private Set<ChangeEvent> fillNewInfo(NearDeviceInfo newInfo, NearDeviceInfo info, Class<? extends DeviceStatesManager2> managerClazz) {
        // Copies only fields whose sourceClasses include the reporting manager, with no time
        // check, and adds each copied field's change event; the entry takes the update's
        // lastUpdateTime.
        Set<ChangeEvent> changeEvents = new HashSet<>();
        // fill common
        newInfo.setFidFromUniqueId(info.getUniqueId());
        newInfo.setComponentIdFromUniqueId(info.getUniqueId());
        newInfo.deviceType = info.deviceType;
        newInfo.lastUpdateTime = info.lastUpdateTime;
        // 按照注释的mapping fill field info
        NearDeviceInfo.getAnnotatedFields()
                .forEach(fieldInfo ->
                        applyFieldIfMatch(managerClazz, newInfo, info, changeEvents, fieldInfo)
                );
        return changeEvents;
    }

    // 已有信息的更新
    private Set<ChangeEvent> diffOnUpdate(NearDeviceInfo orig, NearDeviceInfo newInfo, Class<? extends DeviceStatesManager2> managerClazz) {
        // Every annotated field is offered to applyFieldByTime; the returned set holds one event
        // per field that passed its checks.
        Set<ChangeEvent> changeEvents = new HashSet<>();
        // field update
        NearDeviceInfo.getAnnotatedFields().forEach(fieldInfo ->
                applyFieldByTime(orig, managerClazz, newInfo, changeEvents, fieldInfo)
        );
        return changeEvents;
    }

    // 赋值原则需要判断最后更新时间
    private void applyFieldByTime(NearDeviceInfo ori, Class<? extends DeviceStatesManager2> managerClazz, NearDeviceInfo newInfo, Set<ChangeEvent> changeEvents, FieldInfo fieldInfo) {
        // A field never written has no time and counts as 0, so any update passes the time check
        // for it.
        Long oriUpdateTime = ori.updateTimeMap.get(fieldInfo.fieldName);
        long oriTime = oriUpdateTime == null ? 0 : oriUpdateTime;
        // Equal times still overwrite. The change event is added whenever these checks pass,
        // including when copyField keeps an old non-empty value.
        if (fieldInfo.enabled
                && fieldInfo.sourceClasses.contains(managerClazz)
                  // 覆盖过程要记录最后的更新时间
                && oriTime <= newInfo.lastUpdateTime) {
            copyField(fieldInfo, ori, newInfo);
            changeEvents.add(fieldInfo.changeEvent);
            // The entry's lastUpdateTime only moves forward; for example, a stored 300 and an
            // update at 200 keep 300.
            ori.lastUpdateTime = Math.max(ori.lastUpdateTime, newInfo.lastUpdateTime);
        }
    }

    private void applyFieldIfMatch(Class<? extends DeviceStatesManager2> managerClazz, NearDeviceInfo newInfo, NearDeviceInfo info, Set<ChangeEvent> changeEvents, FieldInfo fieldInfo) {
        // Same filter as applyFieldByTime but without a time comparison, used for an entry built
        // from its first update.
        if (fieldInfo.enabled
                && fieldInfo.sourceClasses.contains(managerClazz)) {
            copyField(fieldInfo, newInfo, info);
            changeEvents.add(fieldInfo.changeEvent);
        }
    }

    /**
     * Copies one field by reflection. The copy is skipped only when the target already has a
     * non-null value, the field does not allow override and the new value counts as empty; for
     * example, a stored 80 against a new 0 keeps 80 and leaves that field's time unchanged.
     * Otherwise the value is written, even null, and the field's time becomes the source's
     * lastUpdateTime.
     */
    public void copyField(FieldInfo fieldInfo, NearDeviceInfo ori, NearDeviceInfo from) {
        Field field = fieldInfo.field;
        field.setAccessible(true);
        try {
            Object val = field.get(from);
            // 不能覆盖旧值
            if (field.get(ori) != null // 旧值不为空
                    && !fieldInfo.canOverride
                    && isEmptyValue(val)) { // 新值为空
                // ignore 更新
            } else {
                // 使用最后一次不为空的更新值更新
                field.set(ori, val);
                ori.updateTimeMap.put(field.getName(), from.lastUpdateTime);
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked, so an inaccessible field ends the whole merge or update with an
            // exception.
            throw new RuntimeException(e);
        }
    }


    // 数值不大于0、空字符串和null视为空值
    private boolean isEmptyValue(Object val) {
        if (val == null) {
            return true;
        }
        if (val instanceof Integer) {
            return (Integer) val <= 0;
        }
        if (val instanceof Long) {
            return (Long) val <= 0L;
        }
        if (val instanceof Double) {
            return (Double) val <= 0.0;
        }
        if (val instanceof Float) {
            return (Float) val <= 0.0F;
        }
        if (val instanceof String) {
            return TextUtils.isEmpty((String) val);
        }
        return false;
    }

    /**
     * Returns a snapshot list, so later map changes do not appear in it, although the info objects
     * themselves are shared.
     */
    public List<NearDeviceInfo> getAllInfos() {
        ensureInitialized();
        return new ArrayList<>(infoMap.values());
    }

    /**
     * Returns the live map itself, so callers see later updates and removals.
     */
    public Map<String, NearDeviceInfo> getInfoMap() {
        ensureInitialized();
        return infoMap;
    }

    /**
     * On a miss for a known earphone, MmaDeviceStateManager's state is tried; for a device typed
     * "apple_airpods", AirpodsDeviceStateManager's state is tried. A hit is cached and returned,
     * and otherwise the result is null.
     */
    public NearDeviceInfo getInfo(String fid, String componentId) {
        ensureInitialized();
        NearDeviceInfo info = infoMap.get(buildKey(fid, componentId));
        if (info == null) {
            // 耳机兼容
            FDevice deviceByFid = DeviceListBusiness.getInstance().getDeviceByFid(fid);
            if (deviceByFid != null && DeviceExtensionsKt.isEarPhone(deviceByFid)) {
                NearDeviceInfo mmaInfo = MmaDeviceStateManager.Companion.getInstance().getState(fid, componentId);
                if (mmaInfo != null) {
                    cacheInfo(mmaInfo);
                    return mmaInfo;
                }
            }
            if (deviceByFid != null && deviceByFid.getDeviceType().equals("apple_airpods")) {
                NearDeviceInfo mmaInfo = AirpodsDeviceStateManager.Companion.getInstance().getState(fid, componentId);
                if (mmaInfo != null) {
                    cacheInfo(mmaInfo);
                    return mmaInfo;
                }
            }
        }
        return info;
    }

    // 存入缓存map，并异步写入数据库
    public void cacheInfo(NearDeviceInfo info) {
        // The map entry is replaced at once; the database insert happens later on the executor,
        // and only if this object is still the entry.
        infoMap.put(info.getUniqueId(), info);
        persistAsync(info);
    }

    public void addListener(CacheListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CacheListener listener) {
        listeners.remove(listener);
    }

    /**
     * Drops every cached entry whose fid is not among the given devices, together with its row; an
     * empty list removes all of them. Before initialization nothing happens. Holding the instance
     * lock keeps a queued persistAsync from running in between.
     */
    public synchronized void removeInvalidDevices(List<FDevice> deviceList) {
        Logger.info("clearInvalidNearInfo：hasInit " + isInitialized());
        if (isInitialized()) {
            Set<String> keepFid = new HashSet<>();
            deviceList.forEach(device -> addFid(keepFid, device));
            List<NearDeviceInfo> allInfos = new ArrayList<>(getAllInfos());
            allInfos.forEach(nearDeviceInfo -> {
                if (!keepFid.contains(nearDeviceInfo.fid)) {
                    nearDeviceDao.deleteById(nearDeviceInfo.getUniqueId());
                    infoMap.remove(nearDeviceInfo.getUniqueId());
                }
            });
        }
    }

    private static void addFid(Set<String> keepFid, FDevice device) {
        keepFid.add(device.getFid());
    }

    /**
     * Writes on the foreground executor under the instance lock. The identity check skips the
     * write when the entry was replaced or removed after queuing, for example by a newer cacheInfo
     * or by removeInvalidDevices, so an older object is not stored over newer state.
     */
    private void persistAsync(NearDeviceInfo info) {
        FindExecutor.getForeground().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (StateCache.this) {
                    if (infoMap.get(info.getUniqueId()) == info) {
                        nearDeviceDao.insert(NearDeviceInfo.toEntity(info));
                    }
                }
            }
        });
    }

    /**
     * Builds a detached info with only fid, componentId and deviceType set; it is not added to the
     * cache here.
     */
    public NearDeviceInfo createInfo(String fid,
                                     String componentId,
                                     String deviceType) {
        // 确保StateCache初始化
        ensureInitialized();
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.empty();
        nearDeviceInfo.fid = fid;
        nearDeviceInfo.componentId = componentId;
        nearDeviceInfo.deviceType = deviceType;
        return nearDeviceInfo;
    }

    public interface CacheListener {
        void onChange(NearDeviceInfo info,
                      ChangeChannel channel,
                      Set<ChangeEvent> changeEvents);

        /**
         * Called once after reload with the live map.
         */
        void onInitSuccess(Map<String, NearDeviceInfo> infoMap);
    }

    private void notifyInitAll(){
        listeners.forEach(this::notifyInitSuccess);
    }

    private void notifyInitSuccess(CacheListener listener){
        listener.onInitSuccess(infoMap);
    }
}
