/*
 * Implements the app.ble.BleCoreProvider contract: it forwards network requests to NetworkManager,
 * downloads firmware files and parses upgrade JSON, and answers most device queries with fixed
 * values or log calls. executeRequest copies a BleNetRequest's method, url and queries into a
 * NetRequest and maps the NetResult or NetError back onto the BleNetCallback. downloadFirmware
 * reserves the url in the shared downloads map and writes into a file under getDownloadDir's ble
 * folder. It reports progress and the final path plus MD5 through mainHandler on the main thread.
 * cancelDownload removes the map entry and cancels that entry's CallHandle, and parseUpgradeInfo
 * turns an upgrade JSON string into UpgradeInfo.
 */
package smarthome

import account.AccountManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import files.FileUtils
import app.plugin.state.PluginState
import app.storage2.BleCacheManager
import app.bluetooth.util.AppContext
import auth.NetworkManager
import callback.AuthCallback
import callback.BleNetCallback
import callback.DeviceInfoCallback
import com.smarthome.core.modelconfig.PluginDeviceInfo
import com.xiaomi.smarthome.core.entity.net.KeyValuePair
import com.xiaomi.smarthome.core.entity.net.NetError
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.core.entity.net.NetResult
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetRequest
import com.xiaomi.smarthome.device.Device
import com.xiaomi.smarthome.homeroom.model.Home
import hash.HashUtils
import httpclient.HttpClient
import httpclient.HttpRequest
import httpclient.HttpResult
import listener.Listeners
import logging.LogCategory
import logging.Logger2
import net.jalvovia.CallHandle
import net.jalvovia.FileCallback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import logging.ErrorLogger
import result.ResultCallback
import result.ResultError
import storage.StorageUtils
import upgrade.McuUpgradeInfo
import upgrade.UpgradeInfo
import java.io.File
import java.net.URI
import java.util.UUID

class BleCoreProvider : app.ble.BleCoreProvider {
    /**
     * Log tag passed as the second argument to Logger2 by several methods below.
     */
    val tag = "smartCoreTest"

    override fun isPaired(did: String?): Boolean {
        TODO("Not yet implemented")
    }

    override fun isInitialized(): Boolean {
        TODO("Not yet implemented")
    }

    override fun updateDeviceName(mac: String?, name: String?) {
        Logger2.info(LogCategory.BLUETOOTH, mac, name)
    }

    override fun getAccountId(): String {
        return AccountManager.getInstance().miId
    }

    /**
     * Both branches return the same pair, (false, ""), whatever did holds.
     */
    override fun checkDeviceState(did: String?): Pair<Boolean, String>? {
        if (!TextUtils.isEmpty(did)) {
            return Pair(false, "")
        }
        return Pair(false, "")
    }

    override fun setDeviceKey(did: String?, key: String?) {

        Logger2.warn(LogCategory.BLUETOOTH, did, "setDeviceKey")
    }

    override fun setDeviceToken(did: String?, token: String?) {

    }

    override fun isDeviceConnected(did: String?): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * Falls back to an empty string when PluginState.manager has no message for the code, so
     * callers never receive null.
     */
    override fun getErrorMessage(errorCode: Int): String {
        val errorMessage = PluginState.manager.getMessage(errorCode)
        return if (errorMessage.isNullOrEmpty()) "" else errorMessage
    }

    override fun getCountryCode(): String {
        return "cn"
    }

    override fun getAuthMode(mac: String?): Int {
        return 0
    }

    /**
     * Logs, then returns a new empty list on every call, so a caller may modify it freely.
     */
    override fun getDevices(): MutableList<Device> {
        Logger2.info(LogCategory.BLUETOOTH, tag, "getDeviceList")
        var deviceList = mutableListOf<Device>()
        return deviceList
    }

    override fun disconnectDevice(mac: String?, cb: ResultCallback<String, ResultError>) {
        TODO("Not yet implemented")
    }

    override fun removeDevice(mac: String?, msg: String?) {
        Logger2.debug(LogCategory.BLUETOOTH, mac, msg)
    }

