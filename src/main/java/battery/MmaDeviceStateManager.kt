/*
 * Keeps a per-MAC cache of earphone accessory states, stores them through a DAO and pushes them to
 * listeners as one NearDeviceInfo per component. handleAccessoryInfoChange is the main path: under
 * a per-MAC mutex it merges battery levels from RequestBatteryManager, carries cached locations
 * over, rebuilds and stores the entity, notifies listeners, and then either reuses a location
 * under 30 minutes old or blocks on the location client for a fresh one. reloadStates loads stored
 * entities once and starts a loop that re-reads accessory info for every cached MAC. Global and
 * per-fid listeners receive every change, while getState and getAllStates answer from the cache.
 * getInstance hands out the single instance, and release stops its background work.
 */
package battery

import android.text.TextUtils
import android.util.Log
import app.bluetooth.BleHeadsetUtils
import app.devicestate.ChangeChannel
import app.devicestate.DeviceStatesManager2
import app.devicestate.NearDeviceInfo
import app.devicestate.StatesBinding
import app.device.common.TimeUtils
import app.proxy.Logger
import com.xiaomi.finddevice.Application
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness
import com.xiaomi.finddevice.coreserver.business.location.CTANotAgreeException
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness
import com.xiaomi.finddevice.coreserver.business.location.LocationResult
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper
import com.xiaomi.finddevice.coreserver.business.location.LocationTimeoutException
import com.xiaomi.finddevice.coreserver.business.lostnotify.CheckOnlineHelper
import com.xiaomi.finddevice.db.AppDatabase
import com.xiaomi.finddevice.db.MmaDeviceStateDao
import com.xiaomi.finddevice.protocol.DeviceDataManager
import com.xiaomi.finddevice.protocol.MmaDeviceStateEntity
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider.AccessoryInfo
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider.AccessoryInfo.DeviceDetail
import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Singleton state source for the MMA change channel; the private constructor means instances come
 * only from getInstance.
 */
@StatesBinding(changeChannel = ChangeChannel.MMA)
class MmaDeviceStateManager private constructor() : DeviceStatesManager2 {
    /**
     * In-memory copy of the stored entities, keyed by accessory MAC; readers such as getState and
     * getAllStates see only what has been put here.
     */
    private val entitiesByMac: MutableMap<String, MmaDeviceStateEntity> =
        ConcurrentHashMap<String, MmaDeviceStateEntity>()
    /**
     * Listeners that only want one fid; they are called before the global listeners in
     * notifyStatusChanged.
     */
    private val listenersByFid: MutableMap<String, MutableList<DeviceStatesManager2.StateListener>> =
        ConcurrentHashMap<String, MutableList<DeviceStatesManager2.StateListener>>()
    /**
     * Copy-on-write so that notifyStatusChanged can iterate while other threads register or
     * unregister.
     */
    private val listeners: MutableList<DeviceStatesManager2.StateListener> =
        CopyOnWriteArrayList<DeviceStatesManager2.StateListener>()
    private val dao: MmaDeviceStateDao = AppDatabase.getInstance(
        Application.getCurrent()
    ).mmaDeviceStateDao()
    /**
     * Long-lived scope for the refresh loop and for RequestBatteryManager; with SupervisorJob a
     * failing child does not cancel its siblings, and release cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * One mutex per MAC, shared by handleAccessoryInfoChange and the refresh loop so that both
     * never rebuild the same accessory at once.
     */
    private val macLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Stays null if creation fails here; handleAccessoryInfoChange tries again before each update
     * and gives up on that update if it still fails.
     */
    private var locationClient: FindDeviceLocationClient? = null
    private var refreshJob: Job? = null
    /**
     * Set only after stored entities load without error, so a failed load is tried again on the
     * next reloadStates.
     */
    private var initialized = false

