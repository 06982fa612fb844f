/*
 * Keeps device and family data in step between the cloud device list, an in-memory cache and the
 * local Room database, for the whole process. A remote load pages through server results and
 * converts each entity to FDevice for the cache and the listener. It then stores the entities,
 * keeping any trust location data already held locally. Most entry points wrap a suspend task for
 * Java callers in one of three ways: a fire-and-forget coroutine on IO, a runBlocking call that
 * blocks the caller, or a CompletableFuture. init must run before any database or server access,
 * because the DAOs and server calls all read the context set there.
 */
package com.xiaomi.finddevice.protocol

import android.annotation.SuppressLint
import android.content.Context
import androidx.room.Transaction
import androidx.room.withTransaction
import app.bluetooth.DeviceImageCache
import com.xiaomi.finddevice.common.util.AccountHelper
import app.map.marker.MarkerUrlStore
import app.proxy.Logger
import com.xiaomi.finddevice.db.AppDatabase
import com.xiaomi.finddevice.db.Converters
import com.xiaomi.finddevice.db.FDeviceDao
import com.xiaomi.finddevice.db.FamilyInfoDao
import com.xiaomi.finddevice.db.LyrDeviceDao
import com.xiaomi.finddevice.db.ShareInfoDao
import com.xiaomi.finddevice.ui.FindMainActivity
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.concurrent.CompletableFuture

@SuppressLint("StaticFieldLeak")
object DeviceDataManager {

    private const val TAG = "DeviceDataManager"
    /**
     * Holds the context that init sets. Reading it before init throws
     * UninitializedPropertyAccessException, so the lazy DAOs below fail the same way if init was
     * never called.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context;
    }

    /**
     * The database is built on the first DAO access, and each DAO is built once from it. After
     * that, every method here shares the same instances.
     */
    internal val database: AppDatabase by lazy { AppDatabase.getInstance(context) }
    internal val deviceDao: FDeviceDao by lazy { database.deviceDao() }
    internal val familyDao: FamilyInfoDao by lazy { database.familyDao() }
    private val lryDeviceDao: LyrDeviceDao by lazy { database.lyrDeviceDao() }
    private val shareInfoDao: ShareInfoDao by lazy { database.ShareDao() }

    /**
     * Returns the rows from deviceDao.getDevicesOnDevicePage, or an empty list if the query
     * throws, so callers cannot tell a failure from an empty table.
     */
    @JvmStatic
    suspend fun getShowInThingTab(): List<FDeviceEntity> {
        return try {
            deviceDao.getDevicesOnDevicePage()
        } catch (e: Exception) {
            Logger.warn("getShowInThingTab error: " + e.message)
            emptyList()
        }
    }

    /**
     * Same pattern as above, but over deviceDao.getThings; the logged message reuses the other
     * method's name.
     */
    @JvmStatic
    suspend fun getShowInDeviceTab(): List<FDeviceEntity> {
        return try {
            deviceDao.getThings()
        } catch (e: Exception) {
            Logger.warn("getShowInThingTab error: " + e.message)
            emptyList()
        }
    }

    // 内存中的设备缓存
    private var allDevices: List<FDevice> = emptyList()

    // 加载状态枚举
    enum class LoadState {
        NOT_LOADED,
        LOADING
    }

    /**
     * Volatile because it is written on the caller's thread and may be read from IO coroutines.
     */
    @Volatile
    internal var loadState = LoadState.NOT_LOADED

    // 内存中的家庭信息
    var familyInfos = listOf<FamilyInfo>()
        internal set

    /**
     * getDeviceList and the listener overload of loadLocalData share this job, so starting either
     * one cancels a load still running from the other.
     */
    private var loadJob: Job? = null

    /**
     * @param fid 设备 ID
     */
    @JvmStatic
    fun getDeviceTypeFromDataBase(fid: String): String? {
        // Blocks the calling thread until the query ends. Returns null both when no row matches
        // fid and when the query throws.
        try {
            val device = runBlocking { deviceDao.getDeviceByFid(fid) }
            return device?.deviceType
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("getDeviceTypeFromDataBase error: " + e.message)
        }
        return null
    }

    @JvmStatic
    fun getDeviceSeparateInfo(fid: String): SeparateNotifyInfo? {
        // Unlike the method above, this has no try, so a database error reaches the caller.
        val device = runBlocking { deviceDao.getDeviceByFid(fid) }
        return device?.separateNotifyInfo
    }

    interface DeviceListLoadListener {
        fun onLoadSuccess(i: List<@JvmSuppressWildcards FDevice?>)
        fun onLoadError(e: Exception)
    }