    /**
     * A null request throws at the !! below, before any network call is made; callback itself may
     * be null and is then never notified.
     */
    override fun executeRequest(request: BleNetRequest?, callback: BleNetCallback?) {
        Logger2.info(LogCategory.BLUETOOTH, tag, "sendSmartHomeRequest, request:$request")
        val queries = mutableListOf<KeyValuePair>()
        // Each query entry is copied into a KeyValuePair; a null or empty query collection leaves
        // queries empty, and the request is still sent.
        if (!request!!.queries.isNullOrEmpty()) {
            request.queries.forEach {
                val keyValueParis = KeyValuePair(it.key, it.value)
                queries.add(keyValueParis)
            }
        }
        val requestNew = NetRequest.Builder().setMethod(request.method)
            .setPath(request.url).setQueryParams(queries).build()
        NetworkManager.getInstance(SmartHomeSdk.getAppContext())
            .sendRequest(requestNew, object : app.net.ResultCallback<NetResult, NetError> {
                // Does nothing here; only onSuccess and onError reach callback.
                override fun onResponse(result: NetResult?) {
                }

                // A null result still ends in onFailed with -9999, so the caller is never handed a
                // null response through onSuccess.
                override fun onSuccess(result: NetResult?) {
                    result?.let {
                        callback?.onSuccess(result.response)
                    } ?: run {
                        callback?.onFailed(-9999, "response is null")
                    }
                }

                // A null error also maps to -9999; otherwise the NetError's code and detail pass
                // through unchanged.
                override fun onError(error: NetError?) {
                    error?.let {
                        callback?.onFailed(error.code, error.detail)
                    } ?: run {
                        callback?.onFailed(-9999, "error is null")
                    }
                }

            })
    }

    override fun getCurrentHome(): Home? {
        return null
    }

    override fun authenticateDevice(
        mac: String?,
        did: String?,
        token: String?,
        cb: AuthCallback?,
    ) {
        // Always fails through cb with code -1, and does nothing when cb is null.
        cb?.onFailed(-1, "BleCoreProvider need implement")
    }

    override fun isDeviceOnline(did: String?): Boolean {
        Logger2.info(LogCategory.BLUETOOTH, tag, "isPluginDevice")
        return false
    }

    override fun getDeviceName(did: String?): String {
        return ""
    }

    override fun getRssi(did: String?): Int {
        // Uses the weight field of the plugin's PluginDeviceInfo for did, or -1 when there is no
        // info or no weight.
        return PluginState.manager.getPluginInfo<PluginDeviceInfo>(did)?.weight ?: -1
    }

    override fun getConnectState(did: String?): Int {
        return PluginState.manager.getState(did)
    }

    override fun sendCommand(
        mac: String?,
        service: Int,
        character: Int,
        callback: ResultCallback<String, ResultError>,
    ) {
        TODO("Not yet implemented")
    }

    override fun isBluetoothEnabled(): Boolean {
        return false
    }

    override fun isBound(did: String?): Boolean {
        return false
    }

    override fun isConnecting(did: String?): Boolean {
        return false
    }

    override fun getDeviceByMac(mac: String?): Device? {
        Logger2.info(LogCategory.BLUETOOTH, tag, "getDeviceByDid")
        return null
    }

    /**
     * Ignores request and answers cb at once with an empty Bundle.
     */
    override fun queryDeviceInfo(request: List<String>?, cb: DeviceInfoCallback?) {
        Logger2.info(LogCategory.BLUETOOTH, tag, "delDeviceBatch")
        cb?.onResult(Bundle())
    }

    override fun writeCharacteristic(
        mac: String?,
        service: UUID?,
        character: UUID?,
        value: ByteArray?,
    ) {
        // Only logs the arguments; nothing is sent to a device.
        Logger2.debug(LogCategory.BLUETOOTH,
            tag,
            "mac: $mac service: $service character: $character value $value")
    }

    override fun isBleSupported(): Boolean {
        return false
    }

    override fun hasDevice(did: String?): Boolean {
        TODO("Not yet implemented")
    }

    // *****************************   升级相关  *********************************************************

    interface ProgressResponse : Listeners.Callback<Bundle> {
        /**
         * downloadFirmware calls onProgress with 0 to 100 and onResult once. Early rejections call
         * onResult on the caller's thread, and transfer outcomes arrive via mainHandler.
         */
        fun onProgress(value: Int)
    }

    // ***********************  Firmware *********************
    class DownloadTask(
        var task: CallHandle?,
        var response: ProgressResponse,
    ) {
        /**
         * task stays null until HttpClient.execute returns a handle, so cancelling before then has
         * no effect on the transfer.
         */
        fun cancel() {
            task?.cancel()
        }
    }

