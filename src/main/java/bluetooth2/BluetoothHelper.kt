/*
 * Starts secure Bluetooth binding and key-based authentication for a device identified by MAC
 * address, and relays the security layer's progress to a four-step ConnectCallback. bindDevice
 * checks its input, stores pid and token in CloudKeyStore under the MAC, then calls
 * BleSecurityManager.secureBind. startPskAuth first checks plugin and advertising data, then calls
 * pskAuthBind and keeps the returned handler so cancelPskAuth can stop it. Both paths build their
 * options from the shared connectOptions and wrap the caller's callback in a BleConnectListener
 * adapter. Rejected input and unsupported devices get only onLast(-1, null).
 */
package bluetooth2

import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import com.smarthome.core.modelconfig.PluginDeviceInfo
import com.smarthome.core.scan.SDKBleDevice
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleSecurityManager
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectHandler
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectOptions
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions
import go.BleConnectListener
import app.logging.LogHelper
import plugin.PluginStateManager
import logging.ErrorLogger
import app.storage.CloudKeyStore

object BluetoothHelper {
    private const val TAG = "smartCoreTest"
    /**
     * Written only by startPskAuth, and each call replaces the previous handler; it is never
     * cleared, so cancelPskAuth acts on the most recent auth even after it has finished.
     */
    var pskTask: SecureConnectHandler? = null

    // 连接参数
    var connectOptions: BleConnectOptions = BleConnectOptions.Builder().setConnectRetry(1).setConnectTimeout(31000)
        .setServiceDiscoverRetry(2).setServiceDiscoverTimeout(15000).build()

