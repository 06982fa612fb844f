/*
 * Sends device-related requests through the SDK network layer and passes each outcome to a
 * caller's callback. The request method checks that the SDK is initialized, fills in defaults,
 * wraps the payload as the single "data" query pair and sends it with NetworkManager, adapting the
 * reply through StringCallback. enableXiaoAiBleSwitch builds a one-device JSON payload and posts
 * it through request. refreshDeviceList hands off to IotDeviceManager and adapts its reply with
 * DeviceListCallback, which reads the manager's tag for logging.
 */
package device

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.command.IotDeviceManager
import app.net.ResultCallback as NetResultCallback
import auth.NetworkManager
import com.xiaomi.smarthome.core.entity.net.KeyValuePair
import com.xiaomi.smarthome.core.entity.net.NetError
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.core.entity.net.NetResult
import com.xiaomi.smarthome.device.Device
import logging.LogCategory
import logging.Logger2
import org.json.JSONArray
import org.json.JSONObject
import smarthome.ResultCallback
import smarthome.SmartHomeSdk

class DeviceManager {

    @SuppressLint("StaticFieldLeak")
    var handler: Handler = Handler(Looper.getMainLooper())
    private val tag: String = "SmartDeviceManager"

    fun request(
        uri: String?, method: String?, param: String?,
        callback: ResultCallback<String>?
    ) {
        // Without an initialized SDK, the callback fails at once with -1 and no context or request
        // is built.
        if (!SmartHomeSdk.isInitialized()) {
            callback?.onFailure(-1, "sdk not init")
            return
        }

        val ctx = SmartHomeSdk.getAppContext()
        val pList = ArrayList<KeyValuePair>()
        var params = param
        var reqMethod = method
        // A null payload becomes an empty JSON object, "{}", so the "data" pair always carries a
        // value.
        if (params == null) {
            params = JSONObject().toString()
        }

        // Both null and empty methods fall back to GET.
        if (TextUtils.isEmpty(reqMethod)) {
            reqMethod = "GET"
        }

        // The payload travels as a query parameter whatever the method, so
        // enableXiaoAiBleSwitch("123") sends data={"dids":["123"]}.
        pList.add(KeyValuePair("data", params))
        val req = NetRequest.Builder()
            .setMethod(reqMethod)
            .setPath(uri)
            .setQueryParams(pList).build()
        NetworkManager.getInstance(ctx).sendRequest(req, StringCallback(callback))
    }

    fun enableXiaoAiBleSwitch(did: String, callback: ResultCallback<String>?) {
        val devicesJson = JSONObject()
        val devices = JSONArray()
        devices.put(did)
        devicesJson.put("dids", devices)
        request(
            "/v2/device/enable_xiaoai_ble_switch",
            "POST", devicesJson.toString(), callback
        )
    }

    fun refreshDeviceList(callback: ResultCallback<ArrayList<Device>>) {
        IotDeviceManager.INSTANCE.updateBindDeviceList(null, DeviceListCallback(callback, this))
    }

    private class DeviceListCallback(
        private val callback: ResultCallback<ArrayList<Device>>,
        private val manager: DeviceManager
    ) : NetResultCallback<ArrayList<Device>, NetError> {

        override fun onError(error: NetError?) {
            Logger2.verbose(
                logCategory = LogCategory.DEVICE_LIST,
                tag = manager.tag,
                message = "refreshDeviceList onFailure $error"
            )
            // A null error is reported as code -1 with the message "null".
            callback.onFailure(error?.code ?: -1, error?.toString() ?: "null")
        }

        /**
         * Left empty, so only onSuccess and onError reach the caller.
         */
        override fun onResponse(result: ArrayList<Device>?) {}

        override fun onSuccess(data: ArrayList<Device>?) {
            // A null list is reported as a failure rather than as an empty success.
            if (data == null) {
                callback.onFailure(-1, "null")
            } else {
                callback.onSuccess(data)
            }
        }
    }

    private class StringCallback(private val callback: ResultCallback<String>?) :
        NetResultCallback<NetResult, NetError> {

        override fun onError(error: NetError?) {
            // A null error gives code -1 and an empty message.
            callback?.onFailure(error?.code ?: -1, error?.detail ?: "")
        }

        /**
         * Intentionally empty: only onSuccess forwards the result text, so the caller sees
         * onSuccess once per request; null text becomes "".
         */
        override fun onResponse(result: NetResult?) {}

        override fun onSuccess(result: NetResult?) {
            callback?.onSuccess(result?.response ?: "")
        }
    }
}
