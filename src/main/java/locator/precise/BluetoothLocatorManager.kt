/*
 * Runs a precise-find session for one device component over Bluetooth. controlBelsaDex builds and
 * sends an enable or disable command through CmdSender, and its callback turns the reply into
 * CONNECTED or DISCONNECTED events for a PreciseLocatorListener that is held weakly. After a
 * successful enable, RSSI comes either from broadcast component callbacks in BR mode or from
 * readings delivered to onReadRemoteRssi while a polling loop runs. Both RSSI paths go through
 * smoothRssi, which shares the smoothed value and the state-machine fields.
 * stopLocateWhenViewDestory disables first and then cancels the scope, so no event launched on it
 * can run afterwards.
 */
package locator.precise

import account.auth.RequestManager
import app.device.CommandBuilder
import app.device.command.ChannelInfo
import app.device.command.CmdSender
import app.device.command.KeyInfo
import app.belsadex.RateLimitLogger
import app.proxy.Logger
import app.stat.TrackEventParams
import ble.broadcast.BaseComponent
import ble.broadcast.BroadcastDeviceStateManager
import ble.broadcast.ComponentListener
import com.xiaomi.finddevice.coreserver.business.eid.EidManager
import com.xiaomi.finddevice.protocol.DeviceStatesManager
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.protocol.isBinaural
import com.xiaomi.finddevice.protocol.isBrMode
import com.xiaomi.finddevice.protocol.isLyraComponentNear
import com.xiaomi.finddevice.protocol.isTrackMode
import com.xiaomi.finddevice.protocol.isWatchOrBand
import com.xiaomi.finddevice.protocol.splitComponentIdsByBTLevel
import com.xiaomi.finddevice.protocol.splitComponentIdsByChannelLevel
import com.xiaomi.finddevice.protocol.splitComponentIdsByChannelLevelForEid
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import encoding.Base64Util
import response.ResponseSpecResult
import callback.CommandCallback2
import wearable.protocol.ResultCode

