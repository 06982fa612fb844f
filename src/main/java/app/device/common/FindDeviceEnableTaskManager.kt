/*
 * Schedules a one-off CoreServer mission that, when the device and account pass canAutoEnable,
 * opens Find device, broadcasts to the account package and records a statistic. Inside
 * enableFindDevice the steps run open, then broadcast, then the success statistic. Any exception
 * there records a failure statistic and is rethrown to the task, which logs it, so nothing escapes
 * to the mission runner.
 */
package app.device.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.bluetooth.BuildUtils
import app.proxy.Logger
import app.stat.StatTracker
import com.xiaomi.finddevice.coreserver.CoreServer
import com.xiaomi.finddevice.coreserver.singlemission.SingleTask
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal
import miui.accounts.ExtraAccountManager

object FindDeviceEnableTaskManager {

    private const val TAG = "FindDeviceEnableTaskManager"

    /* ===================== 对外方法 ===================== */

    fun scheduleEnableTask(context: Context) {
        // Only the application context is captured, so the queued task does not hold on to the
        // caller's context.
        val applicationContext = context.applicationContext
        val task: SingleTask = object : SingleTask() {
            override fun runWhitOutFinish() {
                try {
                    Logger.info(TAG, "Running in SingleTaskMission")

                    if (!canAutoEnable(applicationContext)) {
                        Logger.info(TAG, "Conditions NOT met, skip enable.")
                        // A skip records no statistic and sends no broadcast.
                        return
                    }


                    enableFindDevice(applicationContext)
                } catch (e: Exception) {
                    Logger.error(TAG, "Find device task failed", e)
                }
            }
        }

        CoreServer.getInstance()
            .executeMission(SingleTaskMission(task, null, "FindDeviceEnableTask"))
    }

    /**
     * 真正调用系统 API 开启 Find My 设备，失败时上报失败统计
     */
    @Throws(Exception::class)
    private fun enableFindDevice(context: Context) {
        try {
            Logger.debug(TAG, "Try to open find device")

            // 开启Find My
            FindDeviceStatusManagerInternal.get(context).open(context, false, true)

            Logger.debug(TAG, "Find device opened")

            // 发送广播通知账号应用
            sendStatusBroadcast(context, true)

            // 上报成功统计
            reportEnableSuccess()

            Logger.info(TAG, "Enable success!")
        } catch (e: Exception) {
            // Also reached when open succeeded but the broadcast failed, so that case is counted
            // as failed too.
            reportEnableFailure()
            throw e
        }
    }

    /**
     * 发送 Find My 状态变更广播
     */
    private fun sendStatusBroadcast(context: Context, success: Boolean) {
        val context = context.applicationContext

        val intent = Intent(ACTION_UPDATE_FIND_DEVICE_STATUS).apply {
            // The explicit component, together with the receiver permission passed to
            // sendBroadcast, limits delivery to that receiver, and only when its package holds the
            // permission; the only caller passes success = true.
            component = ComponentName(
                ACCOUNT_PACKAGE,
                FIND_DEVICE_STATUS_RECEIVER_CLASS
            )
            putExtra(EXTRA_ENABLE_SUCCESS, success)
        }

        context.sendBroadcast(intent, PERMISSION_RECEIVE_FIND_DEVICE_STATUS)
    }

    /* --------- 统计上报 --------- */

    private fun reportEnableFailure() {
        try {
            // Statistic errors are swallowed so they cannot replace the exception rethrown by
            // enableFindDevice.
            StatTracker.getInstance().trackStatistic(
                 "find_device_auto_enable_result",
                HashMap<String, Any>().apply { put("result", "failed") }
            )
        } catch (e: Exception) {
            Logger.error(TAG, "Failed to send statistic", e)
        }
    }



    private fun reportEnableSuccess() {
        try {
            // Swallowed so a failing statistic cannot send enableFindDevice into its failure
            // branch after Find device is already open.
            StatTracker.getInstance().trackStatistic(
                "find_device_auto_enable_result",
                HashMap<String, Any>().apply { put("result", "success") }
            )
        } catch (e: Exception) {
            Logger.error(TAG, "Failed to send success statistic", e)
        }
    }




    /* ===================== 前置条件检测 ===================== */

    private fun canAutoEnable(context: Context): Boolean {
        // 1. 必须是主用户
        if (!OwnerChecker.isOwnerUser()) {
            // The checks run in order, and the first one that fails returns false without logging.
            return false
        }

        // 2. App 版本是否支持密码账号开启 FindMy
        if (!AppVersionChecker.isPasswordLoginSupported(context)) {
            return false
        }

        // 国际版黑名单
        if (BuildUtils.isInternationalBuild()) {
            return false
        }

        val account = ExtraAccountManager.getXiaomiAccount(context)
        // Without an account the sync check below cannot run, so the task skips.
        if (account == null) {
            return false
        }

        // 3. 是否是密码登录
        Logger.debug(TAG, "Check if account is password login begin")
        // Once the earlier checks pass, this sync result alone decides the outcome.
        val isPasswordLogin = AccountHelper.isBrivaTorSyncEnabled(context, account)

        Logger.debug(TAG, "Account is password login: $isPasswordLogin")

        return isPasswordLogin
    }

    /* ===================== 常量 ===================== */

    private const val ACCOUNT_PACKAGE = "com.xiaomi.account"

    /**
     * The action, permission and receiver class name together address the account package's
     * receiver in sendStatusBroadcast.
     */
    private const val ACTION_UPDATE_FIND_DEVICE_STATUS =
        "com.xiaomi.account.action.UPDATE_FIND_DEVICE_STATUS"

    private const val PERMISSION_RECEIVE_FIND_DEVICE_STATUS =
        "com.xiaomi.account.permission.RECEIVE_FIND_DEVICE_STATUS"

    private const val FIND_DEVICE_STATUS_RECEIVER_CLASS =
        "com.xiaomi.account.receiver.FindDeviceStatusUpdateReceiver"

    private const val EXTRA_ENABLE_SUCCESS = "extra_enable_success"
}
