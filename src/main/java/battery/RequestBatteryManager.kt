package battery

import app.device.command.ChannelInfo
import app.device.command.CmdSender
import app.proxy.Logger
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.Dispatchers

/**
 * 设备电量获取单例管理器。
 *
 * 功能特性：
 * 1. 批量管理 + Single Flight 并发控制（同一 mac 只发起一次请求）
 * 2. 缓存 + TTL 自动过期
 * 3. 配件变化时强制刷新
 * 4. 支持多设备独立管理
 */
object RequestBatteryManager {

    private const val TAG = "RequestBatteryManager"
    private var scope: CoroutineScope? = null

    /** TTL: 60秒，超时后重新请求 */
    private const val CACHE_TTL_MS = 60_000L

    /** 请求超时: 5秒 */
    private const val TIMEOUT_MS = 5000L

    /**
     * 并发锁
     */
    private val mutex = Mutex()

    /**
     * mac -> RequestState
     */
    private val cache = mutableMapOf<String, RequestState>()

    /**
     * 初始化管理器
     */
    fun init(scope: CoroutineScope) {
        this.scope = scope
    }

    /**
     * 获取设备电量信息（单例模式 + Single Flight + 缓存）。
     *
     * 逻辑流程：
     * 1. 加锁检查缓存：若存在缓存且未过期且配件未变化，直接返回
     * 2. 加锁检查进行中请求：若有正在进行的请求，复用（Single Flight）
     * 3. 发起新请求：创建 Deferred 并记录到 cache
     * 4. 等待结果并带超时保护
     * 5. 请求完成后更新缓存
     *
     * @param fid   设备 fid
     * @param mac   设备 mac
     * @param info  配件信息，用于判断是否需要强制刷新
     * @return 设备电量信息，失败返回 null
     */
    suspend fun getDeviceElectricInfo(
        fid: String, mac: String, info: FcsnProvider.AccessoryInfo
    ): DeviceElectric? {
        val currentScope = scope ?: throw IllegalStateException("RequestBatteryManager not initialized, call init() first")
        val now = System.currentTimeMillis()
        val task: Deferred<DeviceElectric?>? = mutex.withLock {
            val state = cache.getOrPut(mac) { RequestState() }
            // Serve from cache only while a result exists, is younger than CACHE_TTL_MS measured
            // from when its request was started, and the accessory info is equal; e.g. a request
            // started at t=0 stays valid until t=59_999.
            if (state.lastResult != null && now - state.lastRequestTime < CACHE_TTL_MS && !isAccessoryChanged(state.lastAccessoryInfo, info)) return state.lastResult
            // Single flight: a caller arriving while a request for this mac is running joins it
            // instead of sending another command; its own info is not recorded.
            state.inFlight ?: run {
                // Launched in the shared scope, not the caller's, so one caller's cancellation or
                // timeout does not cancel the request others may be awaiting.
                val request = currentScope.async(Dispatchers.IO) { requestBattery(fid, mac) }
                state.inFlight = request
                state.lastRequestTime = now
                state.lastAccessoryInfo = info
                request
            }
        }
        return try {
            // A timeout yields null, and that null is stored as lastResult, so a slow device is
            // not served from cache and the next call asks again.
            withTimeoutOrNull(TIMEOUT_MS) { task?.await() }.also {
                mutex.withLock {
                    // The entry may already be gone or replaced if clearCache ran meanwhile; then
                    // the result is dropped rather than written into another request's entry.
                    cache[mac]?.takeIf { s -> s.inFlight === task }?.apply { lastResult = it; inFlight = null }
                }
            }
        } catch (e: Exception) {
            currentCoroutineContext().ensureActive()
            Logger.error(TAG, "getDeviceElectricInfo failed for mac: $mac", e)
            null
        } finally {
            // Runs on every path, including exceptions, so a failed or timed-out request never
            // stays in inFlight and block new requests for this mac.
            clearInFlight(mac, task)
        }
    }

    /**
     * 清除指定 mac 的缓存数据。
     *
     * @param mac 设备 mac 地址
     */
    suspend fun clearCache(mac: String) {
        // Removes the whole state, so the next call sends a new request even if one is still
        // running.
        mutex.withLock { cache.remove(mac) }
    }

    /**
     * 请求状态数据类。
     *
     * @property inFlight     进行中的请求任务（用于 Single Flight）
     * @property lastResult   上次缓存的结果
     * @property lastRequestTime 上次请求时间戳
     * @property lastAccessoryInfo 上次请求的配件信息
     */
    data class RequestState(
        var inFlight: Deferred<DeviceElectric?>? = null, var lastResult: DeviceElectric? = null, var lastRequestTime: Long = 0, var lastAccessoryInfo: FcsnProvider.AccessoryInfo? = null
    )
    /**
     * Kotlin 协程风格的设备电量请求封装。
     *
     * 通过 suspendCancellableCoroutine 将回调式命令发送转为挂起函数。
     *
     * @param fid 设备 fid
     * @param mac 设备 mac
     * @return DeviceElectric 或 null
     */

    suspend fun requestBattery(fid: String, mac: String): DeviceElectric? {
        /**
         * Both callbacks resume exactly once; an empty or missing multi-quantity list is reported
         * as null like an error.
         */
        return suspendCancellableCoroutine { cont ->
            val param = GetTargetInfoParam(128)
            CmdSender.INSTANCE.sendLegacyCmd(
                ChannelInfo(fid, mac), 2, param, object : CommandCallback {
                    // The response is reached by safe casts, so an unexpected command or response
                    // type ends as null instead of throwing.
                    override fun onCommandResponse(ext: BluetoothDeviceExt?, base: com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase?) {
                        val cmd = base as? com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd
                        val response = cmd?.getResponse() as? com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse
                        val mulQuantity = response?.getMulQuantity()
                        if (mulQuantity == null || mulQuantity.isEmpty()) {
                            cont.resume(null) {} // 返回 null
                            return
                        }
                        val info = DeviceElectric()
                        info.updateMulQuantity(mulQuantity)
                        Logger.info(TAG, "requestBattery success for mac: $mac, info: $info")
                        cont.resume(info) {} // 成功返回结果
                    }

                    override fun onErrCode(ext: BluetoothDeviceExt?, error: com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError?) {
                        Logger.error(TAG, "requestBattery error for mac: $mac, err: $error")
                        cont.resume(null) {} // 失败返回 null
                    }
                }
            )
        }
    }

    /**
     * 判断配件信息是否发生变化。
     *
     * @param old 旧配件信息
     * @param new 新配件信息
     * @return true=配件变化，需要强制刷新
     */
    private fun isAccessoryChanged(
        old: FcsnProvider.AccessoryInfo?,
        new: FcsnProvider.AccessoryInfo?
    ): Boolean = old != new

    /**
     * 清除指定 mac 的 inFlight 请求，使下次调用可重新发起。
     * 内部状态同步操作。
     *
     * @param mac 设备 mac 地址
     */
    private suspend fun clearInFlight(mac: String, task: Deferred<DeviceElectric?>?) {
        mutex.withLock { cache[mac]?.takeIf { it.inFlight === task }?.inFlight = null }
    }
}