class BluetoothLocatorManager(
    private val deviceWithComponent: DeviceWithComponent,
    callback: PreciseLocatorListener
) {

    companion object {
        /**
         * Every constructor clears this in init, so creating a new manager resets it even while
         * another manager's command is still waiting for a reply.
         */
        var belsaDexActive: Boolean = false
    }

    private val logTag = "PCF_BluetoothLocatorManager"
    /**
     * The manager never keeps the listener alive. Once the listener is collected, or cleanup
     * clears the reference, each state update is silently dropped.
     */
    private val callbackRef = WeakReference(callback)
    /**
     * With the SupervisorJob, one failed child does not cancel the others. After cleanup cancels
     * this context, anything launched here is cancelled at once, including posts from a command
     * callback still in flight.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var deviceChangeCallback: ComponentListener? = null

    private val rssiHistory = ArrayDeque<Int>()
    /**
     * This holds the EWMA state and stays null until the first reading arrives.
     */
    private var smoothedRssi: Double? = null
    private val smoothingFactor = 0.3

    /**
     * Only smoothRssi assigns this, and only to WEAK, STRONG or HERE. It is the state sent
     * alongside every RSSI update.
     */
    private var currentState = LocatorState.CONNECTED
    private var pendingState: LocatorState? = null
    private var pendingStateCount = 0
    /**
     * Both margins are in dBm and are added around each threshold so a reading that hovers on a
     * boundary does not flip states. stateConfirmCount is the number of consecutive calls that
     * must agree before a change is committed.
     */
    private val hysteresis = 2
    private val stateConfirmCount = 3

    /**
     * The logger is built lazily, on the first DeviceChange or onReadRemoteRssi log.
     */
    private var statsRecorderLazy = lazy { RateLimitLogger() }
    private val statsRecorder by statsRecorderLazy

    /**
     * The loop checks this on each tick. Clearing it pauses the sends without cancelling
     * readRssiLoopJob.
     */
    var rssiEnabled = true

    /**
     * This timer upgrades CONNECTING to CONNECTING_NEED_MORE_TIME. Any response, error or
     * disconnect cancels it.
     */
    private var stateJob: Job? = null

    private var readRssiLoopJob: Job? = null

    /**
     * There is one id per manager, and it is shared by the start and end tracking events.
     */
    private var sessionId = UUID.randomUUID().toString()

    init {
        belsaDexActive = false
    }

    /**
     * On the broadcast path outside track mode, a component must match the id from
     * splitComponentIdsByChannelLevel or it is ignored. In track mode, every component delivered
     * to the eid callback is accepted.
     */
    private fun onDeviceChange(isTrackMode: Boolean, component: BaseComponent?) {
        if (component == null) {
            return
        }
        if (!isTrackMode && deviceWithComponent.splitComponentIdsByChannelLevel() != component.componentId) {
            Logger.d(logTag, "onDeviceChange ignored, componentId=${component.componentId} not in list")
            return
        }
        val rawRssi = component.rssi!!
        val smoothed = smoothRssi(rawRssi)
        statsRecorder.log(
            logTag,
            "DeviceChange: componentId=${component.componentId}, rssi=${component.rssi}, smoothRssi=$smoothed, isTrackMode=$isTrackMode"
        )
        // currentState is read when this coroutine runs, so it may already include the transition
        // the smoothing above just committed.
        scope.launch(Dispatchers.Main) {
            val smoothedValue = smoothed
            callbackRef.get()?.onStateChanged(LocatorStateEvent(currentState, smoothedValue))
        }
    }

    /**
     * isTrackMode is captured once when registering. In track mode the callback is registered by
     * eid with the broadcast manager, otherwise by fid with the local device manager.
     * unregisterDeviceCallbacks uses the same track-mode test to pick where to remove it.
     */
    private fun registerDeviceChangeCallbacks() {
        val isTrackMode = deviceWithComponent.isTrackMode()
        val fid = deviceWithComponent.device.fid
        val eid = deviceWithComponent.eid
        deviceChangeCallback = ComponentListener {
            onDeviceChange(isTrackMode, it)
        }
        if (isTrackMode) {
            Logger.d(logTag, "registerEidDeviceStatusChangeCallback eid=$eid")
            BroadcastDeviceStateManager.getInstance().addEidCallback(eid, deviceChangeCallback)
        } else {
            Logger.d(logTag, "registerLocalDeviceChangeCallback fid=$fid")
            DeviceStatesManager.getInstance().registerLocalDeviceChangeCallback(fid, deviceChangeCallback)
        }
    }

    /**
     * Periodically read remote RSSI at 20Hz.
     */
    private fun startReadRssiLoop(sn: String, fid: String, deviceWithComponent: DeviceWithComponent) {
        // Cancelling first keeps at most one loop per manager, even if handleSuccess runs twice.
        readRssiLoopJob?.cancel()
        // The loop runs in its own IO scope rather than in scope, so cancelling scope in cleanup
        // does not stop it. Only cancelReadRssiLoop ends it.
        readRssiLoopJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                if (rssiEnabled) {
                    // The component id is recomputed from deviceWithComponent on every tick.
                    CmdSender.INSTANCE.releaseFid(sn, fid, deviceWithComponent.splitComponentIdsByChannelLevel().toInt())
                }
                delay(50)
            }
        }
    }

    /**
     * cleanup runs once controlBelsaDex returns, which is after the disable command has been
     * handed to CmdSender, not after its reply arrives.
     */
    suspend fun stopLocateWhenViewDestory() {
        Logger.d(logTag, "stopLocate")
        controlBelsaDex(false)
        cleanup()
    }

    private fun cancelReadRssiLoop() {
        readRssiLoopJob?.cancel()
        readRssiLoopJob = null
    }

    /**
     * The order is: stop the timer, cancel scope so nothing more is posted, drop the listener,
     * then detach both RSSI sources. After this the manager cannot report state again.
     */
    private fun cleanup() {
        Logger.d(logTag, "cleanup")
        stateJob?.cancel()
        rssiHistory.clear()
        scope.coroutineContext.cancel()
        callbackRef.clear()
        deviceWithComponent.let {
            unregisterDeviceCallbacks(it)
        }
        cancelReadRssiLoop()
    }

    /**
     * The steps are: record a start event; unless autoStart, post CONNECTING and arm the 5 s
     * escalation; gather ids, eids and keys for track or normal mode; pick the command and the
     * channel; detach current RSSI sources; then send. With enable=false outside BR mode, nothing
     * is sent.
     */
    suspend fun controlBelsaDex(enable: Boolean, autoStart: Boolean = false) {
        Logger.d(logTag, "controlBelsaDex $enable")

        try {
            // Tracking failures are logged and swallowed, so they never stop the command.
            TrackEventParams.trackCommandStartEvent(
                deviceWithComponent = deviceWithComponent,
                commandName = "start_ble_precise_find",
                sessionId = sessionId
            )
        } catch (e: Exception) {
            Logger.e(logTag, "trackCommandStartEvent error: ${e.message}")
        }

        // For example, enable with autoStart=false posts CONNECTING now, and if no reply arrives
        // within 5000 ms it posts CONNECTING_NEED_MORE_TIME.
        if (enable && !autoStart) {
            stateJob?.cancel()
            withContext(Dispatchers.Main) {
                callbackRef.get()?.onStateChanged(LocatorStateEvent(LocatorState.CONNECTING))
            }
            stateJob = scope.launch {
                delay(5000)
                withContext(Dispatchers.Main) {
                    callbackRef.get()?.onStateChanged(LocatorStateEvent(LocatorState.CONNECTING_NEED_MORE_TIME))
                }
            }
        }

        val isTrackMode = deviceWithComponent.isTrackMode()
        val device = deviceWithComponent.device

        val sn: String
        val componentId: Int
        val orignialComponentId: String
        val edrAddress: String?
        val keyInfo: KeyInfo
        val eidMap: HashMap<Int, HashSet<String>>
        val isBinaural: Boolean
        val isBrMode: Boolean
        var onlinePartSize = 0
        var offlinePartSize = 0
        
        // Track mode targets the device's own eid. The same single-eid set is stored under keys 0,
        // 1, 2 and 4, component 0 is addressed, and an empty KeyInfo and a blank EDR address are
        // used. A null eid returns with nothing sent.
        if (isTrackMode) {
            val eid = deviceWithComponent.eid ?: return
            val componentEidsMap = hashMapOf(
                0 to hashSetOf(eid),
                1 to hashSetOf(eid),
                2 to hashSetOf(eid),
                4 to hashSetOf(eid)
            )
            orignialComponentId = "0"
            componentId = orignialComponentId.toInt()
            eidMap = componentEidsMap
            sn = device.fid
            edrAddress = ""
            keyInfo = KeyInfo()
            isBinaural = false
            isBrMode = deviceWithComponent.isBrMode()
        } else {
            // Outside track mode, the online and offline eids for each BT-level id are merged into
            // one set keyed by the numeric id. A non-numeric id is skipped by continue, but only
            // after its list sizes were added to the counts. For example, ids "1" and "2", each
            // with 2 online and 1 offline eid, give two 3-eid sets, online total 4 and offline
            // total 2.
            orignialComponentId = deviceWithComponent.splitComponentIdsByChannelLevelForEid()
            // A non-numeric channel-level id returns with nothing sent.
            componentId = deviceWithComponent.splitComponentIdsByChannelLevel().toIntOrNull() ?: return
            val componentEidsMap = hashMapOf<Int, HashSet<String>>()
            for (tempComponentId in orignialComponentId.splitComponentIdsByBTLevel()) {
                val onlineEidList = EidManager.getInstance().getOnlinePartsEidList(device, tempComponentId) ?: emptyList()
                val offlineEidList = EidManager.getInstance().getOfflinePartsEidList(device, tempComponentId) ?: emptyList()
                onlinePartSize += onlineEidList.size
                offlinePartSize += offlineEidList.size
                componentEidsMap[tempComponentId.toIntOrNull() ?: continue] = HashSet(onlineEidList + offlineEidList)
            }
            eidMap = componentEidsMap
            sn = device.fid
            edrAddress = device.accessoryDeviceInfo?.mac
            // The session keys are stored as Base64 and decoded to raw bytes here.
            keyInfo = KeyInfo(
                Base64Util.decode(device.sessionInfo.primaryKey),
                Base64Util.decode(device.sessionInfo.secondaryKey)
            )
            isBinaural = deviceWithComponent.isBinaural()
            isBrMode = deviceWithComponent.isBrMode()
        }

        // Only BR mode has separate enable and disable commands, and its enable passes 60. Other
        // modes build buildSessionGetDeviceInfo either way, and their disable returns before
        // sending.
        val requestSpec = if (enable) {
            if (isBrMode) {
                CommandBuilder.buildRssiBelsaDexEnable(componentId.toByte(), (60).toShort())
            } else {
                CommandBuilder.buildSessionGetDeviceInfo(componentId.toByte())
            }
        } else {
            if (isBrMode) {
                CommandBuilder.buildRssiBelsaDexDisable(componentId.toByte())
            } else {
                CommandBuilder.buildSessionGetDeviceInfo(componentId.toByte())
            }
        }

        RequestManager.logLong(logTag, "PCF_ controlBelsaDex parameters:" +
                "\naction = ${if (enable) "ENABLE" else "DISABLE"}" +
                "\norig componentId = ${deviceWithComponent.componentId}" +
                "\ncomponentId = $componentId" +
                "\nisSpecialMode = $isTrackMode" +
                "\nfid = $sn" +
                "\nedrAddress = $edrAddress" +
                "\nkeyInfo = primary=<redacted>, secondary=<redacted>" +
                "\nisBinaural = $isBinaural" +
                "\neidMap (online total size) = $onlinePartSize" +
                "\neidMap (offline total size) = $offlinePartSize" +
                "\neidMap size= ${eidMap.size}" +
                "\nrequestSpec = $requestSpec"
        )

        // A watch or band whose Lyra component is near uses the Lyra watch channel, with lyraDid
        // carried in extraData. Every other device uses the BLE channel.
        val channelInfo = if (deviceWithComponent.isWatchOrBand()
            && deviceWithComponent.isLyraComponentNear()
        ) {
            val lyraDid = device.accessoryDeviceInfo?.lyraDid
            ChannelInfo("channel_lyr_watch", sn, edrAddress).apply {
                this.extraData = lyraDid
            }
        } else {
            ChannelInfo("channel_ble", sn, edrAddress)
        }

        // Existing RSSI sources are detached before anything is sent, so a disable stops updates
        // even when it returns early below.
        unregisterDeviceCallbacks(deviceWithComponent)
        cancelReadRssiLoop()

        // A disable cancels the connecting timer. Outside BR mode there is no disable command, so
        // the method stops here.
        if (!enable) {
            stateJob?.cancel()
            if (!isBrMode) {
                return
            }
        }

        // This flag stays true until a response, error or disconnect arrives. It is shared by all
        // instances through the companion object.
        belsaDexActive = true

        CmdSender.INSTANCE.sendCmd(
            channelInfo,
            false,
            keyInfo,
            isBinaural,
            eidMap,
            false,
            requestSpec,
            object : CommandCallback2() {
                // On success, BR mode subscribes to broadcast RSSI and every other mode starts the
                // polling loop. Either one starts on the main dispatcher right after CONNECTED is
                // posted.
                private fun handleSuccess(sn: String?, fid: String?) {
                    Logger.d(logTag, "handleSuccess")
                    belsaDexActive = false

                    scope.launch(Dispatchers.Main) {
                        callbackRef.get()?.onStateChanged(LocatorStateEvent(LocatorState.CONNECTED))

                        if (deviceWithComponent.isBrMode()) {
                            registerDeviceChangeCallbacks()
                        } else {
                            startReadRssiLoop(fid!!, sn!!, deviceWithComponent)
                        }
                    }

                    try {
                        TrackEventParams.trackCommandEndEvent(
                            deviceWithComponent = deviceWithComponent,
                            commandName = "stop_ble_precise_find",
                            sessionId = sessionId,
                            status = "success",
                            error = null
                        )
                    } catch (e: Exception) {
                        Logger.e(logTag, "trackCommandSuccessEndEvent error: ${e.message}")
                    }
                }

                // Both RSSI sources are detached before DISCONNECTED is posted, so no reading
                // follows the failure report.
                private fun handleFailure(reason: String) {
                    Logger.d(logTag, "handleFailure")
                    belsaDexActive = false

                    unregisterDeviceCallbacks(deviceWithComponent)
                    cancelReadRssiLoop()

                    scope.launch(Dispatchers.Main) {
                        callbackRef.get()?.onStateChanged(LocatorStateEvent(LocatorState.DISCONNECTED))
                    }

                    try {
                        TrackEventParams.trackCommandEndEvent(
                            deviceWithComponent = deviceWithComponent,
                            commandName = "stop_ble_precise_find",
                            sessionId = sessionId,
                            status = "failed",
                            error = reason
                        )
                    } catch (e: Exception) {
                        Logger.e(logTag, "trackCommandFailEndEvent error: ${e.message}")
                    }
                }

                override fun onCommandResponse(
                    sn: String?,
                    fid: String?,
                    responseSpecResult: ResponseSpecResult?,
                    rspData: ByteArray?
                ) {
                    // Each byte becomes two upper-case hex digits, joined by spaces. Negative
                    // bytes wrap, so bytes 10 and -1 give "0A FF".
                    val hexStr = rspData?.joinToString(" ") { b ->
                        String.format("%02X", b)
                    }

                    Logger.d(logTag, "onCommandResponse: componentId=$componentId, responseSpecResult=$responseSpecResult, rspData(hex)=$hexStr")

                    stateJob?.cancel()
                    belsaDexActive = false
                    // For a disable, the reply only clears the timer and the flag, and no state is
                    // posted. An enable succeeds only on ResultCode.SUCCESS. A null result counts
                    // as a failure with "unknown error".
                    if (enable) {
                        if (responseSpecResult?.getResponseCode() == ResultCode.SUCCESS) {
                            handleSuccess(sn, fid)
                        } else {
                            val errorMsg = responseSpecResult?.toString() ?: "unknown error"
                            handleFailure(errorMsg)
                        }
                    }
                }

                override fun onErrCode(sn: String?, fid: String?, eid: Long?, errorCode: Int?, errorMsg: String?) {
                    Logger.d(logTag, "onErrCode: componentId=$componentId, errorCode=$errorCode, errorMsg=$errorMsg")
                    stateJob?.cancel()
                    belsaDexActive = false
                    if (enable) {
                        handleFailure(errorMsg ?: "unknown error")
                    }
                }

                override fun onDisconnected() {
                    Logger.d(logTag, "onDisconnected, componentId=$componentId, isTrackMode=$isTrackMode")
                    stateJob?.cancel()
                    belsaDexActive = false
                    if (enable) {
                        handleFailure("disconnected")
                    }
                }

                // Polled readings share the smoothing and state-machine fields with broadcast
                // readings, and they post currentState together with the smoothed value.
                override fun onReadRemoteRssi(sn: String?, ret: Int, fid: String?, rssi: Int) {
                    super.onReadRemoteRssi(sn, ret, fid, rssi)
                    val smoothedRssi = smoothRssi(rssi)
                    statsRecorder.log(logTag, "onReadRemoteRssi: componentId=$ret, rssi=$rssi, smoothRssi=$smoothedRssi, isTrackMode=$isTrackMode")
                    scope.launch(Dispatchers.Main) {
                        callbackRef.get()?.onStateChanged(LocatorStateEvent(currentState, smoothedRssi))
                    }
                }
            }
        )
    }

    /**
     * This does nothing when no callback is registered. The registry is chosen by the same
     * isTrackMode test that registration used.
     */
    private fun unregisterDeviceCallbacks(deviceWithComponent: DeviceWithComponent) {
        deviceChangeCallback?.let {
            if (deviceWithComponent.isTrackMode()) {
                BroadcastDeviceStateManager.getInstance().removeEidCallback(deviceWithComponent.eid, it)
            } else {
                DeviceStatesManager.getInstance().unregisterNearCallback(deviceWithComponent.device.fid, it)
            }
        }
        deviceChangeCallback = null
    }

    /**
     * Smooth and evaluate rssi
     */
    private fun smoothRssi(rssi: Int): Int {
        // EWMA smoothing
        smoothedRssi = if (smoothedRssi == null) {
            // The first sample seeds the average as-is.
            rssi.toDouble()
        } else {
            // The new sample has weight 0.3. For example, a previous value of -60 and a new
            // reading of -50 give -50*0.3 + 0.7*(-60) = -57.
            rssi * smoothingFactor + (1 - smoothingFactor) * smoothedRssi!!
        }
        // toInt truncates toward zero, so -57.7 becomes -57.
        val rssiSmoothed = smoothedRssi!!.toInt()

        // rssiStrengthThreshold 从 device.accessoryDeviceInfo.rssiStrengthThreshold 获取
        val threshold = deviceWithComponent.device?.accessoryDeviceInfo?.rssiStrengthThreshold
        // If the device gives no thresholds, the defaults are -40 dBm for here and -60 dBm for
        // near.
        val here = threshold?.strongThreshold ?: -40
        val near = threshold?.weakThreshold ?: -60

        // With the defaults and hysteresis 2: CONNECTED or WEAK rises to STRONG at -58 or above.
        // STRONG rises to HERE at -38 or above and falls to WEAK at -62 or below. HERE falls back
        // to STRONG at -42 or below, so HERE never drops straight to WEAK. The connecting and
        // disconnected states stay as they are.
        val newState = when (currentState) {
            LocatorState.CONNECTED, LocatorState.WEAK -> {
                if (rssiSmoothed >= near + hysteresis) LocatorState.STRONG else LocatorState.WEAK
            }
            LocatorState.STRONG -> {
                when {
                    rssiSmoothed >= here + hysteresis -> LocatorState.HERE
                    rssiSmoothed <= near - hysteresis -> LocatorState.WEAK
                    else -> LocatorState.STRONG
                }
            }
            LocatorState.HERE -> {
                when {
                    rssiSmoothed <= here - hysteresis -> LocatorState.STRONG
                    else -> LocatorState.HERE
                }
            }
            LocatorState.CONNECTING -> LocatorState.CONNECTING
            LocatorState.CONNECTING_NEED_MORE_TIME -> LocatorState.CONNECTING_NEED_MORE_TIME
            LocatorState.DISCONNECTED -> LocatorState.DISCONNECTED
        }

        // A change is committed only after stateConfirmCount consecutive identical proposals. For
        // example, from WEAK, three readings smoothing to -55 take pending STRONG to count 1, then
        // 2, then commit at 3. A reading that proposes the current state resets the count to 0,
        // and a reading that proposes a different target restarts it at 1.
        if (newState != currentState) {
            if (pendingState == newState) {
                pendingStateCount++
                if (pendingStateCount >= stateConfirmCount) {
                    currentState = newState
                    pendingState = null
                    pendingStateCount = 0
                }
            } else {
                pendingState = newState
                pendingStateCount = 1
            }
        } else {
            pendingState = null
            pendingStateCount = 0
        }

        // Only the smoothed RSSI is returned. Callers read currentState separately to get the
        // state.
        return rssiSmoothed
    }
}
