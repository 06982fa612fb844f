/*
 * Keeps the latest state of each paired earbud accessory, keyed by MAC, in memory and in a
 * database table, and hands it out as one NearDeviceInfo per component (left "1", right "2", case
 * "4"). A change report enters through handleAccessoryInfoChange, which builds an entity with
 * buildEntity, caches it and notifies listeners at once. It then waits on an IO thread for a
 * location fix and notifies again with coordinates. Reads through getState and getAllStates come
 * from the cache, falling back to fetchEntity, which queries live status and persists it. init and
 * reloadStates fill the cache from the database once, guarded by the initialized flag.
 */
package airpods

import android.text.TextUtils
import android.util.Log
import com.xiaomi.finddevice.Application
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness
import com.xiaomi.finddevice.coreserver.business.location.CTANotAgreeException
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper
import com.xiaomi.finddevice.coreserver.business.location.LocationTimeoutException
import com.xiaomi.finddevice.db.AirpodsDeviceStateDao
import com.xiaomi.finddevice.db.AppDatabase
import com.xiaomi.finddevice.protocol.AirpodsDeviceStateEntity
import com.xiaomi.finddevice.protocol.DeviceDataManager
import com.xiaomi.finddevice.protocol.isAirPods
import com.xiaomi.finddevice.v2.fcsn.AirPosHandler
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider
import app.device.common.TimeUtils
import app.devicestate.ChangeChannel
import app.devicestate.DeviceStatesManager2
import app.devicestate.DeviceStatesManager2.StateListener
import app.devicestate.NearDeviceInfo
import app.devicestate.StatesBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.proxy.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Instances come from getInstance; creating one opens the DAO and tries to create a location
 * client.
 */
@StatesBinding(changeChannel = ChangeChannel.AirPods)
class AirpodsDeviceStateManager : DeviceStatesManager2 {

    /**
     * Cache keyed by accessory MAC, written by reloadStates, fetchEntity and
     * handleAccessoryInfoChange and cleared per MAC by onDeviceUnbound; a concurrent map because
     * IO coroutines write while callers read.
     */
    private val stateByMac = ConcurrentHashMap<String, AirpodsDeviceStateEntity>()
    /**
     * Listeners per device fid; each list is copy-on-write so notifyStatusChanged can iterate
     * while callers register or unregister, and the whole entry is dropped when the device is
     * unbound.
     */
    private val listenersByFid = ConcurrentHashMap<String, MutableList<StateListener>>()
    /**
     * These listeners receive every notification, whatever the fid.
     */
    private val listeners = CopyOnWriteArrayList<StateListener>()
    private val stateDao: AirpodsDeviceStateDao

    /**
     * Null when creation failed in init; handleAccessoryInfoChange tries again before it needs the
     * client.
     */
    private var locationClient: FindDeviceLocationClient? = null

    /**
     * Set only after a full pass of reloadStates succeeds, so a failed pass is retried on the next
     * call.
     */
    private var initialized: Boolean = false

    companion object {
        const val TAG = "AirpodsStateManager"

        @Volatile
        private var instance: AirpodsDeviceStateManager? = null

        /**
         * Double-checked locking: the volatile field is read once without the lock and again
         * inside it, so racing callers end up sharing one instance.
         */
        fun getInstance(): AirpodsDeviceStateManager {
            return instance ?: synchronized(this) {
                instance ?: AirpodsDeviceStateManager().also {
                    instance = it
                }
            }
        }
    }

    /**
     * A database failure here escapes the constructor, while a location client failure is only
     * logged.
     */
    init {
        stateDao = AppDatabase.getInstance(Application.get()).airpodsDeviceStateDao()
        try {
            // Falls back to the provider context when Application.get() returns null.
            locationClient = LocationBusiness.getInstance().getLocationClient(
                Application.get() ?: FcsnProvider.getProviderContext()
            )
            Logger.info(TAG, "initLocationSuccess")
        } catch (e: Exception) {
            Logger.error(TAG, "initLocation failed: $e")
        }
    }

    override fun registerListener(callback: StateListener) {
        listeners.add(callback)
    }

