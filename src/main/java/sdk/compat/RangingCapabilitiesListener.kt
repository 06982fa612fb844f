/*
 * Starts UWB ranging after the platform reports its ranging capabilities. The callback unregisters
 * itself, then a task posted through ReconnectingServiceClient stores the UWB capabilities on the
 * manager and starts ranging.
 */
package sdk.compat

import android.ranging.RangingCapabilities
import android.ranging.RangingManager
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import app.bluetooth.ReconnectingServiceClient
import app.proxy.Logger
import com.xiaomi.finddevice.ui.preciselocation.uwb.UwbDeviceManager
import java.lang.ref.WeakReference

/**
 * @Description 定位能力监听器
 */
@RequiresApi(36)
internal class RangingCapabilitiesListener(uwbManager: UwbDeviceManager) :
    RangingManager.RangingCapabilitiesCallback {

    private val uwbManagerRef:WeakReference<UwbDeviceManager> = WeakReference(uwbManager)

    /**
     * 定位能力回调，开启定位会话应等到此时
     */
    @WorkerThread
    override fun onRangingCapabilities(capabilities: RangingCapabilities) {
        Logger.info("MiUwbManager", "#onRangingCapabilities")
        // Unregisters first so that later capability reports do not reach this callback again.
        // This is skipped if the manager has already been collected.
        uwbManagerRef.get()?.rangingManagerHolder?.unregisterCapabilitiesCallback(this)
        ReconnectingServiceClient.post {
            // The manager is held weakly. If it has been collected by the time the task runs, the
            // task ends without starting ranging.
            val uwbManager = uwbManagerRef.get() ?: return@post
            uwbManager.rangingCapabilities = capabilities.uwbCapabilities
            uwbManager.startUwbRanging("ranging capability ready")
        }
    }
}
