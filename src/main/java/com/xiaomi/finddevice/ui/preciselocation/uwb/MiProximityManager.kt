/*
 * Runs a camera-based proximity session that is fed by UWB ranging samples, and tracks whether
 * ARCore is installed. start checks camera permission and ARCore availability, then creates and
 * starts a ProximityManager whose callback maps engine results to UwbErrorCode values for the
 * listener. pushSample feeds distance and azimuth into the session once it is set up, and stop
 * tears it down. resume and pause flip isResumed and queue receiver tasks on the executor; when
 * the package-added receiver sees ARCore installed, it unregisters itself and notifies
 * stopListener. Availability is cached after the first check and refreshed only by
 * checkAvailability.
 */
package com.xiaomi.finddevice.ui.preciselocation.uwb

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import android.widget.Toast
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import app.autoinstall.AppAutoInstallTask
import app.bluetooth.ReconnectingServiceClient
import com.google.ar.core.ArCoreApk.Availability
import com.xiaomi.finddevice.FindDeviceResources
import app.device.common.PermissionUtil
import counteract.CounteractTask as RegisterTask
import counteract.CounteractType as TaskType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkUtils
import app.belsadex.ArCoreChecker
import app.belsadex.RateLimitLogger
import app.belsadex.TimingConfig
import app.belsadex.UwbErrorCode
import proximity.LoggingListener as ProximityListener
import proximity.ProximityManager
import app.proxy.Logger
import proximity.ranging.EngineResult
import proximity.ranging.DirectionFinderErrorCode as ErrorCode
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Lifecycle wrapper around [ProximityManager]; also watches for ARCore being installed.
 */
@RequiresApi(36)
class MiProximityManager(activity: Activity, private val executor: Executor) : BroadcastReceiver() {

    private val context: Context = activity.applicationContext

    /**
     * The lambda calls checkAvailability, so each time the checker invokes it the cached
     * availability is refreshed.
     */
    private val arChecker: ArCoreChecker = ArCoreChecker(activity) { checkAvailability() }

    /**
     * Created on the first install request and then reused, so its inFlight flag can block a
     * second install.
     */
    private var arCoreInstaller: AppAutoInstallTask? = null

    @Volatile
    private var uwbSession: ProximityManager? = null

    @Volatile
    private var isStarted: Boolean = false

    @Volatile
    private var isResumed: Boolean = false

    /**
     * Read and written by the receiver tasks on the executor; it prevents registering twice or
     * unregistering a receiver that was never registered.
     */
    private var isReceiverRegistered: Boolean = false

    /**
     * Null until the first check; currentAvailability runs a check in that case.
     */
    @Volatile
    private var availability: Availability? = null

    var stopListener: OnStopListener? = null

    var stateListener: StateListener? = null

    /**
     * Remembers the requested light state even without a session, so pushSample can apply it when
     * the session first delivers data.
     */
    @Volatile
    private var isLightOn: Boolean = false

    /**
     * Set by the first accepted sample after start and cleared by stop, so the started state and
     * the light state are pushed once per session.
     */
    private var isSessionNotified: Boolean = false

    /**
     * Only the latest install recheck is kept, because each broadcast replaces it.
     */
    private var job: Job? = null

    @MainThread
    fun scheduleRegister() {
        // The task reports that it supersedes a pending unregister task with the same id.
        executor.execute(RegisterReceiverTask())
    }

    @MainThread
    fun scheduleUnregister() {
        executor.execute(UnregisterReceiverTask())
    }

    /**
     * Synchronized on the same monitor as start and stop, so the receiver coroutine and worker
     * threads write the cache one at a time.
     */
    @Synchronized
    fun checkAvailability(): Availability {
        return arChecker.getAvailability().also {
            availability = it
        }
    }

    @WorkerThread
    @Synchronized
    fun start(uuid: UUID, listener: UwbManager2.OnDataReceiveListener) {
        Logger.d(TAG, "#start: isStarted=$isStarted, isResumed=$isResumed")
        // Does nothing while already started or while paused; resume must be called first.
        if (isStarted || !isResumed) {
            return
        }
        // On failure, checkAvailable has already reported OTHER to the listener.
        if (!checkAvailable(listener)) {
            return
        }
        val proximityManager = ProximityManager.getInstance(
            context,
            ProximityCallback(listener),
            debugMode,
        )
        Logger.d(TAG, "#start: start proximity")
        try {
            proximityManager.start(uuid)
            isStarted = true
        } catch (e: Exception) {
            Logger.e(TAG, "#start: error. ", e)
        }
        // Stored even when start threw, so a later stop still calls stop on it.
        uwbSession = proximityManager
    }