    /**
     * Keyed by url. An entry exists from just before the HTTP call until success, error or
     * cancelDownload removes it, and while it exists downloadFirmware rejects the same url.
     */
    val downloads: MutableMap<String, DownloadTask> = mutableMapOf()
    /**
     * Posts onto the main looper so that ProgressResponse callbacks run on the main thread.
     */
    var mainHandler = Handler(Looper.getMainLooper())

    /**
     * Makes sure the ble directory exists as a directory, then creates a file named after the
     * url's last path segment. Any failure throws IllegalStateException, which downloadFirmware
     * turns into result -1.
     */
    fun createDownloadFile(url: String): File {
        val downloadDir = getDownloadDir()
        if (TextUtils.isEmpty(downloadDir)) {
            throw IllegalStateException("downloadDir null")
        }
        val d = File(downloadDir)
        if (!d.exists() && !d.mkdirs()) {
            throw IllegalStateException("downloadDir not exist or mkdirs failed")
        }
        // A plain file sitting at the directory path is deleted and replaced by a directory.
        if (d.isFile) {
            if (!d.delete() || !d.mkdirs()) {
                throw IllegalStateException("downloadDir is file, delete failed or mkdirs failed")
            }
        }
        val fileName = getFileName(url)
        val path = downloadDir + File.separator + fileName
        FileUtils.clearPath(path)
        val f = FileUtils.ensureFile(path)
            ?: throw IllegalStateException("create download file failed").apply { FileUtils.clearPath(path) }
        return f
    }

    /**
     * Keeps the url path after the last '/': a path /fw/v2/a.bin gives a.bin, and a trailing slash
     * gives an empty name. URI.create throws on a malformed url.
     */
    fun getFileName(url: String): String {
        if (!TextUtils.isEmpty(url)) {
            val uri = URI.create(url)
            var path = uri.path
            val idx = path.lastIndexOf("/")
            if (idx >= 0) {
                path = path.substring(idx + 1)
            }
            return path
        } else {
            return HashUtils.md5Of(url)
        }
    }

    /**
     * Uses the app cache dir plus "app" when SmartHomeSdk has a context, external storage is not
     * mounted and StorageUtils reports available, otherwise StorageUtils.getAppDir. Either way it
     * appends "ble" and returns an absolute path, so the result is not null.
     */
    fun getDownloadDir(): String? {
        var dir = ""
        dir = if (SmartHomeSdk.getAppContext() != null && Environment.MEDIA_MOUNTED != Environment.getExternalStorageState() && StorageUtils.isAvailable()) {
            val context = SmartHomeSdk.getAppContext()!!
            context.cacheDir.getPath() + File.separator + "app"
        } else {
            StorageUtils.getAppDir(AppContext.get()).path
        }
        return File(dir, "ble").absolutePath
    }

    /**
     * Progress values run on the main thread in the order they were posted.
     */
    fun dispatchProgress(callback: ProgressResponse, value: Int) {
        mainHandler.post { callback.onProgress(value) }
    }

    /**
     * A non-zero code yields onResult(code, null). Zero yields a Bundle with "path" and "md5", and
     * the md5 is computed on the main thread when the post runs.
     */
    fun dispatchResult(callback: ProgressResponse, code: Int, path: String) {
        mainHandler.post {
            if (code != 0) {
                callback.onResult(code, null)
            } else {
                val bundle = Bundle()
                bundle.putString("path", path)
                val md5 = computeMd5(path)
                bundle.putString("md5", md5)
                callback.onResult(0, bundle)
            }
        }
    }

    /**
     * Returns an empty string for an empty path, a missing path or a directory, and otherwise
     * HashUtils.md5Of the file.
     */
    public fun computeMd5(path: String): String {
        if (TextUtils.isEmpty(path)) {
            return ""
        }
        val f = File(path)
        return if (!f.exists() || !f.isFile) {
            ""
        } else HashUtils.md5Of(f)
    }

