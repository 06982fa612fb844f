/*
 * Turns the asynchronous BLE command path into blocking calls that enable or disable UWB precise
 * finding on one device component. openUwb and closeUwb resolve a component id, build a request
 * with CommandBuilder and send it through CmdSender via sendCommand. They then park the worker
 * thread on a CountDownLatch that the response or error callback releases, for at most 60 seconds.
 * The latches live in volatile fields so main-thread lifecycle calls can release a waiting worker
 * early: onPause frees a synchronous close, and onDestroy frees both and stops later calls from
 * waiting. prepareParams picks keys and EID sets differently for track mode and normal mode.
 */
package uwb

import app.device.CommandBuilder
import callback.CommandCallback2
import com.xiaomi.finddevice.coreserver.business.eid.EidManager
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.protocol.isTrackMode
import com.xiaomi.finddevice.protocol.splitComponentIdsByBTLevel
import com.xiaomi.finddevice.protocol.splitComponentIdsByChannelLevel
import app.device.command.ChannelInfo
import app.device.command.CmdSender
import app.device.command.KeyInfo
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.annotation.RequiresApi
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import locator.precise.BluetoothLocatorManager
import app.proxy.Logger
import encoding.Base64Util
import response.ResponseSpecResult
import response.UwbPreciseEnableResponse
import sdk.compat.UwbParams
import protocol.spec.RequestSpecParams
import app.stat.TrackEventParams

