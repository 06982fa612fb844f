/*
 * Keeps a UWB session alive by periodically re-sending the open request through the BLE
 * controller, and stops ranging when the reply no longer matches. scheduleKeepAlive posts this
 * runnable on the main handler after a delay. run then moves to the manager's executor, checks
 * that UWB is started and calls openUwb inside timedOpenUwb. A missing or mismatched reply stops
 * ranging on the main thread. Only a weak reference to the manager is held, so each step returns
 * quietly once the manager is gone.
 */
package com.xiaomi.finddevice.ui.preciselocation.uwb

import android.os.Build
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import app.bluetooth.ReconnectingServiceClient
import app.proxy.Logger
import java.lang.ref.WeakReference

/**
 * Periodic UWB session keep-alive. Holds the manager via [WeakReference].
 */
@RequiresApi(36)
internal class KeepSessionAliveTask(
    manager: UwbDeviceManager,
) : Runnable {

    /**
     * Weak so that a pending posted run does not keep the manager alive; each entry point re-reads
     * it and returns on null.
     */
    private val uwbManagerRef: WeakReference<UwbDeviceManager> = WeakReference(manager)

    @WorkerThread
    fun scheduleKeepAlive(intervalMs: Long) {
        val manager = uwbManagerRef.get() ?: return
        if (!manager.uwbParams.isSessionActive()) {
            return
        }
        // Removing first keeps at most one pending run, so repeat calls restart the delay instead
        // of stacking. It comes before the resume check so that a call while paused still clears
        // the pending run.
        ReconnectingServiceClient.getMainHandler().removeCallbacks(this)
        if (!manager.isResumed) {
            return
        }
        ReconnectingServiceClient.getMainHandler().postDelayed(this, intervalMs)
    }

    @WorkerThread
    fun cancelKeepAlive() {
        ReconnectingServiceClient.getMainHandler().removeCallbacks(this)
    }

    @MainThread
    override fun run() {
        val manager = uwbManagerRef.get() ?: return
        Logger.i("MiUwbManager", "KeepSessionAliveTask#run")
        // The BLE exchange runs on the manager's executor, off the main thread.
        UwbDeviceManager.MANAGE_EXECUTOR.execute {
            runKeepAliveIfStarted(manager, this)
        }
    }

    private fun runKeepAliveIfStarted(manager: UwbDeviceManager, task: KeepSessionAliveTask) {
        if (!manager.uwbStarted) {
            Logger.i("MiUwbManager", "KeepSessionAliveTask#run: isUwbStarted=false, before ble")
            return
        }
        task.postKeepAlive(manager)
    }

    private fun postKeepAlive(manager: UwbDeviceManager) {
        manager.timedOpenUwb { performKeepAlive(manager) }
    }

    private fun performKeepAlive(manager: UwbDeviceManager): Boolean {
        val response = manager.bleControllerHolder.openUwb(manager.uwbParams)
        Logger.i("MiUwbManager", "KeepSessionAliveTask#run: response=$response")
        // Checked again because ranging may have stopped while openUwb was waiting. A late reply
        // is then ignored rather than treated as an expired session.
        if (!manager.uwbStarted) {
            Logger.i("MiUwbManager", "KeepSessionAliveTask#run: isUwbStarted=false, after ble")
            return false
        }

        // A missing reply or one that differs from the session's stored reply counts as failure.
        val isSuccess = response?.matches(manager.uwbParams.sessionInfo) ?: false
        Logger.i("MiUwbManager", "KeepSessionAliveTask#run: isSuccess=$isSuccess")
        if (!isSuccess) {
            // Ranging is stopped on the main thread; the false return goes back to timedOpenUwb.
            ReconnectingServiceClient.runOnMainThread { markSessionExpired(manager) }
            return false
        }
        return true
    }

    private fun markSessionExpired(manager: UwbDeviceManager) {
        manager.stopUwbRanging("session expired", true)
    }
}