    @WorkerThread
    @Synchronized
    fun stop() {
        Logger.d(TAG, "#stop: isStarted=$isStarted")
        // The started flag is cleared before the session stops, so a concurrent pushSample is
        // rejected early. The stopped state reaches stateListener on the main thread.
        isStarted = false
        postStateChange(false)
        isSessionNotified = false
        try {
            uwbSession?.stop()
        } catch (e: Exception) {
            Logger.e(TAG, "#stop: error. ", e)
        }
        uwbSession = null
    }

    @WorkerThread
    fun pushSample(uuid: UUID, distance: Double, azimuth: Int, timestamp: Long) {
        // Samples are dropped until the session is started, resumed and reports that it is set up.
        if (!isStarted || !isResumed) {
            return
        }
        val manager = uwbSession
        if (manager == null || !manager.isSetUp()) {
            return
        }
        // On the first accepted sample, announce "started" to stateListener and apply the light
        // state held in isLightOn.
        if (!isSessionNotified) {
            isSessionNotified = true
            postStateChange(true)
            uwbSession?.setEnabled(isLightOn)
        }
        try {
            uwbSession?.addRangingParams(3, uuid, distance, azimuth, timestamp)
        } catch (e: Exception) {
        }
    }

    @MainThread
    fun setLightEnabled(enable: Boolean): Boolean {
        // Returns false when the state would not change. Returns true only when it flips without
        // an exception. With no session the flag is still updated, and pushSample applies it
        // later.
        if (isLightOn == enable) {
            return false
        }
        return try {
            uwbSession?.setEnabled(enable)
            isLightOn = enable
            true
        } catch (e: Exception) {
            Logger.e(TAG, "#toggleLight: ", e)
            false
        }
    }

    @WorkerThread
    fun checkAvailable(listener: UwbManager2.OnDataReceiveListener): Boolean {
        // Both failures report OTHER with null distance and azimuth; only the log line tells them
        // apart.
        if (!PermissionUtil.hasCameraPermission(context)) {
            Logger.e(TAG, "#checkAvailable: no camera permission")
            listener.onReceiveData(UwbErrorCode.OTHER, null, null)
            return false
        }
        // Any state other than SUPPORTED_INSTALLED fails, including not installed and too old.
        if (currentAvailability() != Availability.SUPPORTED_INSTALLED) {
            Logger.e(TAG, "#checkAvailable: arcore not available. availability=${this.availability}")
            listener.onReceiveData(UwbErrorCode.OTHER, null, null)
            return false
        }
        Logger.d(TAG, "#checkAvailable: pass")
        return true
    }

    fun currentAvailability(): Availability {
        // Uses the cached value when present; otherwise it runs a check, which also fills the
        // cache.
        return availability ?: checkAvailability()
    }