@RequiresApi(36)
internal class UwbBleEngine(
    private val device: DeviceWithComponent,
) {

    /**
     * Set only while openUwb runs, and held in a field so onDestroy on the main thread can release
     * the waiting worker; volatile because the two threads both read and write it.
     */
    @Volatile
    private var openLatch: CountDownLatch? = null

    @Volatile
    private var closeLatch: CountDownLatch? = null

    /**
     * Never reset once set, so after destruction openUwb and closeUwb still send their command but
     * return without waiting.
     */
    @Volatile
    private var isDestroyed = false

    @MainThread
    fun onPause() {
        Logger.info(TAG, "#onPause:")

        // Releases only a synchronous close; an open in progress keeps waiting for its callback or
        // timeout.
        closeLatch?.countDown()
        closeLatch = null
    }

    @MainThread
    fun onDestroy() {
        Logger.info(TAG, "#onDestroy:")
        // The flag is set before the latches are released and nulled, so a worker that has passed
        // its flag check finds either a released latch or a null field and does not block.
        isDestroyed = true
        openLatch?.countDown()
        openLatch = null
        closeLatch?.countDown()
        closeLatch = null
    }

    /**
     * Open UWB Precise Find function.
     * The function will be completed synchronously.
     *
     * @see [UwbParams]
     * @return [UwbOpenResponse]
     */
    @WorkerThread
    fun openUwb(uwbParams: UwbParams): UwbOpenResponse? {
        val compId = getCompId()
        Logger.debug(TAG, "#openUwb: compId=$compId")
        // A component id that is not numeric gives null here, with no error response and no
        // command sent.
        if (compId == null) return null

        val requestSpec = CommandBuilder.buildUwbBelsaDexEnable(
            compId.toByte(),
            uwbParams.addressType,
            uwbParams.localAddress,
            uwbParams.sessionId,
            uwbParams.preambleIndex.toByte(),
            uwbParams.channel.toByte(),
            30.toShort(),
            uwbParams.sessionKeyInfo
        )

        // Written on the callback thread and read after the wait; it stays null if the wait ends
        // by timeout or destruction before a callback arrives.
        var result: UwbOpenResponse? = null
        val latch = CountDownLatch(1)
        openLatch = latch
        var count = 0
        // Polls at most 20 times with 50 ms sleeps, about 1 second, while belsaDexActive is set,
        // then sends the command whether or not it has cleared.
        while (BluetoothLocatorManager.belsaDexActive && count < 20) {
            Thread.sleep(50)
            count++
        }
        Logger.debug(TAG, "#openUwb: requestSpec=$requestSpec, count=$count")

        val trackTraceId = UUID.randomUUID().toString()
        TrackEventParams.trackStart(
            device = device,
            event = "start_uwb_precise_find",
            trackTraceId = trackTraceId
        )

        sendCommand(
            compId,
            requestSpec!!,
            object : CommandCallback2() {
                override fun onCommandResponse(
                    deviceId: String?,
                    mac: String?,
                    responseSpecResult: ResponseSpecResult?,
                    bs: ByteArray?,
                ) {
                    Logger.debug(TAG, "#openUwb: onCommandResponse, responseSpecResult=$responseSpecResult")
                    // Only the first value of responseMap is used. An empty map, or a value of
                    // another type, leaves this null.
                    val granwaredResponse = responseSpecResult?.responseMap
                        ?.values
                        ?.firstOrNull()
                        ?.let { it as? UwbPreciseEnableResponse }

                    if (granwaredResponse != null) {
                        result = UwbOpenResponse(
                            errorCode = 0,
                            payload = granwaredResponse.macAddress,
                            role = granwaredResponse.deviceRole
                        )
                    }

                    // For example, a response without a UwbPreciseEnableResponse ends as errorCode
                    // -9999 with no payload.
                    result = result ?: UwbOpenResponse(
                        errorCode = ERROR_CODE_NO_FOUND_PRECISE_FINDING
                    )

                    TrackEventParams.trackEnd(
                        device = device,
                        event = "stop_uwb_precise_find",
                        trackTraceId = trackTraceId,
                        trackResult = "success",
                        errorMsg = "",
                    )
                    latch.countDown()
                }

                override fun onErrCode(
                    deviceId: String?,
                    mac: String?,
                    timestamp: Long?,
                    errorCode: Int?,
                    errorMsg: String?,
                ) {
                    Logger.error(TAG, "#openUwb: onErrCode, errorCode=$errorCode, errorMsg=$errorMsg")
                    // A null errorCode, which sendCommand passes when it catches an exception,
                    // also maps to -9999.
                    result = UwbOpenResponse(errorCode ?: ERROR_CODE_NO_FOUND_PRECISE_FINDING)
                    TrackEventParams.trackEnd(
                        device = device,
                        event = "stop_uwb_precise_find",
                        trackTraceId = trackTraceId,
                        trackResult = "failed",
                        errorMsg = errorMsg ?: "",
                    )
                    latch.countDown()
                }
            }
        )

        if (!isDestroyed) {
            try {
                // await returns false after TIMEOUT_MS (60,000 ms) and true once released. A null
                // field gives null, which skips the log.
                if (openLatch?.await(TIMEOUT_MS, TimeUnit.MILLISECONDS) == false) {
                    Logger.error(TAG, "#openUwb: ", "time out")
                }
            } catch (e: Exception) {
                Logger.error(TAG, "#openUwb: ", e)
            }
        }
        // Cleared so a later onDestroy does not count down a latch belonging to a finished call.
        openLatch = null
        Logger.debug(TAG, "#openUwb: end")
        return result
    }

    @WorkerThread
    fun closeUwb(isSync: Boolean) {
        val compId = getCompId()
        Logger.debug(TAG, "#closeUwb: compId=$compId")
        if (compId == null) return

        val requestSpec = CommandBuilder.buildUwbBelsaDexDisable(compId.toByte())
        Logger.debug(TAG, "#closeUwb: requestSpec=$requestSpec")

        // Without isSync, closeLatch stays null, so the await below evaluates to null and the
        // method returns right after sending; the callbacks then only log.
        if (isSync) {
            closeLatch = CountDownLatch(1)
        }
        sendCommand(
            compId,
            requestSpec!!,
            object : CommandCallback2() {
                override fun onCommandResponse(
                    deviceId: String?,
                    mac: String?,
                    responseSpecResult: ResponseSpecResult?,
                    bs: ByteArray?,
                ) {
                    Logger.debug(TAG, "#closeUwb: onCommandResponse, responseSpecResult=$responseSpecResult")
                    // Counts down through the field, so it is a no-op once onPause, onDestroy or
                    // the end of closeUwb has cleared it.
                    closeLatch?.countDown()
                }

                override fun onErrCode(
                    deviceId: String?,
                    mac: String?,
                    timestamp: Long?,
                    errorCode: Int?,
                    errorMsg: String?,
                ) {
                    Logger.error(TAG, "#closeUwb: onErrCode, errorCode=$errorCode, errorMsg=$errorMsg")
                    closeLatch?.countDown()
                }
            }
        )

        if (!isDestroyed) {
            try {
                if (closeLatch?.await(TIMEOUT_MS, TimeUnit.MILLISECONDS) == false) {
                    Logger.error(TAG, "#openUwb: ", "time out")
                }
            } catch (e: Exception) {
                Logger.error(TAG, "#closeUwb: ", e)
            }
        }
        closeLatch = null
        Logger.debug(TAG, "#closeUwb: end")
    }

    @WorkerThread
    private fun sendCommand(
        compId: Int,
        requestParams: RequestSpecParams,
        callback: CommandCallback2,
    ) {
        // Any exception from prepareParams or sendCmd, such as a missing EID in track mode,
        // becomes onErrCode with only a message, so a blocking caller is released at once instead
        // of waiting 60 seconds.
        try {
            prepareParams(compId = compId) { deviceId, deviceMac, keyInfo, eidMap ->
                Logger.debug(TAG, "#sendBleCmd: requestParams=$requestParams")
                CmdSender.INSTANCE.sendCmd(
                    ChannelInfo("channel_ble", deviceId, deviceMac),
                    false,
                    keyInfo,
                    false,
                    eidMap,
                    false,
                    requestParams,
                    callback,
                )
            }
        } catch (e: Exception) {
            Logger.error(TAG, "#sendBleCmd: ", e)
            callback.onErrCode(null, null, null, null, e.message)
        }
    }

    /**
     * Track mode uses the device's own componentId; otherwise the id comes from the channel-level
     * split. Either way, a non-numeric string gives null.
     */
    private fun getCompId(): Int? {
        return if (device.isTrackMode()) {
            device.componentId.toIntOrNull()
        } else {
            device.splitComponentIdsByChannelLevel().toIntOrNull()
        }
    }

    @WorkerThread
    private fun prepareParams(
        compId: Int,
        callback: (String, String?, KeyInfo, HashMap<Int, HashSet<String>>) -> Unit,
    ) {
        val isTrackMode = device.isTrackMode()
        Logger.debug(TAG, "#prepareParams: isTrackMode=$isTrackMode")

        val did = device.device.fid
        val address: String?
        val keyInfo: KeyInfo
        // Maps each numeric component id to the set of EID strings passed to sendCmd.
        val trunks = HashMap<Int, HashSet<String>>()

        if (isTrackMode) {
            // If track mode has no eid, this throws without invoking the callback. No command is
            // sent, and the caller's onErrCode path releases a blocking caller at once.
            val eid = device.eid ?: throw IllegalStateException("eid is null")
            trunks += compId to hashSetOf(eid)
            keyInfo = KeyInfo()
            address = ""
        } else {
            // The loop variable compId shadows the parameter, so the parameter is used only in
            // track mode. Each numeric id gets the union of its online and offline EIDs, with null
            // lists treated as empty. Non-numeric ids are skipped, and a repeated id replaces the
            // earlier set.
            device.splitComponentIdsByBTLevel().forEach { compIds ->
                val onlinePartsList = EidManager.getInstance().getOnlinePartsEidList(device.device, compIds)
                    ?: emptyList()

                val offlinePartsList = EidManager.getInstance().getOfflinePartsEidList(device.device, compIds)
                    ?: emptyList()

                val compId = compIds.toIntOrNull()
                if (compId != null) {
                    trunks[compId] = HashSet(onlinePartsList + offlinePartsList)
                }
            }

            address = device.device.accessoryDeviceInfo?.mac
            // Both session keys are Base64-decoded from the device's session info; track mode uses
            // a KeyInfo built with no arguments instead.
            keyInfo = KeyInfo(
                Base64Util.decode(device.device.sessionInfo.primaryKey),
                Base64Util.decode(device.device.sessionInfo.secondaryKey)
            )
        }

        callback(did, address, keyInfo, trunks)
    }

    companion object {
        private const val TAG = "UwbBleEngine"

        private const val ERROR_CODE_NO_FOUND_PRECISE_FINDING = -9999

        /**
         * 60 seconds, shared by the open and close waits.
         */
        private const val TIMEOUT_MS = 60 * 1000L
    }
}
