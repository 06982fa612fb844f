/*
 * Runs UWB precise location on the platform ranging framework. A BLE exchange through UwbBleEngine
 * first agrees session parameters with the peer, then a RangingSession is opened, and its
 * distances are merged with results from MiProximityManager and handed to UwbResultSmoother.
 * Session start and stop run on MANAGE_EXECUTOR, a single worker thread shared by all instances.
 * Session callbacks and result pushes run on a per-instance single callback thread, while delayed
 * restarts and the connection watchdog run on the main handler. The call order is init, start,
 * proceedTryStartUwb, stop and destroy, and isResumed gates each step so that nothing restarts
 * after stop.
 */
package com.xiaomi.finddevice.ui.preciselocation.uwb

import android.app.Activity
import android.os.SystemClock
import android.ranging.RangingData
import android.ranging.RangingDevice
import android.ranging.RangingManager
import android.ranging.RangingSession
import android.ranging.uwb.UwbRangingCapabilities
import android.uwb.UwbManager
import app.bluetooth.ReconnectingServiceClient
import app.device.common.PermissionUtil
import app.belsadex.RateLimitLogger
import app.belsadex.TimingConfig
import app.belsadex.UwbErrorCode
import app.belsadex.UwbUtil
import app.proxy.Logger
import com.google.ar.core.ArCoreApk
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import counteract.CounteractQueue
import counteract.UwbStartCounteractTask
import counteract.UwbStopCounteractTask
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.annotation.RequiresApi
import sdk.compat.RangingCapabilitiesListener
import sdk.compat.UwbParams
import uwb.UwbBleEngine
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 使用Ranging framework实现超宽带测距功能
 */
@RequiresApi(36)
internal class UwbDeviceManager(activity: Activity, private val device: DeviceWithComponent, listener: UwbManager2.OnDataReceiveListener) : UwbManager2 {