    @MainThread
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Only broadcasts whose data string contains the ARCore package name are handled.
        if (intent.dataString?.contains(ARCORE_PACKAGE) != true) {
            return
        }
        Logger.d(TAG, "#onReceive")
        // The recheck runs on the IO dispatcher so the main thread is not blocked.
        job = GlobalScope.launch(Dispatchers.IO) {
            Logger.i(TAG, "#onReceive: check arcore installed.")
            arChecker.resetUpdateFlag()
            checkAvailability()
            // Keep the registration alive while ARCore is still not usable.
            if (availability != Availability.SUPPORTED_INSTALLED) {
                return@launch
            }
            // Unregistering and the stop callback run on the main thread. stopListener is then
            // cleared so it fires only once.
            withContext(Dispatchers.Main) {
                scheduleUnregister()
                stopListener?.onStopped()
                stopListener = null
            }
        }
    }

    @MainThread
    fun pause() {
        // Pausing also turns start and pushSample into no-ops.
        isResumed = false
        scheduleUnregister()
    }

    @MainThread
    fun resume() {
        // The queued task registers the receiver only when ARCore is supported but missing or too
        // old.
        isResumed = true
        scheduleRegister()
    }

    @MainThread
    fun requestArCoreInstall() {
        // Without a network, the method shows a short toast and does nothing else.
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, context.getString(FindDeviceResources.StringRes.error_network), Toast.LENGTH_SHORT).show()
            return
        }
        val installer = arCoreInstaller ?: AppAutoInstallTask(context, ARCORE_PACKAGE).also {
            arCoreInstaller = it
        }
        // Skips the request while an install by this installer is still running.
        if (installer.inFlight) {
            return
        }
        installer.exec()
    }

    @WorkerThread
    fun postStateChange(started: Boolean) {
        // stateListener is read when the posted block runs on the main thread, not when it is
        // posted.
        ReconnectingServiceClient.runOnMainThread { stateListener?.onStateChanged(started) }
    }

    fun cancelInstallCheck() {
        job?.cancel()
    }

    fun interface OnStopListener {
        @MainThread
        fun onStopped()
    }

    /**
     * Converts each engine result into a UwbErrorCode with distance and azimuth for the listener.
     * It latches a dirty-data state when a recoverable error lasts too long.
     */
    private class ProximityCallback(
        private val listener: UwbManager2.OnDataReceiveListener,
    ) : ProximityListener() {

        private val rateLimitLogger: RateLimitLogger by lazy {
            RateLimitLogger()
        }

        /**
         * Elapsed-realtime milliseconds at which the current run of recoverable errors began; 0
         * means no run is active.
         */
        private var dirtyStartTime: Long = 0

        /**
         * Never cleared within this instance, so after latching, every later non-null result is
         * reported as DIRTY_DATA. start creates a new instance for each session.
         */
        private var isDirtyLatched: Boolean = false

        override fun onAlgoResult(result: EngineResult?) {
            val now = SystemClock.elapsedRealtime()
            val logger = rateLimitLogger
            val status = result?.status
            val errorCode = result?.error
            val azimuth = getAzimuth(result)
            val distance = result?.distance
            // Used only for the log line.
            val dirtyElapsed = if (dirtyStartTime == 0L) 0L else now - dirtyStartTime
            logger.log(
                TAG,
                "#onAlgoResult: status=$status, errorCode=$errorCode, azimuth=$azimuth, distance=$distance, dirtyStateDuration=${dirtyElapsed}ms",
            )
            if (result == null) {
                return
            }
            // Latches when a recoverable run started at least locateInterval ago and the engine
            // now reports status 0 or 1. Example with locateInterval of 3000 ms: if errors began
            // at t=10000, a status-1 result at t=13500 latches, while one at t=12000 does not.
            if (!isDirtyLatched && dirtyStartTime > 0 && now - dirtyStartTime >= TimingConfig.locateInterval && result.status in readyStatuses) {
                isDirtyLatched = true
            }
            if (isDirtyLatched) {
                listener.onReceiveData(UwbErrorCode.DIRTY_DATA, null, null)
                return
            }

            val uwbStatus = mapStatus(result)
            // A recoverable status starts the timer once and keeps it running. Any other status
            // resets the timer only while the run is shorter than locateInterval, so a long run
            // keeps its start time and can still latch on a later status 0 or 1.
            if (uwbStatus in recoverableStates) {
                if (dirtyStartTime == 0L) {
                    dirtyStartTime = now
                }
            } else if (now - dirtyStartTime < TimingConfig.locateInterval) {
                dirtyStartTime = 0
            }

            listener.onReceiveData(
                uwbStatus,
                sanitizeDistance(result.distance),
                getAzimuth(result),
            )
        }

        // Status 1 and 5 carry azimuth values.
        private fun getAzimuth(result: EngineResult?): Double? {
            val status = result?.status
            return if (status == 1 || status == 5) {
                // Only the first azimuth is returned; mapStatus uses the list size to tell a
                // single azimuth from several.
                result?.azimuths?.first()
            } else {
                null
            }
        }

        // Status codes: -1 error (see errorCode), 0 initializing, 1/5 azimuth available,
        // 2 closing, 3 weak signal, 4 lost signal.
        private fun mapStatus(result: EngineResult): UwbErrorCode {
            val azimuth = getAzimuth(result)
            return when (result.status) {
                -1 -> {
                    // An error status with no error code, or with NONE, maps to OTHER. Each other
                    // engine error maps to the UwbErrorCode of the same name.
                    when (result.error) {
                        null -> UwbErrorCode.OTHER
                        ErrorCode.BAD_STATE -> UwbErrorCode.BAD_STATE
                        ErrorCode.CAMERA_UNAVAILABLE -> UwbErrorCode.CAMERA_UNAVAILABLE
                        ErrorCode.EXCESSIVE_MOTION -> UwbErrorCode.EXCESSIVE_MOTION
                        ErrorCode.INSUFFICIENT_FEATURES -> UwbErrorCode.INSUFFICIENT_FEATURES
                        ErrorCode.INSUFFICIENT_LIGHT -> UwbErrorCode.INSUFFICIENT_LIGHT
                        ErrorCode.NONE -> UwbErrorCode.OTHER
                    }
                }

                0 -> UwbErrorCode.INITIALIZING

                // One azimuth gives SUCCESS, several give DOUBLE_ARROW, and none gives OTHER.
                1, 5 -> {
                    when {
                        azimuth == null -> UwbErrorCode.OTHER
                        result.azimuths!!.size == 1 -> UwbErrorCode.SUCCESS
                        else -> UwbErrorCode.DOUBLE_ARROW
                    }
                }

                2 -> UwbErrorCode.CLOSING
                3 -> UwbErrorCode.WEAK_SIGNAL
                4 -> UwbErrorCode.LOST_SIGNAL
                else -> UwbErrorCode.OTHER
            }
        }

        /**
         * NaN or infinite distances are reported as 0.0.
         */
        private fun sanitizeDistance(distance: Double): Double {
            return if (distance.isNaN() || distance.isInfinite()) {
                0.0
            } else {
                distance
            }
        }

        companion object {
            /**
             * Statuses that start the dirty-data timer in onAlgoResult, or keep it running.
             */
            private val recoverableStates: List<UwbErrorCode> = listOf(
                UwbErrorCode.INSUFFICIENT_LIGHT,
                UwbErrorCode.EXCESSIVE_MOTION,
                UwbErrorCode.INSUFFICIENT_FEATURES,
            )

            /**
             * Engine statuses on which a long recoverable run latches as dirty; status 5 is not
             * included.
             */
            private val readyStatuses: List<Int> = listOf(0, 1)
        }
    }

    interface StateListener {
        @MainThread
        fun onStateChanged(started: Boolean)
    }

    /**
     * Registers this receiver for package-added broadcasts only when ARCore is supported but
     * missing or too old; otherwise it does nothing.
     */
    private inner class RegisterReceiverTask : RegisterTask {
        /**
         * Both task types derive the same id from the outer instance's hash, which is how
         * supersedes pairs a register with an unregister of the same manager.
         */
        val taskId: String = this@MiProximityManager.hashCode().toString()

        override val type: TaskType
            get() = TaskType.PROXIMITY_RECEIVER

        override fun supersedes(task: RegisterTask): Boolean {
            // True only for an UnregisterReceiverTask with the same taskId.
            return task is UnregisterReceiverTask && taskId == task.taskId
        }

        override fun run() {
            if (isReceiverRegistered) {
                return
            }
            val current = currentAvailability()
            Logger.i(TAG, "RegisterReceiverTask#run: availability=$current")
            if (current == Availability.SUPPORTED_NOT_INSTALLED || current == Availability.SUPPORTED_APK_TOO_OLD) {
                val filter = IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addDataScheme("package")
                }
                context.registerReceiver(this@MiProximityManager, filter)
                isReceiverRegistered = true
            }
        }

        override fun toString(): String {
            return "RegisterReceiverTask(id='$taskId')"
        }
    }

    private inner class UnregisterReceiverTask : RegisterTask {
        val taskId: String = this@MiProximityManager.hashCode().toString()

        override val type: TaskType
            get() = TaskType.PROXIMITY_RECEIVER

        override fun supersedes(task: RegisterTask): Boolean {
            // An unregister task reports no other task as superseded.
            return false
        }

        override fun run() {
            Logger.i(TAG, "UnregisterReceiverTask#run: isReceiverRegistered=$isReceiverRegistered")
            if (!isReceiverRegistered) {
                return
            }
            // The flag is cleared before unregistering, so the state reads as unregistered even if
            // unregisterReceiver throws.
            isReceiverRegistered = false
            try {
                context.unregisterReceiver(this@MiProximityManager)
            } catch (ignored: Exception) {
                // ignored
            }
        }

        override fun toString(): String {
            return "UnregisterReceiverTask(id='$taskId')"
        }
    }

    companion object {
        private const val TAG = "MiProximityManager"

        private const val ARCORE_PACKAGE = "com.google.ar.core"

        /**
         * Read by each start when creating the ProximityManager, so a change applies from the next
         * start.
         */
        var debugMode: Boolean = false
    }
}
