/*
 * Decides whether to ask the user for an OS update needed for UWB precise finding, and shows the
 * two non-cancelable prompts used for it. canShowOsUpdateDialog runs a chain of checks and logs
 * the first failing reason under the caller's tag. Both dialog methods pass one listener to both
 * buttons, so the listener must tell them apart by the button argument.
 */
package app.belsadex

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.uwb.UwbManager
import androidx.annotation.StringRes
import com.xiaomi.finddevice.R
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.ui.preciselocation.uwb.UwbManagerFactory
import app.device.common.PermissionUtil
import miuix.appcompat.app.AlertDialog
import app.proxy.Logger

object OsUpdateDialogHelper {

    /**
     * The checks run in this order: device present, UWB enabled by the cloud, product name
     * matches, SDK at least 36, the device supports UWB, no privileged UWB permission, a newer OS
     * is available, and UWB is switched off. The result is true only when every check passes.
     */
    fun canShowOsUpdateDialog(context: Context, deviceWithComponent: DeviceWithComponent?, tag: String): Boolean {
        if (deviceWithComponent == null) {
            Logger.i(tag, "#canShowOSUpdateDialog: deviceWithComponent is null")
            return false
        }

        if (!UwbManagerFactory.isCloudEnableUwb()) {
            Logger.i(tag, "#canShowOSUpdateDialog: cloud disable uwb")
            return false
        }

        val productName = Build.PRODUCT
        // A null product name fails the match and returns false.
        return if (productName?.contains("nezha") == true) {
            if (Build.VERSION.SDK_INT < 36) {
                Logger.i(tag, "#canShowOSUpdateDialog: sdk int < 36")
                return false
            } else if (!UwbUtil.isDeviceSupportUwb(context, deviceWithComponent, tag)) {
                Logger.i(tag, "#canShowOSUpdateDialog: isDeviceSupportUwb return false")
                return false
            } else if (PermissionUtil.hasUwbPrivilegedPermission(context)) {
                Logger.i(tag, "#canShowOSUpdateDialog: already has uwb signature permission")
                return false
            } else if (!NewOsVersionChecker.hasNewOsVersion(context)) {
                Logger.i(tag, "#canShowOSUpdateDialog: no new os version")
                return false
            } else if ((context.getSystemService(Context.UWB_SERVICE) as UwbManager).isUwbEnabled) {
                Logger.i(tag, "#canShowOSUpdateDialog: uwb is enabled")
                return false
            } else {
                true
            }
        } else {
            Logger.i(tag, "#canShowOSUpdateDialog: productName=${productName}, skip")
            false
        }
    }

    fun showOsUpdateDialog(activity: Activity, clickListener: DialogInterface.OnClickListener) {
        // Returns silently when the activity is finishing, so no button callback will follow.
        if (activity.isFinishing)  return
        val builder = AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(R.string.precise_find_uwb_os_update_dialog_title)
            .setMessage(R.string.precise_find_uwb_os_update_dialog_message)
            .setPositiveButton(R.string.precise_find_uwb_os_update_dialog_go, clickListener)
            .setNegativeButton(R.string.precise_find_uwb_os_update_dialog_exit, clickListener)
        // A failure in show is swallowed, which means no dialog and no callback.
        try {
            builder.show()
        } catch (ignore: Exception) {
            // ignore
        }
    }

    /**
     * Works like showOsUpdateDialog but with permission titles and a message chosen by the caller.
     */
    fun showUwbPermissionDialog(activity: Activity, @StringRes messageResId: Int, clickListener: DialogInterface.OnClickListener) {
        if (activity.isFinishing)  return
        val builder = AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(R.string.precise_find_uwb_permission_dialog_title)
            .setMessage(messageResId)
            .setPositiveButton(R.string.precise_find_uwb_permission_dialog_go, clickListener)
            .setNegativeButton(R.string.precise_find_uwb_permission_dialog_exit, clickListener)
        try {
            builder.show()
        } catch (ignore: Exception) {
            // ignore
        }
    }

}
