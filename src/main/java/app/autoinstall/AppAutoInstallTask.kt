/*
 * Fetches a deep link for installing the app named by pkgName and opens it. exec launches a
 * coroutine on the IO dispatcher that calls sendRequest, keeps a non-null result in pendingInfo so
 * later runs skip the network, and then passes it to startInstall. inFlight stays true from the
 * call to exec until that coroutine ends.
 */
package app.autoinstall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.proxy.Logger
import http.HttpClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AppAutoInstallTask(
    private val context: Context,
    private val pkgName: String
) {

    /**
     * Only a non-null reply is kept, so after a failed request the next exec asks the server
     * again.
     */
    private var pendingInfo: AutoInstallDeepLinkInfo? = null
    @Volatile
    var inFlight: Boolean = false
        @JvmName("isInFlight") get
        private set

    fun exec(): Job {
        Logger.log(LOG_TAG, "#exec")
        // Set before launch, so a caller sees true as soon as exec returns.
        inFlight = true
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                // Reuse the deep-link info from an earlier request if there is one
                val info = pendingInfo ?: sendRequest().also {
                    pendingInfo = it
                }
                Logger.log(LOG_TAG, "#exec: info=$info")
                // Skips opening the link if the job was cancelled during the request.
                if (info != null && isActive) {
                    startInstall(info)
                }
            } finally {
                // Runs on success, failure and cancellation, so the flag is always cleared.
                inFlight = false
            }
        }
    }

    suspend fun sendRequest(): AutoInstallDeepLinkInfo? {
        Logger.log(LOG_TAG, "#sendRequest: start")
        val params = mapOf(
            PARAM_CLIENT_ID to pkgName,
            PARAM_ID to pkgName,
            PARAM_SENDER_PACKAGE_NAME to context.packageName,
        )
        var result: AutoInstallAppResponse? = null
        // A try counts as success only if the response has text and Gson parses it without
        // throwing. Every failed try, the last one included, waits RETRY_DELAY_MS, so three
        // failures add 3000 ms on top of the timeouts.
        for (i in 0 until MAX_RETRIES) {
            var success = false
            try {
                val response = HttpClient.request(
                    INSTALL_INFO_URL, params, null, null, true, TIMEOUT_MS
                )
                val text = response?.text
                if (text != null) {
                    result = Gson().fromJson(text, AutoInstallAppResponse::class.java)
                    Logger.log(LOG_TAG, "#sendRequest: result=$result")
                    success = true
                }
            } catch (e: Exception) {
                Logger.logError(LOG_TAG, "#sendRequest: ", e)
            }
            if (!success) {
                delay(RETRY_DELAY_MS)
            } else {
                break
            }
        }
        // Null when all tries failed or the reply had no data object.
        return result?.payload
    }

    private fun startInstall(info: AutoInstallDeepLinkInfo) {
        Logger.log(LOG_TAG, "#startInstall")
        info.link?.let { link ->
            val intent = Intent(Intent.ACTION_VIEW)
            // Starting an activity from a non-Activity context needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.data = Uri.parse(link)
            try {
                // Errors such as no app handling the link are logged, not thrown.
                context.startActivity(intent)
            } catch (e: Exception) {
                Logger.logError(LOG_TAG, "#startInstall: ", e)
            }
        }
    }

    companion object {
        const val LOG_TAG = "QueryAppAutoInstallInfoTask"
        const val PARAM_CLIENT_ID = "appClientId"
        const val PARAM_ID = "id"
        const val PARAM_SENDER_PACKAGE_NAME = "senderPackageName"
        const val INSTALL_INFO_URL = "https://api.cloud.example/anonymous/app/download/info/v2"
        const val MAX_RETRIES = 3
        const val TIMEOUT_MS = 5000
        const val RETRY_DELAY_MS = 1000L
    }
}
