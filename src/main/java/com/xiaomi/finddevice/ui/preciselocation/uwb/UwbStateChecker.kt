/*
 * Makes sure the UWB adapter is enabled, then calls back UwbDeviceManager.proceedTryStartUwb.
 * checkAndEnable runs CheckAndEnableTask on MANAGE_EXECUTOR. The task gets the system UwbManager
 * and dispatches at once if UWB is on; otherwise it registers this object as the adapter state
 * callback and requests enabling. onStateChanged unregisters and dispatches once an enabled state
 * is reported. The device manager is held through a WeakReference, so after it is collected,
 * checks and dispatches do nothing.
 */
package com.xiaomi.finddevice.ui.preciselocation.uwb

import android.content.Context
import android.uwb.UwbManager
import androidx.annotation.RequiresApi
import app.bluetooth.ReconnectingServiceClient
import app.proxy.Logger
import java.lang.ref.WeakReference
import counteract.UwbStartCounteractTask

@RequiresApi(36)
internal class UwbStateChecker(val context: Context, miUwbManager: UwbDeviceManager) :
    UwbManager.AdapterStateCallback {
    val managerRef = WeakReference(miUwbManager)
    var uwbManager: UwbManager? = null

    fun checkAndEnable() {
        managerRef.get()?.let {
            // The task name comes from the device manager's hashCode, so tasks from one manager
            // share a name.
            val taskName = it.hashCode().toString()
            UwbDeviceManager.MANAGE_EXECUTOR.execute(CheckAndEnableTask(taskName, this))
        }
    }

    fun dispatchEnabled() {
        ReconnectingServiceClient.post { managerRef.get()?.proceedTryStartUwb() }
    }

    override fun onStateChanged(state: Int, reason: Int) {
        // Both active and inactive enabled states count. Other states are ignored, and the
        // callback stays registered.
        if (state == UwbManager.AdapterStateCallback.STATE_ENABLED_ACTIVE ||
            state == UwbManager.AdapterStateCallback.STATE_ENABLED_INACTIVE
        ) {
            Logger.info("MiUwbManager", "UwbStateChecker#onStateChanged: uwb is enabled")
            unregisterCallback()
            dispatchEnabled()
        }
    }

    fun unregisterCallback() {
        // Does nothing until the task has stored uwbManager.
        uwbManager?.unregisterAdapterStateCallback(this)
    }

    fun unregisterAsync() {
        UwbDeviceManager.MANAGE_EXECUTOR.execute { unregisterCallback() }
    }

    class CheckAndEnableTask(taskName: String, private val checker: UwbStateChecker) :
        UwbStartCounteractTask(taskName) {

        override fun run() {
            Logger.debug("MiUwbManager", "UwbStateChecker#checkAndEnableUwb")
            try {
                val uwbManager = checker.context.getSystemService(Context.UWB_SERVICE) as UwbManager
                // Stored so that unregisterCallback later reaches the same service object.
                checker.uwbManager = uwbManager
                if (uwbManager.isUwbEnabled) {
                    checker.dispatchEnabled()
                } else {
                    Logger.info("MiUwbManager", "UwbStateChecker#onStateChanged: try enable uwb")
                    checker.managerRef.get()?.let {
                        // The callback is registered before enabling is requested. If the device
                        // manager is gone, enabling is still requested, but no dispatch will
                        // follow.
                        uwbManager.registerAdapterStateCallback(it.callbackExecutor, checker)
                    }
                    uwbManager.isUwbEnabled = true
                }
            } catch (e: Exception) {
                // Any exception from the service lookup, the cast or the enable request is logged,
                // and no dispatch happens.
                Logger.warn("MiUwbManager", "#checkAndEnableUwb: ", e)
            }
        }
    }
}