    override fun registerDeviceListener(fid: String, callback: StateListener) {
        // getOrPut on a ConcurrentHashMap uses putIfAbsent, so concurrent first registrations for
        // the same fid end up sharing one list.
        val list = listenersByFid.getOrPut(fid) { CopyOnWriteArrayList() }
        list.add(callback)
    }

    override fun reloadStates() {
        // Locking on the class object serialises concurrent calls, and the flag check inside the
        // lock keeps a second caller from loading again.
        synchronized(AirpodsDeviceStateManager::class.java) {
            if (!initialized) {
                try {
                    // Each stored row is refreshed from live status through fetchEntity, which
                    // also caches and re-inserts it; when live status is null the stored row is
                    // cached as it is. Example: rows for A and B with live status only for A leave
                    // A refreshed and B unchanged.
                    stateDao.getAll().forEach {
                        val entity = fetchEntity(it.mac)
                        entity?.let { e -> stateByMac[it.mac] = e } ?: run {
                            stateByMac[it.mac] = it
                        }

                    }
                    initialized = true
                } catch (e: Throwable) {
                    Logger.error(TAG, "Error getting all entities", e)
                }
            }
        }
    }

    override fun getState(fid: String, componentId: String): NearDeviceInfo? {
        // Picks the last cached entity with this fid in map iteration order, then reads it again
        // by MAC; if the entry was removed meanwhile and fetchEntity also returns null, the method
        // returns null without trying the device list.
        val entity = stateByMac.values.lastOrNull { it.fid == fid }?.let {
            stateByMac[it.mac] ?: fetchEntity(it.mac) ?: return null
        } ?: run {
            // Only reached when no cached entity carries the fid; only AirPods devices with an
            // accessory MAC are looked up live.
            val device = DeviceListBusiness.getInstance().getDeviceByFid(fid)
            if (device == null || !device.isAirPods()) null
            else
                device.accessoryDeviceInfo?.mac?.let {
                    fetchEntity(it)
                }
        } ?: return null
        // Indexes components by type string; if two components share a type, the later one wins.
        val deviceDetailMap = mutableMapOf<String, FcsnProvider.AccessoryInfo.DeviceDetail>().also { map ->
            entity.devices.forEach {
                map[it.type] = it
            }
        }
        // The type keys must match the component strings exactly, including their different
        // capitalisation; any other componentId, or a missing component, gives null.
        return when (componentId) {
            "1" -> deviceDetailMap["leftEarPhone"]?.let { toDeviceState(entity, it) }
            "2" -> deviceDetailMap["rightEarphone"]?.let { toDeviceState(entity, it) }
            "4" -> deviceDetailMap["case"]?.let { toDeviceState(entity, it) }
            else -> null
        }
    }

    override fun unregisterDeviceListener(fid: String, callback: StateListener) {
        listenersByFid[fid]?.remove(callback)
    }

    override fun getAllStates(): List<NearDeviceInfo> {
        // One record per component of every cached entity, with no fid filter; empty until the
        // cache has been filled.
        val result = mutableListOf<NearDeviceInfo>()
        stateByMac.values.forEach { entity ->
            entity.devices.forEach {
                result.add(toDeviceState(entity, it))
            }
        }
        Logger.info("get${"Al"}l${"Dev"}ic${"e："}size ${result.size}")

        return result

    }

    override fun unregisterListener(callback: StateListener) {
        listeners.remove(callback)
    }