    /**
     * The application context is kept instead of the Activity, so lazily created helpers and the
     * capability callback do not hold the Activity.
     */
    private val context = activity.applicationContext
    /**
     * A single thread with an unbounded queue delivers ranging callbacks and result pushes in
     * order. DiscardPolicy makes execute calls after destroy's shutdownNow silently do nothing
     * instead of throwing.
     */
    val callbackExecutor by lazy {
        ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(),
            ::newCallbackThread,
            ThreadPoolExecutor.DiscardPolicy()
        )
    }
    val rangingManagerHolder: RangingManager by lazy {
        context.getSystemService(RangingManager::class.java)
    }

    /**
     * This is replaced only on the manage thread, by startUwbInner and stopUwbRangingInner.
     */
    private var rangingSession: RangingSession? = null
    /**
     * This stays null until the capabilities callback supplies it, and startUwbRanging refuses to
     * run while it is null.
     */
    var rangingCapabilities: UwbRangingCapabilities? = null

    /**
     * Read from the main, manage and callback threads. It is true only between start and stop, and
     * almost every asynchronous step re-checks it before acting.
     */
    @Volatile
    var isResumed = false
    /**
     * Holds the last accepted UWB distance, and 0.0 means none is held yet; see updateDistance.
     */
    private var previousDistance = 0.0
    private var distance = 0.0

    /**
     * This is the distance passed to the smoother. It is written both by UWB results and by
     * proximity results.
     */
    @Volatile
    private var reportedDistance: Double? = null

    /**
     * The direction value from the latest proximity result, forwarded to the smoother unchanged.
     */
    @Volatile
    private var reportedValue: Double? = null
    /**
     * Only the newest callback is enabled; older ones are switched off so that late events from a
     * replaced session are ignored.
     */
    private var rangingCallback: RangingCallback? = null
    /**
     * Set before the BLE exchange, so that a stop that follows a failed open still runs its
     * cleanup.
     */
    var uwbStarted = false

    /**
     * The pending delayed restart on the main handler, kept so that start and stop can cancel it.
     */
    @Volatile
    private var restartTask: Runnable? = null
    /**
     * Session parameters are negotiated over BLE, and the object is replaced with a fresh one on
     * every stop so that each start negotiates again.
     */
    var uwbParams = UwbParams()

    private val proximityManagerHolder by lazy {
        MiProximityManager(activity, MANAGE_EXECUTOR)
    }
    val bleControllerHolder by lazy {
        UwbBleEngine(device)
    }
    private val proximityHelperHolder by lazy {
        UwbStateChecker(context, this)
    }

    /**
     * OTHER acts as the neutral state; resolveStateWithArCore may replace it with an
     * ArCore-related code before it is reported.
     */
    @Volatile
    private var state = UwbErrorCode.OTHER

    private val resultNotifierHolder by lazy {
        UwbResultSmoother(context, listener)
    }
    private val statusTrackerHolder by lazy {
        KeepSessionAliveTask(this)
    }

    /**
     * This is a single-use token for limited retries. stopUwbRangingAndRetry consumes it, and
     * RangingCallback.onOpened re-arms it once a session actually opens.
     */
    private var startAllowed = true

    /**
     * Only the first resume registers for ranging capabilities; later resumes start ranging
     * directly.
     */
    private var firstRun = true

    private var capabilitiesListener: RangingCapabilitiesListener? = null

    /**
     * Starts the ArCore install request early, so its availability is known by the time states are
     * resolved.
     */
    @MainThread
    override fun init() {
        proximityManagerHolder.requestArCoreInstall()
    }

    /**
     * Resumes the proximity and smoother helpers. On the first call it registers a capabilities
     * callback on callbackExecutor instead of starting, because startUwbRanging needs
     * rangingCapabilities. Later calls start ranging with reason ON_RESUME.
     */
    @MainThread
    fun proceedTryStartUwb() {
        if (!isResumed) {
            Logger.debug(TAG, "#proceedTryStartUwb: not resume")
            return
        }
        Logger.debug(TAG, "#proceedTryStartUwb")
        proximityManagerHolder.resume()
        resultNotifierHolder.start()
        if (firstRun) {
            firstRun = false
            val capsListener = RangingCapabilitiesListener(this)
            capabilitiesListener = capsListener
            rangingManagerHolder.registerCapabilitiesCallback(
                callbackExecutor,
                capsListener
            )
        } else {
            startUwbRanging(ON_RESUME)
        }
    }

    override fun release() {
        if (isAvailable()) {
            proximityManagerHolder.currentAvailability()
        }
    }

    override fun enableRanging(enabled: Boolean): Boolean {
        return proximityManagerHolder.setLightEnabled(enabled)
    }

    override fun onProximityUpdate(proximityListener: MiProximityManager.StateListener) {
        proximityManagerHolder.stateListener = proximityListener
    }

    /**
     * The capabilities callback is unregistered before the support check, so it is removed even
     * when UWB is unsupported. Shutting down callbackExecutor makes later posts to it no-ops.
     */
    @MainThread
    override fun destroy() {
        capabilitiesListener?.let { rangingManagerHolder.unregisterCapabilitiesCallback(it) }
        capabilitiesListener = null
        if (!isUwbSupported()) {
            return
        }
        Logger.info(TAG, "#destroy")
        callbackExecutor.shutdownNow()
        proximityManagerHolder.cancelInstallCheck()
        bleControllerHolder.onDestroy()
    }

    /**
     * Requires device support first. Without the privileged UWB permission it also needs the
     * system UWB switch to be on; with that permission the switch is not checked.
     */
    override fun isAvailable(): Boolean {
        return if (!UwbUtil.isDeviceSupportUwb(context, device, TAG)) {
            false
        } else if (!PermissionUtil.hasUwbPrivilegedPermission(context)) {
            val uwbManager = context.getSystemService(UWB_SERVICE) as UwbManager
            if (!uwbManager.isUwbEnabled()) {
                Logger.error(TAG, "#isDeviceSupportUwb: no uwb signature permission, and uwb is disabled")
                false
            } else {
                Logger.info(TAG, "#isDeviceSupportUwb: no uwb signature permission, but uwb is enabled")
                true
            }
        } else {
            true
        }
    }

    /**
     * Adds the ranging runtime permission to isAvailable. start, stop and destroy do nothing when
     * this is false.
     */
    private fun isUwbSupported(): Boolean {
        return if (!isAvailable()) {
            false
        } else if (PermissionUtil.hasRangingPermissions(context)) {
            true
        } else {
            Logger.error(TAG, "#isUwbSupported: no ranging permission")
            false
        }
    }

    /**
     * Runs on the callback thread. Exceptions are logged rather than thrown, so that one bad
     * update does not stop later pushes.
     */
    @WorkerThread
    private fun notifyResultChanged() {
        if (!isResumed) {
            return
        }
        try {
            val resultNotifier = resultNotifierHolder
            val resolveStateWithArCore = resolveStateWithArCore()
            resultNotifier.update(resolveStateWithArCore, reportedDistance, reportedValue)
        } catch (e: Exception) {
            Logger.error(TAG, "#notifyResultChanged: ", e)
        }
    }

    /**
     * Only the neutral OTHER state is refined by ArCore availability: not installed gives
     * NO_ARCORE, and too old gives ARCORE_NEED_UPDATE. Any real error or DISCONNECTED passes
     * through unchanged.
     */
    @WorkerThread
    private fun resolveStateWithArCore(): UwbErrorCode {
        var currentState = state
        if (currentState == UwbErrorCode.OTHER) {
            when (proximityManagerHolder.currentAvailability()) {
                ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED -> {
                    currentState = UwbErrorCode.NO_ARCORE
                }

                ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD -> {
                    currentState = UwbErrorCode.ARCORE_NEED_UPDATE
                }

                else -> {}
            }
        }
        return currentState
    }

    /**
     * Times openUwbFunc and takes the midpoint of the round trip as the reference point for
     * session expiry. For example, a start at 1000 ms and an end at 1400 ms give 1200. The
     * keep-alive is then scheduled sessionTimeout before uwbParams.sessionExpireTime, measured
     * from the end time. Nothing is scheduled when the open fails.
     */
    fun timedOpenUwb(openUwbFunc: () -> Boolean): Boolean {
        val start = SystemClock.elapsedRealtime()
        if (openUwbFunc()) {
            val end = SystemClock.elapsedRealtime()
            val bleMidTime = end - start
            val sessionExpireTime = start + (bleMidTime / 2L)
            uwbParams.extendSessionExpireTime(sessionExpireTime)
            val delay = uwbParams.sessionExpireTime - end - TimingConfig.sessionTimeout
            statusTrackerHolder.scheduleKeepAlive(delay)
            return true
        }
        return false
    }

    /**
     * Blocks on the BLE request to the peer, then checks isResumed again, because a stop may have
     * happened while waiting. A null response always asks for an unlimited retry. For a failed
     * response, the retry consumes startAllowed only when isRetryable() is true; otherwise the
     * retry is not limited.
     */
    @WorkerThread
    private fun tryOpenUwbWithBle(): Boolean {
        return timedOpenUwb {
            val response = bleControllerHolder.openUwb(uwbParams)
            Logger.info(TAG, "#requestTargetToOpenUwb: response=$response")
            if (!isResumed) {
                Logger.info(TAG, "#requestTargetToOpenUwb: isResumed=$isResumed, after ble")
                return@timedOpenUwb false
            }
            when {
                response == null -> {
                    stopUwbRangingAndRetry(BLE_RESPONSE_NULL, needRetry = true, limitedByRetryCount = false)
                    false
                }
                !response.isSuccess() -> {
                    stopUwbRangingAndRetry(BLE_OPEN_ERROR, needRetry = true, limitedByRetryCount = response.isRetryable())
                    false
                }
                else -> {
                    // On success the session information from the peer goes into uwbParams before
                    // createRangingPreference reads it.
                    uwbParams.updateSessionInfo(response)
                    true
                }
            }
        }
    }

    /**
     * Moves to DISCONNECTED on the callback thread, so the change is ordered with result pushes.
     * It is used on start, on session stop and by the connection watchdog.
     */
    private fun postReset() {
        callbackExecutor.execute {
            Logger.info(TAG, "#resetToDisconnectState: execute")
            state = UwbErrorCode.DISCONNECTED
            notifyResultChanged()
        }
    }

    /**
     * The order matters here. First BLE negotiation, then building the preference, then stopping
     * any old session and proximity run, then swapping the callback and starting the new session,
     * and finally starting proximity for the same peer UUID.
     */
    @WorkerThread
    private fun startUwbInner() {
        if (!isResumed) {
            Logger.debug(TAG, "#startUwbInner: isResumed=$isResumed, before ble")
            return
        }
        Logger.info(TAG, "#startUwbInner: begin")
        uwbStarted = true
        if (!tryOpenUwbWithBle()) {
            return
        }
        // The peer's uuid from this builder keys both the ranging callback and the proximity
        // listener, so the two streams refer to the same peer.
        val peerDevice = RangingDevice.Builder().build()
        val rangingPreference = uwbParams.createRangingPreference(peerDevice)
        if (rangingPreference == null) {
            Logger.error(TAG, "#startUwbInner: rangingPreference is null")
            stopUwbRangingAndRetry(PREFERENCE_NULL, needRetry = true)
            return
        }
        rangingSession?.stop()
        proximityManagerHolder.stop()
        val deviceUuid = peerDevice.uuid
        val newCallback = RangingCallback(this, deviceUuid)
        // The old callback is disabled before it is replaced, so its late onClosed or onResults
        // cannot trigger a retry or overwrite distances.
        rangingCallback?.enabled = false
        rangingCallback = newCallback
        proximityManagerHolder.stopListener = newCallback
        rangingSession = rangingManagerHolder.createRangingSession(callbackExecutor, newCallback)?.apply {
            Logger.info(TAG, "#startUwbInner: start session")
            // A synchronous start failure is routed into the limited retry path instead of leaving
            // a half-started session.
            try {
                start(rangingPreference)
            } catch (e: Exception) {
                Logger.error(TAG, "#startUwbInner: start session fail", e)
                stopUwbRangingAndRetry(FAIL_TO_START, needRetry = true)
            }
        }
        proximityManagerHolder.start(peerDevice.uuid, ProximityResultListener(this, peerDevice.uuid))
    }

    /**
     * Runs only while resumed, once capabilities are known and while the manage executor is alive.
     * It also checks uwbParams against the capabilities before queueing the work on the manage
     * thread.
     */
    @MainThread
    fun startUwbRanging(reason: String) {
        val capabilities = rangingCapabilities
        if (!isResumed || capabilities == null || MANAGE_EXECUTOR.isShutdown) {
            Logger.info(TAG, "#startUwbRanging: forbid. isResumed=$isResumed, executor shutdown=${MANAGE_EXECUTOR.isShutdown}, capabilities=$capabilities")
            return
        }
        if (!uwbParams.isValid(capabilities)) {
            Logger.error(TAG, "#startUwbRanging: uwbParams is invalid， uwbParams=$uwbParams")
            return
        }
        Logger.info(TAG, "#startUwbRanging: reason=$reason")
        MANAGE_EXECUTOR.execute(object : UwbStartCounteractTask(hashCode().toString()) {
            override fun run() {
                Logger.info(TAG, "#startUwbRanging: execute")
                try {
                    startUwbInner()
                } catch (e: Exception) {
                    Logger.error(TAG, "#startUwbRanging: ", e)
                }
            }
        })
    }

    /**
     * Always queues a stop on the manage thread, so it is serialized after any queued start.
     * needRestart decides whether stopUwbRangingInner schedules a delayed restart.
     */
    @MainThread
    fun stopUwbRanging(reason: String, needRestart: Boolean = false) {
        Logger.info(TAG, "#stopUwbRanging: reason=$reason, needRestart=$needRestart")
        if (MANAGE_EXECUTOR.isShutdown) {
            return
        }
        MANAGE_EXECUTOR.execute(object : UwbStopCounteractTask(hashCode().toString()) {
            override fun run() {
                try {
                    stopUwbRangingInner(reason, needRestart)
                } catch (e: Exception) {
                    Logger.error(TAG, "#stopUwbRanging: ", e)
                }
            }
        })
    }

    /**
     * Hops to the main thread so that the startAllowed check-and-clear happens on one thread. If
     * needRetry is false, or a limited retry finds startAllowed already cleared, the session is
     * stopped without a restart.
     */
    private fun stopUwbRangingAndRetry(reason: String, needRetry: Boolean, limitedByRetryCount: Boolean = true) {
        Logger.info(TAG, "#stopUwbRangingAndRetry: reason=$reason, needRetry=$needRetry, limitedByRetryCount=$limitedByRetryCount")
        ReconnectingServiceClient.runOnMain {
            if (!isResumed) {
                return@runOnMain
            }
            // a limited retry consumes startAllowed; apply yields its value before it is cleared
            val realNeedRetry = if (needRetry) {
                if (!limitedByRetryCount || startAllowed.apply { startAllowed = false }) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
            stopUwbRanging(reason, realNeedRetry)
        }
    }

    /**
     * Marks the manager resumed and cancels any restart left from a previous stop. It reports
     * DISCONNECTED until data arrives, then hands over to the state checker.
     */
    @MainThread
    override fun start() {
        if (!isUwbSupported()) {
            return
        }
        Logger.info(TAG, "#start")
        isResumed = true
        restartTask?.run { ReconnectingServiceClient.mainHandler().removeCallbacks(this) }
        resultNotifierHolder.setActive(true)
        postReset()
        proximityHelperHolder.checkAndEnable()
    }

    /**
     * Clears isResumed first, so that in-flight tasks and callbacks stop acting. It then pauses
     * the helpers, stops the watchdog and queues a stop without a restart.
     */
    @MainThread
    override fun stop() {
        if (!isUwbSupported()) {
            return
        }
        Logger.info(TAG, "#stop")
        isResumed = false
        restartTask?.run { ReconnectingServiceClient.mainHandler().removeCallbacks(this) }
        proximityHelperHolder.unregisterAsync()
        resultNotifierHolder.stop()
        proximityManagerHolder.pause()
        rangingCallback?.stopConnectCheck()
        bleControllerHolder.onPause()
        stopUwbRanging(ON_PAUSE)
    }

    /**
     * This is idempotent: uwbStarted makes a second stop return at once. closeUwb receives
     * isResumed, so the BLE side can tell a pause apart from a session that will restart.
     */
    @WorkerThread
    private fun stopUwbRangingInner(reason: String, needRestart: Boolean) {
        Logger.debug(TAG, "#stopUwbRangingInner: start, isUwbStarted=$uwbStarted, isResumed=$isResumed, needRestart=$needRestart")
        if (!uwbStarted) {
            return
        }
        uwbStarted = false
        rangingCallback?.enabled = false
        statusTrackerHolder.cancelKeepAlive()
        rangingSession?.close()
        rangingSession = null
        proximityManagerHolder.stop()
        bleControllerHolder.closeUwb(isResumed)
        uwbParams = UwbParams()
        // A restart is scheduled only if the manager is still resumed. For example, a retry
        // requested just before stop sees isResumed false and schedules nothing.
        if (needRestart && isResumed) {
            Logger.info(TAG, "#stopUwbRangingInner: needRestart")
            val runnable = Runnable {
                Logger.info(TAG, "#stopUwbRangingInner: restart，needRestart")
                startUwbRanging(reason)
            }
            restartTask = runnable
            val delay = TimingConfig.locateInterval
            ReconnectingServiceClient.mainHandler().postDelayed(runnable, delay)
        }
        Logger.info(TAG, "#stopUwbRangingInner: finish")
    }

    /**
     * Receives proximity results for one peer UUID. It holds the manager weakly, so a pending
     * listener does not keep a destroyed manager alive.
     */
    private class ProximityResultListener(uwbManager: UwbDeviceManager, private val deviceUuid: UUID) : UwbManager2.OnDataReceiveListener {

        private val managerRef = WeakReference(uwbManager)
        /**
         * Lets each listener instance request one restart. The restarted run gets a fresh
         * listener, which can restart again later.
         */
        private var restartPending = true

        private fun requestRestartProximity(manager: UwbDeviceManager, reason: String) {
            if (!restartPending) {
                return
            }
            restartPending = false
            Logger.info(TAG, "#restartProximity: reason=$reason")
            MANAGE_EXECUTOR.execute {
                Logger.info(TAG, "#restartProximity: isResumed=${manager.isResumed}")
                if (!manager.isResumed) {
                    return@execute
                }
                try {
                    manager.proximityManagerHolder.stop()
                    manager.proximityManagerHolder.start(deviceUuid, ProximityResultListener(manager, deviceUuid))
                } catch (e: Exception) {
                    Logger.error(TAG, "#restartProximity: ", e)
                }
            }
        }

        /**
         * DIRTY_DATA restarts the proximity run and is not reported. Otherwise the state and
         * direction are stored. Only a positive distance updates the distance and triggers a push,
         * and it makes the next three UWB results keep this value instead of their own.
         */
        @WorkerThread
        override fun onReceiveData(errorCode: UwbErrorCode, par: Double?, dir: Double?) {
            val manager = managerRef.get() ?: return
            if (errorCode == UwbErrorCode.DIRTY_DATA) {
                requestRestartProximity(manager, DIRTY_DATA)
                return
            }
            manager.state = errorCode
            manager.reportedValue = dir
            if (par != null && par > 0.0) {
                manager.rangingCallback?.skipCount = 3
                manager.distance = par
                manager.reportedDistance = manager.distance
                manager.callbackExecutor.execute {
                    manager.notifyResultChanged()
                }
            }
        }

        companion object {
            const val DIRTY_DATA = "dirty data"
        }
    }

    /**
     * Receives ranging session events and proximity stop events for one peer. It turns them into
     * distance updates, disconnect resets and retry decisions. enabled turns off every retry and
     * result path once a newer session replaces it.
     */
    private class RangingCallback(uwbManager: UwbDeviceManager, private val deviceUuid: UUID) : RangingSession.Callback, MiProximityManager.OnStopListener {

        private val managerRef = WeakReference(uwbManager)
        private val connectTask = CheckConnectTask()
        private val filterHolder by lazy { RateLimitLogger() }

        @Volatile
        var skipCount = 0

        /**
         * Makes sure only a session that actually opened reacts to onClosed, and only once.
         */
        private var opened = false
        /**
         * Holds the elapsedRealtime of the last close with reason code 4; 0 means none is
         * recorded.
         */
        private var lastTimestamp = 0L

        var enabled = true

        @WorkerThread
        override fun onOpened() {
            Logger.info(TAG, "#onOpened: isEnabled=$enabled")
            opened = true
            val manager = managerRef.get() ?: return
            // A successful open re-arms the single limited retry.
            manager.startAllowed = true
        }

        /**
         * Clears the distance history, so that the first result of a new session is accepted as it
         * is.
         */
        @WorkerThread
        override fun onStarted(peer: RangingDevice, reason: Int) {
            Logger.info(TAG, "#onStarted: isEnabled=$enabled")
            val manager = managerRef.get() ?: return
            manager.previousDistance = 0.0
            manager.distance = 0.0
        }

        /**
         * This is a watchdog. Each result pushes it uploadInterval further into the future, so it
         * only fires when results stop arriving for that long, and it then reports DISCONNECTED.
         */
        private inner class CheckConnectTask : Runnable {

            @WorkerThread
            fun startConnectCheck() {
                ReconnectingServiceClient.mainHandler().removeCallbacks(this)
                ReconnectingServiceClient.mainHandler().postDelayed(this, TimingConfig.uploadInterval)
            }

            fun stopConnectCheck() {
                Logger.info(TAG, "CheckConnectTask#stop")
                ReconnectingServiceClient.mainHandler().removeCallbacks(this)
            }

            @MainThread
            override fun run() {
                Logger.info(TAG, "CheckConnectTask#run")
                val manager = managerRef.get() ?: return
                if (!manager.isResumed || manager.callbackExecutor.isShutdown) {
                    return
                }
                manager.postReset()
            }
        }

        /**
         * Drops results while disabled or paused. A reading below -0.3 is discarded, and a reading
         * between -0.3 and 0 is clamped to 0; for example, -0.2 becomes 0.0 while -0.5 is ignored.
         * It then updates the distance, clears DISCONNECTED back to OTHER, feeds the sample to
         * proximity, re-arms the watchdog and pushes the result.
         */
        @WorkerThread
        override fun onResults(peer: RangingDevice, data: RangingData) {
            filterHolder.log(TAG, "#onResults: ${data.distance?.measurement}, isEnabled=$enabled")
            if (!enabled) {
                return
            }
            val manager = managerRef.get() ?: return
            if (!manager.isResumed) {
                return
            }
            var currentDistance = data.distance?.measurement ?: return
            if (currentDistance < -0.3) {
                return
            }
            if (currentDistance < 0.0) {
                currentDistance = 0.0
            }
            updateDistance(manager, currentDistance)
            val rssi = data.rssi
            val timestamp = data.timestampMillis
            if (manager.state == UwbErrorCode.DISCONNECTED) {
                manager.state = UwbErrorCode.OTHER
            }
            manager.proximityManagerHolder.pushSample(peer.uuid, currentDistance, rssi, timestamp)
            connectTask.startConnectCheck()
            manager.notifyResultChanged()
        }

        /**
         * A new reading becomes the held distance only when nothing is held yet, or when it
         * exceeds the held value by less than backoffFactor. While skipCount is positive, one
         * result is consumed per call and reportedDistance keeps the proximity value.
         */
        private fun updateDistance(manager: UwbDeviceManager, currentDistance: Double) {
            if (manager.previousDistance == 0.0 || currentDistance - manager.previousDistance < TimingConfig.backoffFactor) {
                manager.previousDistance = currentDistance
            }
            if (skipCount <= 0) {
                manager.reportedDistance = manager.previousDistance
            } else {
                skipCount--
            }
        }

        /**
         * The session stopping, without being closed, is reported as a disconnect; no retry is
         * made here.
         */
        @WorkerThread
        override fun onStopped(peer: RangingDevice, reason: Int) {
            Logger.info(TAG, "#onStopped: isEnabled=$enabled")
            connectTask.stopConnectCheck()
            val manager = managerRef.get() ?: return
            manager.postReset()
        }

        /**
         * Retries are decided by shouldRetry. They do not consume startAllowed, so repeated closes
         * can keep restarting while the close reason allows it.
         */
        @WorkerThread
        override fun onClosed(reason: Int) {
            Logger.info(TAG, "#onClosed: reason=$reason, isEnabled=$enabled")
            if (!opened) {
                return
            }
            opened = false
            connectTask.stopConnectCheck()
            if (!enabled) {
                return
            }
            val manager = managerRef.get() ?: return
            val allow = shouldRetry(reason)
            manager.stopUwbRangingAndRetry("onClosed $deviceUuid", needRetry = allow, limitedByRetryCount = false)
        }

        /**
         * Called when a proximity run stops. It starts proximity again on the manage thread, but
         * only while this session is open, this callback is current and the manager is resumed.
         */
        @MainThread
        override fun onStopped() {
            val manager = managerRef.get() ?: return
            MANAGE_EXECUTOR.execute {
                Logger.info(TAG, "#onArCoreInstalled: isResumed=${manager.isResumed}, isOpened=$opened, isEnabled=$enabled")
                if (!opened || !enabled || !manager.isResumed) {
                    return@execute
                }
                try {
                    manager.proximityManagerHolder.start(deviceUuid, ProximityResultListener(manager, deviceUuid))
                } catch (e: Exception) {
                    Logger.error(TAG, "#onArCoreInstalled: ", e)
                }
            }
        }

        /**
         * Reason codes 0 and 5 always retry and clear the timestamp. Code 4 retries only if more
         * than maxWaitTime has passed since the previous code-4 close. For the first code 4, the
         * comparison is against elapsed time since boot, because the timestamp starts at 0. Any
         * other code does not retry.
         */
        private fun shouldRetry(code: Int): Boolean {
            return when (code) {
                0, 5 -> {
                    lastTimestamp = 0L
                    true
                }
                4 -> {
                    val now = SystemClock.elapsedRealtime()
                    val last = lastTimestamp
                    lastTimestamp = now
                    now - last > TimingConfig.maxWaitTime
                }
                else -> {
                    lastTimestamp = 0L
                    false
                }
            }
        }

        @MainThread
        fun stopConnectCheck() {
            connectTask.stopConnectCheck()
        }

        /**
         * Reasons 0, 3 and 5 may retry, but through the limited path. A failed open therefore
         * restarts at most once until a later session opens.
         */
        @WorkerThread
        override fun onOpenFailed(reason: Int) {
            Logger.error(TAG, "#onOpenFailed: reason=$reason, isEnabled=$enabled")
            connectTask.stopConnectCheck()
            if (!enabled) {
                return
            }
            val manager = managerRef.get() ?: return
            val canRetry = reason == 0 || reason == 3 || reason == 5
            manager.stopUwbRangingAndRetry("onOpenFailed $deviceUuid", needRetry = canRetry)
        }
    }

    companion object {
        const val TAG = "MiUwbManager"
        const val ON_RESUME = "onResume"
        const val CAPABILITY_READY = "ranging capability ready"
        const val ON_PAUSE = "onPause"
        const val FAIL_TO_START = "fail to start"
        const val ON_OPEN_FAILED = "onOpenFailed"
        const val ON_CLOSED = "onClosed"
        const val SESSION_EXPIRED = "session expired"
        const val PREFERENCE_NULL = "ranging preference is null"
        const val BLE_OPEN_ERROR = "ble open error"
        const val BLE_RESPONSE_NULL = "ble response is null"
        const val UWB_FEATURE = "android.hardware.uwb"
        const val UWB_SERVICE = "uwb"

        /**
         * Shared by all instances, so starts and stops from any manager run one at a time.
         * DiscardPolicy drops tasks silently after shutdown.
         */
        val MANAGE_EXECUTOR: ThreadPoolExecutor by lazy {
            ThreadPoolExecutor(
                1, 1, 0, TimeUnit.MILLISECONDS,
                CounteractQueue(),
                ::newManageThread,
                ThreadPoolExecutor.DiscardPolicy()
            )
        }

        private fun newCallbackThread(runnable: Runnable): Thread {
            return Thread(runnable).apply {
                name = "uwbCallbackExecutor"
            }
        }

        private fun newManageThread(runnable: Runnable): Thread {
            return Thread(runnable).apply {
                name = "uwbManageExecutor"
            }
        }
    }
}