    init {
        // RequestBatteryManager receives this manager's scope, so cancelling it in release also
        // ends that work.
        RequestBatteryManager.init(scope)
        try {
            locationClient =
                LocationBusiness.getInstance()
                    .getLocationClient(Application.getCurrent() ?: FcsnProvider.getProviderContext())
            Logger.d(TAG, "init LocationClient success")
        } catch (e: Exception) {
            Logger.e(TAG, "init LocationClient failed " + e)
        }
    }

    /**
     * Work runs on its own IO scope, so it is not stopped by release; the caller returns before
     * the cache and database are cleared.
     */
    fun onDeviceUnbound(mac: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val removed: MmaDeviceStateEntity? = entitiesByMac.remove(mac)
                macLocks.remove(mac)
                // The database row and fid listeners are removed only when the MAC was cached,
                // because the fid comes from the removed entity.
                if (removed != null) {
                    dao.deleteByMac(mac)
                    listenersByFid.remove(removed.fid)
                }
                Log.d(TAG, "Device unbound successfully for mac: $mac")
            } catch (e: Exception) {
                Log.e(TAG, "Error handling device unbound for mac: $mac", e)
            }
        }
    }

    /**
     * Mutates the device details of info in place before wrapping them, so the caller's
     * AccessoryInfo also reflects the changes.
     */
    fun buildEntity(
        info: AccessoryInfo,
        isConnected: Boolean,
        timestampProvider: Long = TimeUtils.currentServerTime(),
    ): MmaDeviceStateEntity {
        for (deviceDetail in info.devices) {
            // A component counts as MMA-connected only if it already was and the accessory as a
            // whole is connected; for example, true and false gives false.
            deviceDetail.isMmaConnect = deviceDetail.isMmaConnect && isConnected
            if (deviceDetail.type == "case") {
                // The case itself is always reported as not in a box.
                deviceDetail.isInbox = "false"
            }
        }
        val fid = resolveFid(info)
        return MmaDeviceStateEntity(
            info.mac,
            info.deviceType,
            info.modelName,
            info.sn,
            info.isSupportNewFind.toBoolean(),
            info.devices,
            fid,
            timestampProvider,
        )
    }

    /**
     * Reads fresh accessory info over Bluetooth, keeps cached timestamps and locations per
     * component type, caches and stores the result; returns null when no info can be read.
     */
    fun refreshEntity(
        mac: String,
        timestampProvider: Long = TimeUtils.currentServerTime(),
    ): MmaDeviceStateEntity? {
        val info =
            BleHeadsetUtils.getHeadsetAccessoryInfo(Application.getCurrent(), mac)
        if (info == null) {
            return null
        }
        // Connected here means both linked and able to support finding the headset, which is then
        // applied to every component by buildEntity.
        val MMConnected =
            BleHeadsetUtils.isHeadsetConnected(Application.getCurrent(), mac) &&
                    BleHeadsetUtils.isSupportFindHeadset(Application.getCurrent(), mac)
        val devices: MutableList<DeviceDetail> =
            ArrayList<DeviceDetail>()
        // Only components whose type already appears in the cached entity for this MAC are kept in
        // the new list.
        for (deviceDetail in info.devices) {
            val mmaDeviceStateEntity = entitiesByMac[info.mac]
            if (mmaDeviceStateEntity != null) {
                val original = mmaDeviceStateEntity.devices
                for (originalDevice in original) {
                    if (originalDevice.type == deviceDetail.type) {
                        deviceDetail.lastUpdateTimestamp = originalDevice.lastUpdateTimestamp
                        val locationTimestamp = originalDevice.locationTimestamp
                        // A location timestamp of zero or less means no location was ever
                        // recorded, so the fresh detail keeps its own coordinates.
                        if (locationTimestamp > 0) {
                            deviceDetail.latitude = originalDevice.latitude
                            deviceDetail.longitude = originalDevice.longitude
                            deviceDetail.accuracy = originalDevice.accuracy
                            deviceDetail.coordinateType = originalDevice.coordinateType
                            deviceDetail.locationTimestamp = locationTimestamp
                        }
                        devices.add(deviceDetail)
                    }
                }
            }
        }
        info.devices = devices
        val entity =
            buildEntity(info, MMConnected, timestampProvider)
        entitiesByMac[mac] = entity
        dao.insert(entity)
        return entity
    }

    /**
     * Listeners run synchronously on the caller's thread, per-fid ones first; an exception from
     * any of them reaches the caller.
     */
    private fun notifyStatusChanged(
        fid: String,
        componentId: String, info: NearDeviceInfo,
    ) {
        listenersByFid[fid]?.forEach {
            it.onStatesChanged(
                this,
                fid,
                componentId, info
            )
        }
        listeners.forEach {
            it.onStatesChanged(
                this,
                fid,
                componentId, info
            )
        }
        Logger.i(
            TAG,
            "Notifying status changed for fid: $fid, componentId: $componentId, info: $info"
        )
    }

    /**
     * Replaces info.devices with a filtered list: each component inherits the cached location,
     * components with a non-zero battery get the current server time, and zero-battery components
     * keep their cached update time.
     */
    fun mergeLocationIntoDetails(info: AccessoryInfo) {
        val devices: MutableList<DeviceDetail> =
            ArrayList<DeviceDetail>()
        for (device in info.devices) {
            // Location is copied from the first cached component of the same type, and only when
            // that one has a positive location timestamp.
            entitiesByMac[info.mac]
                ?.devices
                ?.firstOrNull { it.type == device.type }
                ?.let { originalDevice ->
                    val locationTimestamp =
                        originalDevice.locationTimestamp
                    if (locationTimestamp > 0) {
                        device.latitude = originalDevice.latitude
                        device.longitude = originalDevice.longitude
                        device.accuracy = originalDevice.accuracy
                        device.coordinateType = originalDevice.coordinateType
                        device.locationTimestamp = locationTimestamp
                    }
                }

            // 如果电量不为0，则正常显示
            if (!TextUtils.equals(device.batteryLevel, "0")) {
                devices.add(device)
                device.lastUpdateTimestamp =
                    TimeUtils.currentServerTime()
            } else {
                // 否则使用上次的更新时间
                entitiesByMac[info.mac]?.devices
                    ?.forEach { deviceDetail ->
                        if (deviceDetail.type == device.type) {
                            device.lastUpdateTimestamp =
                                deviceDetail.lastUpdateTimestamp
                            devices.add(device)
                        }
                    }
            }
        }
        info.devices = devices
    }

    /**
     * Looks up the fid in the device list first and falls back to the synchronous database lookup
     * for the current user; returns an empty string if both miss.
     */
    fun resolveFid(info: AccessoryInfo): String {
        var fid =
            DeviceListBusiness.getInstance().getDeviceByMac(info.mac)?.fid.orEmpty()
        if (fid.isEmpty()) {
            val device =
                DeviceDataManager.findDeviceByMacForCurrentUserSync(info.mac)
            Logger.i(TAG, "handleAccessoryInfoChange: load from db : " + device)
            if (device != null) {
                fid = (device.fid)
            }
        }
        return fid
    }

    /**
     * Returns the newest location timestamp among the components, or 0 for a null entity or one
     * without devices, so callers treat that as very old.
     */
    fun getLatestLocationTimestamp(entity: MmaDeviceStateEntity?): Long {
        if (entity == null) {
            return 0L
        }
        return entity.devices
            .maxOfOrNull { it.locationTimestamp }
            ?: 0L
    }

    /**
     * Builds a result from the component with the newest location timestamp; with all timestamps
     * at 0 it still returns that component's stored coordinates.
     */
    fun buildLocationResult(entity: MmaDeviceStateEntity): LocationResult? {
        if (entity.devices.isEmpty()) {
            return null
        }
        val device =
            entity.devices.maxByOrNull { it.locationTimestamp } ?: return null
        return LocationResult(
            device.coordinateType,
            device.latitude,
            device.longitude,
            device.accuracy.toDouble(), device.locationTimestamp,
        )
    }

    /**
     * Returns at once and does the work on a new IO coroutine; the check for an empty model name
     * and MAC and the client creation happen on the caller's thread.
     */
    fun handleAccessoryInfoChange(accessoryInfo: AccessoryInfo, isConnected: Boolean) {
        if (accessoryInfo.modelName.isNullOrEmpty()) {
            Logger.e(TAG, "handleAccessoryInfoChange: modelName is empty, skip handling")
            return
        }
        if (locationClient == null) {
            val context = Application.getCurrent() ?: FcsnProvider.getProviderContext()
            try {
                locationClient = LocationBusiness.getInstance().getLocationClient(context)
            } catch (e: Exception) {
                Logger.e(TAG, "initLocationClient failed: " + e)
                return
            }
        }
        val mac = accessoryInfo.mac
        if (TextUtils.isEmpty(mac)) {
            Logger.e("mac is null")
            return
        }
        // One lock per device so concurrent updates of the same accessory are serialized
        val mutex = macLocks.getOrPut(mac) { Mutex() }
        // This scope is not the manager's own scope, so release does not cancel updates that are
        // already queued on the mutex.
        CoroutineScope(Dispatchers.IO).launch {
            mutex.withLock {
                try {
                    // Battery levels must be merged before mergeLocationIntoDetails, which filters
                    // and timestamps components by battery level.
                    if (isConnected) {
                        requestBatteryAndMerge(accessoryInfo)
                    } else {
                        // When disconnected the cached battery data for this MAC is dropped and
                        // info keeps whatever levels it arrived with.
                        RequestBatteryManager.clearCache(mac)
                    }
                    mergeLocationIntoDetails(accessoryInfo)
                    // The previous entity is read before it is replaced so the change test and
                    // location reuse below can compare against it.
                    val oldEntity = entitiesByMac[mac]
                    val entity = buildEntity(accessoryInfo, isConnected)
                    Logger.i(TAG, "handleAccessoryInfoChange: " + entity)
                    entitiesByMac[mac] = entity
                    dao.insert(entity)
                    // Listeners get battery, wear and connection state now, before any location
                    // work, which may block.
                    updateDevices(entity, entity.timestamps)
                    // A new component type or a flipped MMA connection forces a new location; with
                    // no previous entity this returns false, and the else branch then sees a
                    // timestamp of 0 and also fetches a new one.
                    if (hasDeviceChanged(oldEntity, entity)) {
                        Logger.d(TAG, "connect state change, need location")
                    } else {
                        // Reuse the previous location while it is recent enough
                        val lastLocationTime = getLatestLocationTimestamp(oldEntity)
                        // LOCATION_VALID_MILLIS is 30 minutes; a location fixed 10 minutes ago is
                        // reused, one fixed 40 minutes ago falls through to a fresh fetch.
                        if (TimeUtils.currentServerTime() - lastLocationTime <= LOCATION_VALID_MILLIS) {
                            if (oldEntity != null) {
                                buildLocationResult(oldEntity)?.let { result ->
                                    updateDevicesWithLocation(
                                        entity,
                                        result.lat,
                                        result.lng,
                                        result.accuracy.toFloat(),
                                        isConnected,
                                        result.coordinate, result.locationTime
                                    )
                                }
                            }
                            // Ends the update without calling the location client.
                            return@withLock
                        }
                        Logger.d(TAG, "30 min has not location, need location")
                    }
                    var locationResult: LocationResult? = null
                    try {
                        // Blocks this IO thread while holding the MAC's mutex, so other updates
                        // for the same accessory wait until the location arrives or fails.
                        locationResult = locationClient?.blockingGetLocation()
                        // Only fresh fixes are reported to statistics; results served from cache
                        // are applied but not counted.
                        if (locationResult != null && !locationResult.isFromCache) {
                            locationClient?.let {
                                LocationStatHelper.trackLocationResult(
                                    it.locateType,
                                    locationResult,
                                    "MMA配件定位",
                                    true,
                                    "",
                                    null
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Only consent and timeout failures are reported to statistics; every
                        // other failure is logged and leaves locationResult null.
                        Logger.e(TAG, "blockingGetLocation failed", e)
                        if ((e is CTANotAgreeException || e is LocationTimeoutException) && locationClient != null) {
                            LocationStatHelper.trackLocationResult(
                                locationClient!!.locateType,
                                null,
                                "MMA配件定位",
                                false,
                                e.message.toString(),
                                null
                            )
                        }
                    }
                    Logger.d(TAG, "FindDeviceLocationClient success: " + locationResult)
                    // Applied to the cached entity, and only to components that are MMA-connected
                    // at that point.
                    locationResult?.let { result ->
                        updateDevicesWithLocation(
                            entity,
                            result.lat,
                            result.lng,
                            result.accuracy.toFloat(),
                            isConnected,
                            result.coordinate, result.locationTime
                        )
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "handleAccessoryInfoChange failed", e)
                }
            }
        }
    }

    /**
     * Compares components by type and looks only at types in the new entity, so a component that
     * disappeared does not count as a change.
     */
    fun hasDeviceChanged(
        oldEntity: MmaDeviceStateEntity?,
        newEntity: MmaDeviceStateEntity,
    ): Boolean {
        if (oldEntity == null) {
            return false
        }
        val oldMap = oldEntity.devices.associateBy { it.type }
        for (newDevice in newEntity.devices) {
            val oldDevice = oldMap[newDevice.type]
            if (oldDevice == null) {
                Logger.d("new device")
                return true
            }
            if (oldDevice.isMmaConnect != newDevice.isMmaConnect) {
                Logger.d("mma connect state change")
                return true
            }
        }
        return false
    }

    /**
     * Cancels any running loop first, so repeated calls leave a single loop; it runs in the
     * manager's scope and stops with release.
     */
    fun startRefreshLoop() {
        refreshJob?.cancel()
        refreshJob = scope.launch {
            try {
                repeat(Int.MAX_VALUE) {
                    try {
                        // With no cached entities the loop waits 10 minutes and then the 3-minute
                        // delay in finally, 13 minutes in all, before checking again.
                        if (entitiesByMac.isEmpty()) {
                            delay(Duration.ofMinutes(10).toMillis())
                        } else {
                            // Iterates over a copy of the values so entries added or removed
                            // meanwhile do not disturb this pass.
                            for (snapshot in entitiesByMac.values.toList()) {
                                macLocks.getOrPut(snapshot.mac) { Mutex() }.withLock {
                                // Re-reads under the lock because another update may have replaced
                                // the snapshot while waiting; the entity's timestamp is passed on,
                                // so the refreshed entity keeps the old time.
                                val entity = entitiesByMac[snapshot.mac] ?: snapshot
                                val refreshed =
                                    refreshEntity(
                                        entity.mac,
                                        entity.timestamps
                                    )
                                // Locations from the old entity are copied onto refreshed
                                // components of the same type that have a positive location
                                // timestamp; if refreshing yields nothing the old entity is kept
                                // as is.
                                val updated = if (refreshed != null) {
                                    // Merge locations from old entity
                                    entity.devices
                                        .associateBy { it.type }
                                        .forEach { (type, oldDevice) ->
                                            refreshed.devices.forEach { newDevice ->
                                                if (newDevice.type == type && oldDevice.locationTimestamp > 0) {
                                                    newDevice.latitude = oldDevice.latitude
                                                    newDevice.longitude = oldDevice.longitude
                                                    newDevice.accuracy = oldDevice.accuracy
                                                    newDevice.coordinateType =
                                                        oldDevice.coordinateType
                                                    newDevice.locationTimestamp =
                                                        oldDevice.locationTimestamp
                                                }
                                            }
                                        }
                                    refreshed
                                } else {
                                    entity
                                }
                                entitiesByMac[entity.mac] = updated
                                updateDevices(
                                    entitiesByMac[entity.mac]!!,
                                    entitiesByMac[entity.mac]!!.timestamps
                                )
                                }
                            }
                        }
                    } catch (e: CancellationException) {
                        Log.d(TAG, "Refresh loop cancelled")
                    } catch (t: Throwable) {
                        Log.e(TAG, "Error getting all entities", t)
                    } finally {
                        // Each pass is followed by a 3-minute wait, including passes that failed.
                        delay(Duration.ofMinutes(3).toMillis())
                    }
                }
            } catch (e: CancellationException) {
                Log.d(TAG, "Refresh scope cancelled")
            }
        }
    }

    /**
     * Suspends while RequestBatteryManager fetches battery data for the resolved fid and MAC; if
     * it returns null the details are left as they are.
     */
    suspend fun requestBatteryAndMerge(info: AccessoryInfo) {
        val deviceElectricInfo =
            RequestBatteryManager.getDeviceElectricInfo(resolveFid(info), info.mac, info)
        Logger.d(
            TAG,
            "requestBatteryAndMerge: getDeviceElectricInfo $deviceElectricInfo"
        )
        if (deviceElectricInfo == null) {
            return
        }
        // Types are matched exactly, and a single-battery headset takes its level from the right
        // earphone slot; other types keep their levels.
        info.devices.forEach { deviceDetail ->
            when (deviceDetail.type) {
                "rightEarphone" ->
                    applyBatteryLevel(
                        deviceDetail,
                        deviceElectricInfo.rightEarphone
                    )

                "case" -> applyBatteryLevel(deviceDetail, deviceElectricInfo.case)
                "leftEarPhone" ->
                    applyBatteryLevel(
                        deviceDetail,
                        deviceElectricInfo.leftEarphone
                    )

                "singlebatteryheadset" ->
                    applyBatteryLevel(
                        deviceDetail,
                        deviceElectricInfo.rightEarphone
                    )
            }
            // Every component, matched or not, is marked MMA-connected exactly when its battery
            // level is not "0".
            deviceDetail.isMmaConnect = !TextUtils.equals(deviceDetail.batteryLevel, "0")
        }
    }

    /**
     * A missing reading sets the level to "0" and leaves isInbox unchanged; a present one sets
     * both the level and the plugged state.
     */
    fun applyBatteryLevel(
        deviceDetail: DeviceDetail,
        deviceElectricInfo: DeviceElectric?,
    ) {
        if (deviceElectricInfo == null) {
            deviceDetail.batteryLevel = "0"
        }
        if (deviceElectricInfo != null) {
            deviceDetail.batteryLevel = deviceElectricInfo.level.toString()
            deviceDetail.isInbox = deviceElectricInfo.isPlugged.toString()
        }
    }

    /**
     * Emits one NearDeviceInfo per component, then stores the entity and runs the online check on
     * a separate IO coroutine, so storing finishes after this returns.
     */
    fun updateDevices(
        entity: MmaDeviceStateEntity, location: Long,
    ) {
        try {
            // A battery level that is not a number is sent as -1, and the second setComponentId
            // wins, so listeners see "0", "1", "2" or "4" for known types and the raw type
            // otherwise.
            entity.devices.map { device: DeviceDetail ->
                NearDeviceInfo.miEarphones()
                    .setFid(entity.fid)
                    .setComponentId(device.type)
                    .setBatteryLevel(device.batteryLevel.toIntOrNull() ?: -1)
                    .setWearing(device.isWearing.toBoolean())
                    .setInbox(device.isInbox.toBoolean())
                    .setLastUpdateTime(device.lastUpdateTimestamp)
                    .setMmaConnected(device.isMmaConnect)
                    .setComponentId(
                        when (device.type) {
                            "singlebatteryheadset" -> "0"
                            "leftEarPhone" -> "1"
                            "rightEarphone" -> "2"
                            "case" -> "4"
                            else -> device.type
                        }
                    )
            }
                .forEach { nearDeviceInfo: NearDeviceInfo ->
                    notifyStatusChanged(
                        nearDeviceInfo.fid,
                        nearDeviceInfo.componentId,
                        nearDeviceInfo
                    )
                }
            CoroutineScope(Dispatchers.IO).launch {
                dao.insert(entity)
                CheckOnlineHelper.checkMMA(entity)
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Error updating devices with location",
                e
            )
        }
    }

    /**
     * Only the MAC of entity is used; the coordinates are written onto the cached entity, which is
     * then stored, and nothing happens if that MAC is no longer cached.
     */
    fun updateDevicesWithLocation(
        entity: MmaDeviceStateEntity,
        latitude: Double,
        longitude: Double,
        accuracy: Float,
        isConnected: Boolean,
        coordinateType: String, locationTimestamp: Long,
    ) {
        try {
            // Update devices in current entity state
            val cachedEntity = entitiesByMac[entity.mac]
            if (cachedEntity == null) {
                return
            }

            // Update device locations
            cachedEntity.devices.forEach { device: DeviceDetail ->
                if (!device.isMmaConnect) {
                    return@forEach
                }
                device.latitude = latitude
                device.longitude = longitude
                device.accuracy = accuracy
                device.locationTimestamp = locationTimestamp
                device.coordinateType = coordinateType
                NearDeviceInfo.miEarphones()
                    .setFid(cachedEntity.fid)
                    .setComponentId(device.type)
                    .setBatteryLevel(device.batteryLevel.toIntOrNull() ?: -1)
                    .setWearing(
                        device.isWearing.toBoolean()
                    )
                    .setInbox(device.isInbox.toBoolean())
                    .setLastUpdateTime(device.lastUpdateTimestamp)
                    .setMmaConnected(device.isMmaConnect)
                    .setLatitude(latitude)
                    .setLongitude(longitude)
                    .setAccuracy(accuracy)
                    .setCoordinateType(coordinateType)
                    .setLocationTimestamp(locationTimestamp)
                    .setComponentId(
                        when (device.type) {
                            "singlebatteryheadset" -> "0"
                            "leftEarPhone" -> "1"
                            "rightEarphone" -> "2"
                            "case" -> "4"
                            else -> device.type
                        }
                    )
                    .let { nearDeviceInfo ->
                        notifyStatusChanged(
                            nearDeviceInfo.fid,
                            nearDeviceInfo.componentId, nearDeviceInfo
                        )
                    }
            }
            // The cached entity is stored after the loop, even when no component took the new
            // location.
            CoroutineScope(Dispatchers.IO).launch {
                dao.insert(cachedEntity)
                Logger.i(
                    TAG,
                    "Updated devices with location info: [" + latitude + ", " + longitude + "]"
                )
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Error updating devices with location",
                e
            )
        }
    }

    /**
     * Global listeners receive changes for every fid.
     */
    override fun registerListener(changeCallback: DeviceStatesManager2.StateListener) {
        listeners.add((changeCallback))
    }

    /**
     * Creates the per-fid list on first use; the same callback added twice is notified twice.
     */
    override fun registerDeviceListener(
        fid: String,
        changeCallback: DeviceStatesManager2.StateListener,
    ) {
        listenersByFid.getOrPut(fid) { CopyOnWriteArrayList<DeviceStatesManager2.StateListener>() }
            .add((changeCallback))
    }

    /**
     * Entities are loaded from the database only once, guarded by the class lock, but the refresh
     * loop is restarted on every call.
     */
    override fun reloadStates() {
        synchronized(MmaDeviceStateManager::class) {
            if (initialized) {
                return
            }
            try {
                // Stored entities overwrite cached ones with the same MAC.
                for (entity in dao.all) {
                    entitiesByMac[entity.mac] = entity
                }
                initialized = true
            } catch (t: Throwable) {
                Log.e(
                    TAG,
                    "Error getting all entities",
                    t
                )
            }
        }
        startRefreshLoop()
    }

    /**
     * Uses the first cached entity with this fid and maps component ids "0", "1", "2" and "4" to
     * device types; any other id, or a missing type, gives null.
     */
    override fun getState(fid: String, componentId: String): NearDeviceInfo? {
        return entitiesByMac.values.firstOrNull { it.fid == fid }
            ?.let { entity ->
                val devicesByType = entity.devices.associateBy { it.type }
                when (componentId) {
                    "0" -> (devicesByType["singlebatteryheadset"])?.let { deviceDetail ->
                        toDeviceState(
                            entity,
                            deviceDetail
                        )
                    }

                    "1" -> devicesByType["leftEarPhone"]?.let { deviceDetail ->
                        toDeviceState(
                            entity,
                            deviceDetail
                        )
                    }

                    "2" -> devicesByType["rightEarphone"]?.let { deviceDetail ->
                        toDeviceState(
                            entity,
                            deviceDetail
                        )
                    }

                    "4" -> (devicesByType["case"])?.let { deviceDetail ->
                        toDeviceState(
                            entity,
                            deviceDetail
                        )
                    }

                    else -> null
                }
            }
    }

    override fun unregisterListener(changeCallback: DeviceStatesManager2.StateListener) {
        listeners.remove(changeCallback)
    }


    /**
     * The initialized flag is read without the lock here; reloadStates checks it again under the
     * lock.
     */
    override fun init() {
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            if (!initialized) {
                reloadStates()
            }
        }
    }

    override fun unregisterDeviceListener(
        fid: String,
        changeCallback: DeviceStatesManager2.StateListener,
    ) {
        listenersByFid.get(fid)?.remove(changeCallback)
    }

    /**
     * Builds a fresh list of every component of every cached entity; its order follows the map's
     * iteration.
     */
    override fun getAllStates(): List<NearDeviceInfo> {
        val list = ArrayList<NearDeviceInfo>()
        for (entity in entitiesByMac.values) {
            entity.devices.forEach { deviceDetail ->
                list.add(toDeviceState(entity, deviceDetail))
            }
        }
        Logger.d("getAllDevice：size " + list.size)
        return list
    }

    /**
     * Stops the refresh loop and the manager's scope, including RequestBatteryManager's work;
     * coroutines started on their own IO scopes keep running.
     */
    fun release() {
        refreshJob?.cancel()
        scope.cancel()
    }

    /**
     * Unlike updateDevices, any type other than the three earphone types is given component id
     * "4", and no location fields are set.
     */
    fun toDeviceState(
        entity: MmaDeviceStateEntity,
        mmaDeviceState: DeviceDetail,
    ): NearDeviceInfo {
        return NearDeviceInfo.miEarphones()
            .setFid(entity.fid)
            .setMmaConnected(mmaDeviceState.isMmaConnect)
            .setLastUpdateTime(mmaDeviceState.lastUpdateTimestamp)
            .setBatteryLevel(mmaDeviceState.batteryLevel.toIntOrNull() ?: -1)
            .setWearing(mmaDeviceState.isWearing.toBoolean())
            .setInbox(mmaDeviceState.isInbox.toBoolean())
            .setComponentId(
                when (mmaDeviceState.type) {
                    "singlebatteryheadset" -> "0"
                    "leftEarPhone" -> "1"
                    "rightEarphone" -> "2"
                    else -> "4"
                }
            )
    }

    companion object {
        const val TAG: String = "MMADeviceStateManager"
        /**
         * 1000 ms times 60 times 5 times 6 gives 1,800,000 ms, which is 30 minutes.
         */
        const val LOCATION_VALID_MILLIS: Long = 1000L * 60 * 5 * 6

        private var instance: MmaDeviceStateManager? = null

        /**
         * Double-checked creation: the lock is taken only while no instance exists yet.
         */
        fun getInstance(): MmaDeviceStateManager =
            instance ?: synchronized(this) {
                instance ?: MmaDeviceStateManager()
                    .also { instance = it }
            }
    }
}