    /**
     * An empty url returns at once with no callback. Otherwise the results are -13 for a url
     * already downloading, -1 if the file cannot be created or the transfer errors, and 0 with
     * path and md5 on success.
     */
    fun downloadFirmware(url: String, callback: ProgressResponse) {
        if (!TextUtils.isEmpty(url)) {
            val msg = String.format("downloadFirmware v2")
            ErrorLogger.log(msg)
            if (TextUtils.isEmpty(url)) {
                callback.onResult(-3, null)
                return
            }
            // Only one download per url at a time. A second call gets -13 directly and leaves the
            // running task untouched.
            if (downloads.containsKey(url)) {
                callback.onResult(-13, null)
                return
            }

            // Exceptions from createDownloadFile, including URI.create's on a malformed url, end
            // here as -1, before any map entry is added.
            val f = try {
                createDownloadFile(url)
            } catch (e: Throwable) {
                callback.onResult(-1, null)
                ErrorLogger.logException(e)
                return
            }

            val request =
                HttpRequest.Builder().method("GET").url(url)
                    .build()
            val path = f.absolutePath
            // The task is registered before execute, so a callback that removes the url cannot
            // come ahead of the put. The handle is attached once execute returns.
            val task = DownloadTask(null, callback)
            downloads.put(url, task)
            val handle = HttpClient.execute(request, object : FileCallback(f) {
                // Clears the partial file and frees the url before posting -1, so the same url can
                // be downloaded again.
                override fun onError(result: HttpResult, e: java.lang.Exception, response: Response) {
                    FileUtils.clearPath(path)
                    downloads.remove(url)

                    dispatchResult(callback, -1, "")

                }

                // For example, current 512 of total 2048 gives 0.25 and progress 25, while a total
                // of 0 or less reports 0.
                override fun onProgress(current: Long, total: Long) {
                    // download ratio clamped to [0, 1]
                    var alp = 0f
                    alp = if (total > 0) current.toFloat() / total else 0f
                    if (alp < 0) {
                        alp = 0f
                    } else {
                        alp = if (1 < alp) 1f else alp
                    }
                    var ratio = 0
                    // The fraction truncates toward zero, e.g. 0.999 becomes 99, so 100 is
                    // reported only once current reaches total.
                    ratio = (alp * 100).toInt()
                    dispatchProgress(callback, ratio)
                }

                // Frees the url first; dispatchResult then hashes the file at path.
                override fun onSuccess(result: File, response: Response) {
                    downloads.remove(url)
                    dispatchResult(callback, 0, path)

                }

            })

            // With no handle, the entry is removed only if it is still this task, so a newer
            // download that took the same url's slot is left in place.
            if (handle != null) {
                task.task = handle
            } else if (downloads[url] === task) {
                downloads.remove(url)
            }
        }
    }

    /**
     * Missing keys become empty strings through optString, and timeout defaults to 30. Malformed
     * JSON throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    fun parseUpgradeInfo(content: String?, device: Device?): UpgradeInfo? {
        if (TextUtils.isEmpty(content)) {
            return null
        }
        val jsonConf = JSONObject(content)
        val upgInfo = UpgradeInfo()
        upgInfo.version = jsonConf.optString("version")
        upgInfo.safeUrl = jsonConf.optString("safe_url")
        upgInfo.timeout = jsonConf.optInt("time_out", 30)
        upgInfo.url = jsonConf.optString("url")
        upgInfo.changeLog = jsonConf.optString("changeLog")
        upgInfo.md5 = jsonConf.optString("md5")

        // When a device is given, the parsed version is also recorded on BleCacheManager's entry
        // for its mac.
        if (device != null) {
            val info = BleCacheManager.getInstance().getDevice(device.mac)
            val version = upgInfo.version
            info.updateVersion(version)
        }

        val mcuVersion = jsonConf.optString("mcu_version")
        val mcuSafeUrl = jsonConf.optString("mcu_safe_url")
        val mcuMd5 = jsonConf.optString("mcu_md5")
        // An MCU part is attached only when mcu_version is non-empty, and its url is taken from
        // mcu_safe_url.
        if (!TextUtils.isEmpty(mcuVersion)) {
            val mcuUpd = McuUpgradeInfo()
            mcuUpd.version = mcuVersion
            mcuUpd.url = mcuSafeUrl
            mcuUpd.md5 = mcuMd5
            upgInfo.mcuUpdateInfo = mcuUpd
        }

        return upgInfo
    }

    /**
     * Removing the entry first lets the same url be downloaded again at once. If the handle is not
     * yet set, cancel leaves the transfer running.
     */
    fun cancelDownload(url: String) {
//        取消升级
        if (TextUtils.isEmpty(url)) {
            return
        }
        val task = downloads.remove(url)
        task?.cancel()
    }

}
