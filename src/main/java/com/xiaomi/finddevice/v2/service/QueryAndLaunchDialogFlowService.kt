/*
 * Accepts a start request that carries extras. On a background coroutine it checks account login,
 * plugin readiness and the device model, then opens FindMiConnectActivity with the same extras. An
 * atomic flag lets only one request run at a time: onStartCommand sets it, and each exit path
 * clears it and stops the service for that startId. The network and extras checks run on the
 * calling thread, and the slower checks run on the IO dispatcher. Only the activity launch
 * switches to the main thread.
 */
package com.xiaomi.finddevice.v2.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.command.IotCmdManager
import app.device.common.AccountHelper
import app.proxy.Logger
import network.NetworkUtils
import com.xiaomi.finddevice.Application
import com.xiaomi.finddevice.v2.FindMiConnectActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class QueryAndLaunchDialogFlowService : Service() {

    // 自定义 CoroutineScope，绑定到 Dispatchers.IO
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set by compareAndSet in onStartCommand, so a start that arrives while a request is running
     * is dropped, not queued. It must be reset on every exit, or all later starts are skipped.
     */
    private val handling = AtomicBoolean(false) // 标记是否正在处理逻辑

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        Logger.info(LOG_TAG, "Service destroyed, canceling scope")
        // Cancelling the scope stops any check coroutine that is still running. The flag is then
        // cleared so it cannot stay set if that coroutine never reached its finally block.
        serviceScope.cancel()
        handling.set(false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info(LOG_TAG, "onStartCommand")

        // Only the caller that flips the flag from false to true goes on. A skipped call returns
        // without stopSelf and leaves the running request to stop the service.
        if (!handling.compareAndSet(false, true)) {
            Logger.info(LOG_TAG, "Already handling, skip")
            return START_NOT_STICKY
        }

        val extras: Bundle? = intent?.extras
        // Absent or empty extras end the request at once, since the extras are passed unchanged to
        // the activity.
        if (extras == null || extras.isEmpty) {
            Logger.info(LOG_TAG, "extras is null, skip")
            handling.set(false)
            stopSelf(startId)
            return START_NOT_STICKY
        }

        if (!NetworkUtils.isNetworkConnected(this)) {
            Logger.info(LOG_TAG, "Network is false, skip")
            handling.set(false)
            stopSelf(startId)
            return START_NOT_STICKY
        }

        // 使用自定义的 scope 启动协程，并捕获异常
        serviceScope.launch {
            // The finally block below runs after every early return and every caught exception, so
            // the flag is always cleared and stopSelf is always called.
            try {
                // 检查登录
                try {
                    if (!AccountHelper.hasAccount(Application.getCurrent())) {
                        Logger.info(LOG_TAG, "Account not login, skip！")
                        handling.set(false)
                        stopSelf(startId)
                        return@launch
                    }
                } catch (e: Exception) {
                    // A failed account check is only logged, and execution goes on to the plugin
                    // check as if an account were present.
                    Logger.error(LOG_TAG, "AccountHelper hasXiaomiAccountLogined error: $e")
                }

                // 检查初始化
                if (!IotCmdManager.getInstance().waitForPluginUpdate()) {
                    Logger.info(LOG_TAG, "checkInitByBlock false！！")
                    handling.set(false)
                    stopSelf(startId)
                    return@launch
                }

                // 检查型号
                val pid = intent?.getIntExtra("FIND_DEVICE_PID", -1) ?: -1
                // A missing FIND_DEVICE_PID extra gives -1, which is passed to getModelName as it
                // is. The launch goes ahead only when the returned model equals one of the two
                // listed names.
                val model = IotCmdManager.getInstance().getModelName(pid)
                val supportList = listOf("miwls.fitting.p99ucn", "miwls.fitting.p99cn")
                if (model !in supportList) {
                    Logger.info(LOG_TAG, "not support -- $model")
                    handling.set(false)
                    stopSelf(startId)
                    return@launch
                }

                // 启动 Activity
                withContext(Dispatchers.Main) {
                    // When the activity already reports itself alive, the launch is skipped so
                    // repeated requests do not stack dialogs. The finally block still stops the
                    // service.
                    if (FindMiConnectActivity.isAlive()) {
                        Logger.info(LOG_TAG, "FindMiConnectActivity isAlive, skip")
                        return@withContext
                    }

                    val activityIntent = Intent(this@QueryAndLaunchDialogFlowService, FindMiConnectActivity::class.java)
                    // NEW_TASK is required to start an activity from a Service context. Combined
                    // with MULTIPLE_TASK, it opens a new task even if one already exists.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    activityIntent.putExtras(extras)
                    startActivity(activityIntent)
                    Logger.info(LOG_TAG, "startActivity success")
                }
            } catch (e: Exception) {
                Logger.error(LOG_TAG, "Exception in serviceScope: $e")
            } finally {
                handling.set(false)
                stopSelf(startId)
            }
        }

        // Returns before the coroutine finishes. NOT_STICKY means the system does not recreate the
        // service if it is killed while the checks are running.
        return START_NOT_STICKY
    }

    companion object {
        const val LOG_TAG = "QueryAndLaunchDialogFlowService"
    }
}