    override fun init() {
        // Fire-and-forget load on IO in a scope that is not kept, so it cannot be cancelled;
        // reloadStates checks the flag again under its lock.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            if (!initialized) {
                reloadStates()
            }
        }
    }

    private fun toDeviceState(
        entity: AirpodsDeviceStateEntity,
        info: FcsnProvider.AccessoryInfo.DeviceDetail
    ): NearDeviceInfo {
        // Battery text that is null or not an integer becomes -1, for example "85" gives 85 and ""
        // gives -1; String.toBoolean is true only for "true", ignoring case.
        return NearDeviceInfo.appleAirpods().also {
            it.fid = entity.fid
            it.isAirpodsConnected = info.isAirpodsConnect
            it.lastUpdateTime = entity.timestamps
            it.batteryLevel = info.batteryLevel?.toIntOrNull() ?: -1
            it.isWearing = info.isWearing.toBoolean()
            it.isInbox = info.isInbox.toBoolean()
            // Without location info the record keeps the coordinate defaults of
            // NearDeviceInfo.appleAirpods().
            if (info.hasLocationInfo()) {
                it.latitude = info.latitudeAsDouble
                it.longitude = info.longitudeAsDouble
                it.accuracy = info.accuracyAsFloat
                it.coordinateType = info.coordinateType
                it.locationTimestamp = info.locationTimestampAsLong
            }
            // Any type other than the two earphones maps to "4", whereas the update methods pass
            // unknown types through as they stand.
            it.componentId = when (info.type) {
                "leftEarPhone" -> {
                    "1"
                }

                "rightEarphone" -> {
                    "2"
                }

                else -> {
                    "4"
                }
            }

        }
    }

    // 构建实体的辅助方法
    private fun buildEntity(
        info: FcsnProvider.AccessoryInfo,
        airpodsConnect: Boolean,
        timestamp: Long = TimeUtils.currentServerTime()
    ): AirpodsDeviceStateEntity {
        // 填充电量信息
        info.devices.forEach {
            // A component counts as connected only when both its own flag and the accessory-wide
            // flag are true; the component objects inside info are edited in place.
            it.isAirpodsConnect = it.isAirpodsConnect && airpodsConnect
            val devices = stateByMac[info.mac]?.devices
            // A connected component keeps its reported level, while a disconnected one takes the
            // cached level of the same type when that is non-null. Example: the left earphone is
            // disconnected and reports "0" while the cache holds "70", so it keeps "70".
            it.batteryLevel = when {
                it.isAirpodsConnect -> it.batteryLevel
                devices != null -> {
                    devices.firstOrNull { e -> e.type == it.type }?.let { o ->
                        o.batteryLevel ?: it.batteryLevel
                    } ?: it.batteryLevel
                }

                else -> it.batteryLevel
            }
            // The case component is always marked as not in the box.
            if (it.type == "case") {
                it.isInbox = "false"
            }
        }


        // 填充 fid
        var fid = DeviceListBusiness.getInstance().getDeviceByMac(info.mac)?.fid ?: ""
        if (fid.isEmpty()) {
            Logger.debug(TAG, "handleAccessoryInfoChange: fid is empty try load from db")
            val device = DeviceDataManager.findDeviceByMacForCurrentUserSync(info.mac)
            Logger.debug(TAG, "handleAccessoryInfoChange: load from db : $device")
            if (device != null) {
                fid = device.fid
            }
        }

        // The entity holds the same devices list as info, so the in-place edits above are what it
        // carries.
        return AirpodsDeviceStateEntity(
            mac = info.mac,
            deviceType = info.deviceType,
            modelName = info.modelName,
            sn = info.sn,
            isSupportNewFind = info.isSupportNewFind.toBoolean(),
            devices = info.devices,
            fid = fid,
            timestamps = timestamp
        )
    }

    /**
     * Null live status returns null and leaves the cache and database untouched; otherwise the
     * connect flag is true only for the exact string "true", and the entity is cached and inserted
     * on the calling thread.
     */
    private fun fetchEntity(mac: String): AirpodsDeviceStateEntity? {
        return AirPosHandler.getAirpodsStatus(Application.get(), mac)?.let {
            val airpodsStatus = AirPosHandler.getAirpodsStatus(Application.get(), mac)
            val entity = buildEntity(it, TextUtils.equals("true", airpodsStatus.connect))
            stateByMac[mac] = entity
            stateDao.insert(entity)
            entity
        }
    }


    fun handleAccessoryInfoChange(
        accessoryInfo: FcsnProvider.AccessoryInfo,
        airpodsConnect: Boolean
    ) {
        // If the client still cannot be created, the whole update is dropped, including the state
        // change, not only the location step.
        if (locationClient == null) {
            try {
                locationClient = LocationBusiness.getInstance().getLocationClient(
                    Application.get() ?: FcsnProvider.getProviderContext()
                )
            } catch (e: Exception) {
                Logger.error("init locationClient failed: $e")
                return
            }
        }
        // 使用协程处理定位等耗时操作
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 保存到本地状态Map
                val entity = buildEntity(accessoryInfo, airpodsConnect)

                Logger.debug(TAG, "handleAccessoryInfoChange: $entity")

                stateByMac[accessoryInfo.mac] = entity
                updateDevices(entity, entity.timestamps)
                // Blocks this IO thread until a result arrives; a null result ends the update
                // after the first notification, which already scheduled the database insert.
                val locationResult = locationClient?.blockingGetLocation()
                Logger.verbose(TAG, "FindDeviceLocationClient success: $locationResult")
                if (locationResult == null) {
                    return@launch
                }
                // 上报统计确认点
                if (!locationResult.isFromCache) {
                    locationClient?.let {
                        LocationStatHelper.trackLocationResult(
                            it.getLocateType(),
                            locationResult,
                            "AirPods配件定位",
                            true, "", null
                        )
                    }
                }
                // Writes the fix into the component objects of the entity already in stateByMac,
                // so the cache gains coordinates without another put.
                updateDevicesWithLocation(
                    entity,
                    locationResult.lat,
                    locationResult.lng,
                    locationResult.accuracy.toFloat(),
                    timestamp = System.currentTimeMillis(),
                    airpodsConnect,
                    coordinateType = locationResult.coordinate,
                    locationResult.locationTime
                )
            } catch (e: Exception) {
                // 上报统计确认点
                if (e is CTANotAgreeException || e is LocationTimeoutException) {
                    locationClient?.let {
                        LocationStatHelper.trackLocationResult(
                            it.getLocateType(),
                            null,
                            "AirPods配件定位",
                            false,
                            e.toString(),
                            null
                        )
                    }
                }
                Logger.error(TAG, "handleAccessoryInfoChange failed", e)
            }
        }
    }

    /**
     * 通知状态变化
     */
    private fun notifyStatusChanged(fid: String, componentId: String, info: NearDeviceInfo) {

        // Runs synchronously on the caller's thread, per-fid listeners first and then the global
        // ones; an exception from one listener skips the rest and reaches the caller's catch.
        listenersByFid[fid]?.forEach {
            it.onStatesChanged(this, fid, componentId, info)
        }
        listeners.forEach {
            it.onStatesChanged(this, fid, componentId, info)
        }
        Logger.debug(
            TAG,
            "Notifying status changed for fid: ${fid}, componentId: $componentId, info: $info"
        )
    }

    /**
     * 处理设备mac解绑
     */
    fun onDeviceUnbound(mac: String) {
        // 使用协程处理解绑逻辑
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The database row and the fid's listeners are removed only when the MAC was
                // cached; an uncached MAC leaves any stored row in place.
                stateByMac.remove(mac)?.let {
                    stateDao.deleteByMac(mac)
                    listenersByFid.remove(it.fid)
                }
                Log.d(TAG, "Device unbound successfully for mac: $mac")
            } catch (e: Exception) {
                Logger.error(TAG, "Error handling device unbound for mac: $mac", e)
            }
        }
    }


    /**
     * 更新设备状态并通知相关UI界面
     */
    private fun updateDevices(entity: AirpodsDeviceStateEntity, timestamp: Long) {
        try {
            // Sends one notification per component of the entity.
            entity.devices.forEach { device ->
                // 创建设备状态对象并发送通知
                val deviceState = NearDeviceInfo.appleAirpods().apply {
                    fid = entity.fid
                    componentId = device.type
                    batteryLevel = device.batteryLevel?.toIntOrNull() ?: -1
                    isWearing = device.isWearing.toBoolean()
                    isInbox = device.isInbox.toBoolean()
                    lastUpdateTime = entity.timestamps
                    isAirpodsConnected = device.isAirpodsConnect
                    // Unknown types are passed through as their raw type string.
                    componentId = when (device.type) {
                        "leftEarPhone" -> {
                            "1"
                        }

                        "rightEarphone" -> {
                            "2"
                        }

                        "case" -> {
                            "4"
                        }

                        else -> {
                            device.type
                        }
                    }

                }
                notifyStatusChanged(deviceState.fid, deviceState.componentId, deviceState)
            }
            // The insert runs in a separate coroutine, so it may finish after the notifications
            // and after the insert made by the later location step.
            CoroutineScope(Dispatchers.IO).launch {
                stateDao.insert(entity)
            }
        } catch (e: Exception) {
            Log.e("airpodsDeviceStateEntity", "Error updating devices with location", e)
        }
    }

    /**
     * 更新设备状态并通知相关UI界面
     */
    private fun updateDevicesWithLocation(
        entity: AirpodsDeviceStateEntity,
        latitude: Double,
        longitude: Double,
        accuracy: Float,
        timestamp: Long,
        airpodsConnect: Boolean,
        coordinateType: String,
        locationTimestamp: Long,
    ) {
        try {
            // Coordinates are written into the shared component objects, so the cache and the
            // later insert both keep them.
            entity.devices.forEach { device ->
                device.latitude = latitude
                device.longitude = longitude
                device.accuracy = accuracy
                device.locationTimestamp = locationTimestamp
                device.coordinateType = coordinateType
                // 创建设备状态对象并发送通知
                val deviceState = NearDeviceInfo.appleAirpods().apply {
                    fid = entity.fid
                    componentId = device.type
                    batteryLevel = device.batteryLevel?.toIntOrNull() ?: -1
                    isWearing = device.isWearing.toBoolean()
                    isInbox = device.isInbox.toBoolean()
                    lastUpdateTime = entity.timestamps
                    isAirpodsConnected = device.isAirpodsConnect
                    // 添加定位信息
                    this.latitude = latitude
                    this.longitude = longitude
                    this.accuracy = accuracy
                    this.coordinateType = coordinateType
                    this.locationTimestamp = locationTimestamp
                    componentId = when (device.type) {
                        "leftEarPhone" -> {
                            "1"
                        }

                        "rightEarphone" -> {
                            "2"
                        }

                        "case" -> {
                            "4"
                        }

                        else -> {
                            device.type
                        }
                    }
                }
                notifyStatusChanged(deviceState.fid, deviceState.componentId, deviceState)
            }
            Logger.debug(
                TAG,
                "Updated devices with location info:  before [$latitude, $longitude]"
            )
            // Persists the same entity object, coordinates included, off the caller's thread.
            CoroutineScope(Dispatchers.IO).launch {
                stateDao.insert(entity)
                Logger.debug(TAG, "Updated devices with location info: [$latitude, $longitude]")
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Error updating devices with location", e)
        }
    }

    /**
     * 更新设备状态并通知相关UI界面（无定位信息）
     */
    private fun updateDevicesWithoutLocation(
        entity: AirpodsDeviceStateEntity,
        airpodsConnect: Boolean,
    ) {
        try {
            entity.devices.forEach { device ->
                // 创建设备状态对象并发送通知
                val deviceState = NearDeviceInfo.appleAirpods().apply {
                    fid = entity.fid
                    componentId = device.type
                    batteryLevel = device.batteryLevel?.toIntOrNull() ?: -1
                    isWearing = device.isWearing.toBoolean()
                    isInbox = device.isInbox.toBoolean()
                    lastUpdateTime = entity.timestamps
                    // Here the component's connection flag is also combined with the
                    // airpodsConnect argument.
                    isAirpodsConnected = device.isAirpodsConnect && airpodsConnect

                    // 添加定位信息（如果有的话）
                    if (device.hasLocationInfo()) {
                        latitude = device.latitudeAsDouble
                        longitude = device.longitudeAsDouble
                        accuracy = device.accuracyAsFloat
                        // 添加定位时间和坐标系统字段
                        coordinateType = device.coordinateType
                        locationTimestamp = device.locationTimestampAsLong
                    }

                    componentId = when (device.type) {
                        "leftEarPhone" -> {
                            "1"
                        }

                        "rightEarphone" -> {
                            "2"
                        }

                        "case" -> {
                            "4"
                        }

                        else -> {
                            // Unknown types keep their raw type string as componentId.
                            device.type
                        }
                    }
                }
                notifyStatusChanged(deviceState.fid, deviceState.componentId, deviceState)
            }
            CoroutineScope(Dispatchers.IO).launch {
                // Insert is deferred to an IO coroutine, so it may finish after the listeners were
                // notified.
                stateDao.insert(entity)
                Logger.debug(TAG, "Updated devices without location info")
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Error updating devices without location", e)
        }
    }

}