    /**
     * 安全连接、配网
     *
     * @param mac 蓝牙mac
     * @param token 设备token
     * @param pid 需大于0，否则直接回调失败
     * @param mCallback    配网回调
     */
    fun bindDevice(mac: String, token: String, pid: Int, mCallback: ConnectCallback?) {
        // All three checks must pass before anything is stored or sent. For example, pid 0 or an
        // empty token skips the store and the bind and reports onLast(-1, null); with a null
        // callback nothing happens at all.
        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(token) && pid > 0) {
            // Written under the MAC before the bind starts, the same key getToken reads back.
            CloudKeyStore.setPropPid(mac, pid)
            CloudKeyStore.setPropToken(mac, token)
            BleSecurityManager.secureBind(
                mac, SecureConnectOptions.Builder()
                    .setBleConnectOptions(connectOptions).build(), ForwardingCallback(
                    mCallback
                )
            )
        } else if (mCallback != null) {
            mCallback.onLast(-1, null)
        }
    }


    // 获取did
    fun getDid(mac: String): String {
        // Nothing in this object writes the did, so this returns whatever CloudKeyStore holds for
        // the MAC.
        return CloudKeyStore.getPropDid(mac)
    }

    // 获取token
    fun getToken(mac: String): String {
        return CloudKeyStore.getPropToken(mac)
    }


    /**
     * A missing plugin record means false. A weight of 2 means true whatever the advertising
     * packet says. Otherwise only an advertised authMode of 3 gives true. For example, weight 1
     * with authMode 3 gives true, and weight 1 with no advPacket gives false.
     */
    private fun isPskSupported(mDevice: SDKBleDevice): Boolean {
        val pluginRecord: PluginDeviceInfo? = PluginStateManager.getInstance().getPluginRecord(mDevice.modelName)
        LogHelper.logInfo("pluginRecord=" + pluginRecord)

        if (pluginRecord == null) {
            return false
        }
        LogHelper.logInfo("mDevice.model=" + mDevice.modelName + ", getBluetoothSecurityChip=" + pluginRecord.weight)
        if (pluginRecord.weight == 2) {
            return true
        }
        var result = false
        val advPacket = mDevice.advPacket
        if (advPacket?.frameControl != null && advPacket.frameControl.authMode == 3) {
            result = true
        }
        return result
    }

    /**
     * 设备秘钥认证
     */
    fun startPskAuth(mDevice: SDKBleDevice, listener: ConnectCallback?) {
        // An unsupported device never reaches the security layer and leaves pskTask unchanged.
        if (isPskSupported(mDevice)) {
            LogHelper.logInfo(String.format("%s Start blePSKAuthBind", TAG))

            val connectionOptions = SecureConnectOptions.Builder()
                .setBleConnectOptions(connectOptions).build()
            LogHelper.logError(
                String.format(
                    "BluetoothHelper blePSKAuthBind model = %s, connectionOptions %s",
                    mDevice.modelName,
                    connectionOptions?.toString()
                )
            )
            pskTask =
                BleSecurityManager.pskAuthBind(mDevice.macAddress, connectionOptions, LoggingCallback(listener))
        } else {
            LogHelper.logWarning("device is not support PSK")
            listener?.onLast(-1, null)
        }
    }

    /**
     * Does nothing if no auth has been started, since pskTask is then null.
     */
    @Throws(RemoteException::class)
    fun cancelPskAuth() {
        pskTask?.cancel()
    }

    /**
     * 接入、配网的回调
     */
    class ForwardingCallback(val callback: ConnectCallback?) :
        BleConnectListener {
        /**
         * Forwards each response unchanged to the matching callback method, with no logging or
         * catching, so an exception from the callback reaches the caller of the listener.
         */
        override fun onConnectResponse(code: Int, b: Bundle?) {
            callback?.onConnect(code, b)
        }

        override fun onBindResponse(code: Int, b: Bundle?) {
            callback?.onBind(code, b)
        }

        override fun onAuthResponse(code: Int, b: Bundle?) {
            callback?.onAuth(code, b)
        }

        override fun onLastResponse(code: Int, b: Bundle?) {
            callback?.onLast(code, b)
        }
    }

    interface ConnectCallback {
        // 连接回调
        fun onConnect(code: Int, bundle: Bundle?)

        // 认证绑定
        fun onBind(code: Int, bundle: Bundle?)

        // 密钥认证
        fun onAuth(code: Int, bundle: Bundle?)

        // 连接完成的最后一步回调
        fun onLast(code: Int, bundle: Bundle?)
    }

    /**
     * Maps responses the same way as ForwardingCallback but catches any Throwable from the
     * callback. The log line follows the call, so it is written only when the callback returns
     * normally. The connect path prints the stack trace, while the other three report to
     * ErrorLogger.
     */
    class LoggingCallback(private val callback: ConnectCallback?) :
        BleConnectListener {
        override fun onConnectResponse(code: Int, b: Bundle?) {
            try {
                callback?.onConnect(code, b)
                LogHelper.logError(
                    String.format(
                        "BluetoothHelper blePSKAuthBind onConnectResponse code %d, bundle %s", code, b?.toString()
                    )
                )
            } catch (err: Throwable) {
                err.printStackTrace()
            }
        }

        override fun onBindResponse(code: Int, b: Bundle?) {
            try {
                callback?.onBind(code, b)
                LogHelper.logError(
                    String.format(
                        "BluetoothHelper blePSKAuthBind onBindResponse code %d, bundle %s", code, b?.toString()
                    )
                )
            } catch (err: Throwable) {
                ErrorLogger.report(err)
            }
        }

        override fun onAuthResponse(code: Int, b: Bundle?) {
            try {
                callback?.onAuth(code, b)
                LogHelper.logError(
                    String.format(
                        "BluetoothHelper blePSKAuthBind onAuthResponse code %d, bundle %s", code, b?.toString()
                    )
                )
            } catch (err: Throwable) {
                ErrorLogger.report(err)
            }
        }

        override fun onLastResponse(code: Int, b: Bundle?) {
            try {
                callback?.onLast(code, b)
                LogHelper.logError(
                    String.format(
                        "BluetoothHelper blePSKAuthBind onLastResponse code %d, bundle %s", code, b?.toString()
                    )
                )
            } catch (err: Throwable) {
                ErrorLogger.report(err)
            }
        }
    }
}