    /**
     * Forces the state back to NOT_LOADED before loading, the same as calling getDeviceList with
     * isRefresh set to true.
     */
    fun refreshDeviceList(listener: DeviceListLoadListener) {
        loadState = LoadState.NOT_LOADED
        getDeviceList(listener)
    }

    /**
     * Takes the first family entry whose userId matches. Gives an empty string when there is no
     * match or the nickname is null.
     */
    fun getUserNameFromUserId(userId: String): String {
        return familyInfos
            .firstOrNull { it.userId == userId }
            ?.nickname
            .orEmpty()
    }

    /**
     * 异步加载设备列表
     */
    fun getDeviceList(listener: DeviceListLoadListener, isRefresh: Boolean = false) {
        if (isRefresh) {
            loadState = LoadState.NOT_LOADED
        }

        // Each call makes a new scope that is not tied to any lifecycle. The listener is called on
        // an IO thread, not the main thread.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            loadRemoteData(listener)
        }
    }

    fun loadLocalData(listener: DeviceListLoadListener) {
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            loadLocalDataTask(listener)
        }
    }

    internal suspend fun loadRemoteData(listener: DeviceListLoadListener) {
        // An empty token asks for the first page.
        var nextToken = ""
        val all = mutableListOf<FDeviceEntity>()
        try {
            // result is declared inside the do block, and Kotlin lets the while condition see it.
            // Paging stops on a null result, on hasMore being false, or on an empty token. For
            // example, page one returns hasMore=true with token "abc", the second call sends "abc"
            // and gets hasMore=false, and the loop ends after two pages.
            do {
                val result = getDeviceListFromServer(nextToken)
                if (result != null) {
                    all.addAll(result.deviceEntities)
                    if (result.familyInfos.isNotEmpty()) {
                        familyInfos = result.familyInfos
                    }
                    nextToken = "${result.nextToken}"
                }
            } while (result != null && result.hasMore && nextToken.isNotEmpty())
            allDevices = all.map { Converters.entityToFDevice(it) }
            // The listener gets its result before anything is written to the database. A save
            // failure later is only logged and never reaches the listener.
            notifyLoadSuccess(allDevices, listener)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("load data error1 :" + e.message)
            // A failing page discards every page already fetched. Nothing is saved and allDevices
            // keeps its old value.
            notifyLoadError(e, listener)
            return
        }

        try {

            if (allDevices.isNotEmpty()) {
                // Registers each device's image URL under its fid, using variant "0", before
                // saving.
                for (item in allDevices) {
                    MarkerUrlStore.putUrl(item.fid, DeviceImageCache.getImageUrl(item,"0"))
                }
            }
            saveDevicesToDatabase(all) // Save fetched devices to database
            // Receives the familyInfos field, which may still hold a list from an earlier load if
            // no page in this one had family data.
            saveFamilyInfosToDatabase(familyInfos) // Save fetched family info to database
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("load data error2 :" + e.message)
        }

    }

    internal fun notifyLoadSuccess(
        localData: List<FDevice>,
        listener: DeviceListLoadListener
    ) {
        listener.onLoadSuccess(localData)
    }

    private fun notifyLoadError(
        e: Exception,
        listener: DeviceListLoadListener
    ) {
        listener.onLoadError(e)
    }

    private fun getDeviceListFromServer(nextToken: String, pageSize: String = "0"): DeviceListResult? {
        return try {
            // Sends "0" when getPublicSharingCount(true) is positive and "1" otherwise.
            val isFilterPublicSharingDevices =
                if (FindMainActivity.getPublicSharingCount(true) > 0) "0" else "1"
            val deviceListResult = FindDeviceStatusManagerInternal.get(context)
                .getDeviceList(context, nextToken, isFilterPublicSharingDevices)
            deviceListResult


        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrows after printing, so the paging loops in both load methods treat a server
            // error as a failed load.
            throw e
        }
    }

    internal suspend fun saveDevicesToDatabase(devicesFromCloud: List<FDeviceEntity>) {

        try {
            // Reads every stored row once and indexes it by fid, so each server device can look up
            // its local copy in constant time.
            val existingDevices = deviceDao.getAllDevices()
            val existingDeviceMap = existingDevices.associateBy { it.fid }

            // 将服务器数据与本地数据进行合并，保留本地 trustLocationInfo（如果存在）
            val mergedDevices = devicesFromCloud.map { serverDevice ->
                val existingDevice = existingDeviceMap[serverDevice.fid]
                if (existingDevice != null) {
                    mergeDeviceEntity(existingDevice, serverDevice)
                } else {
                    serverDevice
                }
            }

            // Deleting everything before inserting drops any local device the server no longer
            // returns. Both run in one transaction, so a failed insert keeps the stored rows.
            database.withTransaction {
                deviceDao.deleteAll()
                deviceDao.insertDevices(mergedDevices)
            }

        } catch (e: Exception) {
            // Errors are printed and swallowed, so callers such as loadRemoteData never learn that
            // the save failed.
            e.printStackTrace()
        }
    }

    /**
     * 将可能已存在的本地 trustLocationInfo 合并到服务器返回的 serverDevice 上。
     */
    internal fun mergeDeviceEntity(
        existing: FDeviceEntity,
        serverDevice: FDeviceEntity
    ): FDeviceEntity {
        // Local data wins whenever it exists. Local {home} with server null keeps {home}. Local
        // null with server {office} gives {office}. When both are present, the local map is kept.
        // Every other field comes from the server.
        return serverDevice.copy(
            trustLocationInfo = existing.trustLocationInfo ?: serverDevice.trustLocationInfo,
        )
    }

    internal suspend fun saveFamilyInfosToDatabase(familyInfos: List<FamilyInfo>) {
        try {
            // An empty list is passed through to the DAO unchanged. Failures are only printed.
            familyDao.insertAll(familyInfos)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // clear database
    fun clearDB() {
        // Returns at once. The work runs on IO with no result and no error reported back to the
        // caller.
        CoroutineScope(Dispatchers.IO).launch {
            clearDBTask()
        }
    }

    // delete one device's rows
    fun deleteDeviceIDForDataBase(deviceId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            deleteDeviceIDForDataBaseTask(deviceId)
        }
    }

    @JvmName("unbindDevice")
    fun unbindDeviceWithCallback(deviceId: String, callback: (Boolean) -> Unit) {
        // GlobalScope with no dispatcher runs on Dispatchers.Default, not IO like the other
        // wrappers. The callback is called on that thread. Java callers see this method as
        // unbindDevice.
        GlobalScope.launch {
            unbindDeviceTask(deviceId, callback)
        }
    }

    @JvmName("updateDeviceFcsnStatus")
    fun updateDeviceFcsnStatus(fid: String, fcsnStatus: String, callback: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            updateDeviceFcsnStatusTask(callback)
        }
    }

    @JvmName("updateDeviceFcsnInfo")
    fun updateDeviceFcsnInfo(fid: String, offlineFindInfo: CloudOfflineFindInfo, callback: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            updateDeviceFcsnInfoTask(fid, offlineFindInfo, callback)
        }
    }

    @JvmName("updateDeviceFindStatus")
    fun updateDeviceFindStatus(fid: String, status: String, callback: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            updateDeviceFindStatusTask(fid, status, callback)
        }
    }

    @JvmName("getDevicesCountFromDataBase")
    fun getDevicesCountFromDataBase(callback: (Int?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            getDevicesCountTask(callback)
        }
    }

    @JvmName("getDevicesInfoFromDbByUser")
    fun getDevicesInfoFromDbByUser(userId: String): List<FDeviceEntity>? {
        return try {
            // Runs the synchronous query on the caller's thread. Returns null on error, which
            // callers can tell apart from an empty list.
            deviceDao.getDevicesByUserIdSync(userId)
        } catch (e: Exception) {
            Logger.debug("happen exception", e)
            null
        }
    }

    @JvmName("removeDeviceListInfo")
    fun removeAllDeviceList() {
        CoroutineScope(Dispatchers.IO).launch {
            removeAllDeviceListTask()
        }
    }

    @JvmName("updateDeviceComponentInfo")
    fun updateSpecificComponent(
        fid: String,
        componentId: String,
        update: (ComponentInfo) -> ComponentInfo,
        callback: (Boolean) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The task takes callback before update, the reverse of this method's parameter order.
            updateSpecificComponentTask(fid, componentId, callback, update)
        }
    }

    fun updateComponentNoiseInfo(fid: String, componentId: String, noiseInfo: NoiseInfo, callback: (Boolean) -> Unit) {
        // copy keeps every other field of the matched component and replaces only noiseInfo.
        updateSpecificComponent(fid, componentId,
            update = { component ->
                // 创建更新后的component对象
                component.copy(noiseInfo = noiseInfo)
            },
            callback = callback)
    }

    // 保存设备列表到本地数据库
    fun saveDevicesToDatabaseWithOutCoroutine(devicesFromCloud: List<FDeviceEntity>) {
        // Despite the name, this starts a coroutine and returns before anything is saved.
        CoroutineScope(Dispatchers.IO).launch {
            saveDevicesToDatabaseTask(devicesFromCloud)
        }
    }

    /**
     * Does the same paging as loadRemoteData, but on the caller's thread. It does not update
     * allDevices or familyInfos.
     */
    fun syncLoadRemoteData(): MutableList<FDevice> {
        var nextToken = ""
        val all = mutableListOf<FDeviceEntity>()
        val allResDevices = mutableListOf<FDevice>()
        var resFamilyInfos: List<FamilyInfo> = emptyList()
        try {
            do {
                val result = getDeviceListFromServer(nextToken)
                if (result != null) {
                    all.addAll(result.deviceEntities)
                    if (result.familyInfos.isNotEmpty()) {
                        resFamilyInfos = result.familyInfos
                    }
                    nextToken = "${result.nextToken}"
                }
            } while (result != null && result.hasMore && nextToken.isNotEmpty())

            val resDevices = all.map { Converters.entityToFDevice(it) }

            // Devices are added only after every page succeeds, so any failure makes this method
            // return an empty list.
            allResDevices.addAll(resDevices)

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("load data error1 :" + e.message)
            return allResDevices
        }

        try {

            if (allResDevices.isNotEmpty()) {
                for (d in allResDevices) {
                    MarkerUrlStore.putUrl(d.fid, DeviceImageCache.getImageUrl(d,"0"))
                }
            }
            // The save is launched without waiting, so the returned list can reach the caller
            // before the database holds it. resFamilyInfos is empty when no page carried family
            // data.
            CoroutineScope(Dispatchers.IO).launch {
                saveDevicesToDatabase(all) // Save fetched devices to database
                saveFamilyInfosToDatabase(resFamilyInfos) // Save fetched family info to database
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("load data error2 :" + e.message)
        }

        return allResDevices

    }

    fun findThingByFidSync(fid: String): FDevice? {
        return runBlocking { findThingByFidTask(fid) }
    }

    fun findDeviceByMacForCurrentUserSync(mac: String): FDevice? {
        // Returns null when no account is logged in, without touching the database.
        val uid =
            AccountHelper.getLoginedXiaomiAccountUserId(context) ?: return null
        // Reads the whole table synchronously. Returns the first device owned by the current user
        // whose accessory MAC matches without regard to case, so "AA:BB" matches "aa:bb". Devices
        // with no accessory info or no MAC never match.
        return loadLocalData().find { device ->
            device.userId == uid && device.accessoryDeviceInfo?.mac?.equals(mac, ignoreCase = true) == true
        }
    }

    fun findThingsSync(): List<FDevice> {
        return runBlocking { findThingsTask() }
    }

    /**
     * This overload takes no listener and does not use loadJob. It reads on the caller's thread
     * with no error handling.
     */
    fun loadLocalData(): List<FDevice> {
        return deviceDao.getAllDevicesSync().map { Converters.entityToFDevice(it) }
    }

    @Transaction
    suspend fun updateTrustLocationInfo(fid: String, trustLocationInfo: Map<String, TrustLocationInfo>): Boolean {
        // Moves the update onto IO, so calling from the main thread does not block it.
        return withContext(Dispatchers.IO) {
            updateTrustLocationInfoTask(fid, trustLocationInfo)
        }
    }

    // 异步调用的便捷方法
    @Transaction
    fun updateTrustLocationInfoAsync(fid: String, trustLocationInfo: Map<String, TrustLocationInfo>): CompletableFuture<Boolean> {
        // supplyAsync runs on the common ForkJoinPool, and runBlocking holds one of its threads
        // until the task ends. An exception in the task completes the future exceptionally.
        return CompletableFuture.supplyAsync{
            runBlocking { updateTrustLocationInfoAsyncTask(fid, trustLocationInfo) }
        }
    }

    // 用于 Java 调用的阻塞方法
    @JvmStatic
    fun getTrustLocationInfo(fid: String): Map<String, TrustLocationInfo>? {
        return try {
            // Returns null when there is no row, when the device has no trust map, or when the
            // read throws.
            val device = runBlocking { deviceDao.getDeviceByFid(fid) }
            device?.trustLocationInfo
        } catch (e: Exception) {
            Logger.warn("getTrustLocationInfo error: " + e.message)
            null
        }
    }
    
    /**
     * 获取信任位置相关的所有键列表
     * @param fid 设备FID
     * @return 包含所有信任位置键的列表，如果获取失败或没有信任位置信息则返回空列表
     */
    @JvmStatic
    fun getTrustLocationKeyList(fid: String): List<String> {
        return try {
            val device = runBlocking { deviceDao.getDeviceByFid(fid) }
            device?.trustLocationInfo?.keys?.toList() ?: emptyList()
        } catch (e: Exception) {
            Logger.warn("getTrustLocationKeyList error: " + e.message)
            emptyList()
        }
    }

    /**
     * 删除指定位置信息
     * @param fid 设备FID
     * @param locationKey 要删除的位置键
     * @return 更新后的Map<String, TrustLocationInfo>
     */
    @JvmStatic
    fun deleteTrustLocationInfoSyncBlocking(fid: String, locationKey: String): Map<String, TrustLocationInfo> {
        // Blocks the calling thread until the delete task returns the map.
        return runBlocking { deleteTrustLocationInfoSync(fid, locationKey) }
    }

    // 删除指定位置信息
    @Transaction
    suspend fun deleteTrustLocationInfoSync(fid: String, locationKey: String): Map<String, TrustLocationInfo> {
        return withContext(Dispatchers.IO) {
            deleteTrustLocationInfoSyncTask(fid, locationKey)
        }
    }
    
    @JvmStatic
    fun updateAllUserDevicesTrustLocationInfoAsync(userId: String, trustLocationInfo: Map<String, TrustLocationInfo>): CompletableFuture<Boolean> {
        // The future is completed by hand: with the task's Boolean, or exceptionally with any
        // exception thrown while it runs.
        val future = CompletableFuture<Boolean>()
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = updateAllUserDevicesTrustLocationInfo(userId, trustLocationInfo)
                future.complete(result)
            } catch (e: Exception) {
                Logger.warn(TAG, "updateAllUserDevicesTrustLocationInfoAsync failed: ${e.message}", e)
                future.completeExceptionally(e)
            }
        }
        
        return future
    }
    
    @Transaction
    suspend fun updateAllUserDevicesTrustLocationInfo(userId: String, trustLocationInfo: Map<String, TrustLocationInfo>): Boolean {
        return withContext(Dispatchers.IO) {
            updateAllUserDevicesTrustLocationInfoTask(userId, trustLocationInfo)
        }
    }

    /**
     * Synchronously update device separate info status
     */
    @JvmStatic
    fun updateDeviceSeparateInfoStatusSync(fid: String, newStatus: String): Boolean {
        return try {
            // The caller blocks while the query and update run on an IO thread. Any exception
            // turns into false.
            runBlocking(Dispatchers.IO) {
                val device = deviceDao.getDeviceByFid(fid)
                if (device == null) {
                    Logger.warn(TAG, "updateDeviceSeparateInfoStatusSync failed: device not found for fid: $fid")
                    // Leaves the lambda with false without writing, because there is no row to
                    // update.
                    return@runBlocking false
                }
                
                // 创建更新后的SeparateNotifyInfo，只更新status字段
                val currentSeparateInfo = device.separateNotifyInfo
                // An existing SeparateNotifyInfo keeps all its other fields and changes only
                // featureStatus. Without one, a new object gets the new status and leaves its
                // other two fields empty.
                val updatedSeparateInfo = currentSeparateInfo?.copy(featureStatus = newStatus)
                    ?: SeparateNotifyInfo(newStatus, "", emptyList())
                
                // 创建更新后的设备实体
                val updatedDevice = device.copy(separateNotifyInfo = updatedSeparateInfo)
                deviceDao.updateDevice(updatedDevice)
                
                Logger.debug(TAG, "updateDeviceSeparateInfoStatusSync success for fid: $fid, status: $newStatus")
                true
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "updateDeviceSeparateInfoStatusSync error: ${e.message}", e)
            false
        }
    }

    // 接受AccessoryOpenResult对象的插入方法
    @JvmName("insertDeviceAccessoryInfo")
    fun insertDeviceAccessoryInfo(accessoryOpenResult: AccessoryOpenResult){
        // Fire-and-forget: the caller gets no result and no error.
        CoroutineScope(Dispatchers.IO).launch {
            insertDeviceAccessoryInfoTask(accessoryOpenResult)
        }
    }

    @JvmName("getDidByFidAndComponentId")
    fun getDidByFidAndComponentId(fid: String, componentId: String): String? {
        // Blocks the calling thread until the lookup returns.
        return runBlocking { getDidByFidAndComponentIdTask(fid, componentId) }
    }
}
