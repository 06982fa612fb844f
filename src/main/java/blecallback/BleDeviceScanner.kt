/*
 * Scans for BLE devices and keeps a per-MAC cache of the latest sighting of each one. startSearch
 * hands DeviceManager a SearchCallback, which turns each found BtDevice into an SDKBleDevice,
 * stores it in the shared devices map and passes it on to the caller's callback. When a search
 * stops or is canceled, a local broadcast tells listeners the cache has changed, and
 * getRecentDevices returns only the entries seen recently. parseScanResult is a separate path: it
 * decodes a raw ScanResult itself and stores the model and product id in CloudKeyStore.
 */
package blecallback

import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ble.BtDeviceListener
import app.ble.EventLogger
import app.bluetooth.util.AppContext
import logging.ErrorLogger
import app.plugin.state.ProductModelRegistry
import account.service.AppContextHolder
import app.storage.CloudKeyStore
import ble.connection.BleConnectionCache
import ble.connection.BleHeartbeat
import ble.connection.BleReconnector
import ble.connection.BleScheduler
import ble.device.DeviceManager
import ble.scan.BleScanRecord
import com.smarthome.core.device.SmartDeviceInfo
import com.smarthome.core.scan.SDKBleDevice
import com.xiaomi.smarthome.core.entity.bluetooth.SearchRequest
import com.xiaomi.smarthome.core.entity.device.BtDevice
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvParser
import smarthome.BleCoreProvider

object BleDeviceScanner {

    private const val TAG = "smartCoreTest"
    /**
     * A cached device counts as recent only while its age is under this value: seen 119 s ago it
     * is returned, seen 120 s ago it is not.
     */
    private const val DEVICE_TIMEOUT_MS = 120_000L // 2分钟未更新就过期
    private const val BLE_SEARCH_ACTION = "bleSearchBroadcast" // 蓝牙扫描数据更新通知
    // 缓存设备列表：Key=设备MAC地址, Value=设备详情
    private var devices = LinkedHashMap<String, SDKBleDevice>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Adapts DeviceManager's listener events to the caller's callback. The callback may be null,
     * and found devices are still cached and broadcasts still sent.
     */
    class SearchCallback(
        private val callback: BleDeviceCallback?
    ) : BtDeviceListener {

        override fun onSearchCanceled() {
            Log.e(TAG, "onSearchCanceled")
            callback?.onSearchCanceled()
            // Stop and cancel both broadcast, so receivers re-read the cache once a scan round
            // ends. Start does not broadcast.
            sendBleSearchBroadcast()
        }

        override fun onSearchStarted() {
            Log.e(TAG, "onSearchStarted")
            callback?.onSearchStarted()
        }


        override fun onSearchStopped() {
            Log.e(TAG, "onSearchStopped")
            callback?.onSearchStopped()
            sendBleSearchBroadcast()
        }

        override fun onDeviceFounded(device: BtDevice) {
            if (ErrorLogger.isEnabled()) {
                ErrorLogger.log(String.format("BLEDeviceManager onDeviceFounded %s", device))
            }
            // The discovery time becomes updateTimeMillis, which getRecentDevices uses for expiry.
            val sdkDevice = SDKBleDevice(
                device.advPacket, device.mac, device.scanRecord,
                device.model, System.currentTimeMillis(), device.did
            )
            putDevice(sdkDevice)
            callback?.onDeviceFound(sdkDevice)
        }
    }

    fun init(context: Context) {
        AppContextHolder.init(context, true)
        // This first call creates the logger with the context. The call after CloudKeyStore.init
        // reuses it to set the provider.
        EventLogger.getInstance(context)

        CloudKeyStore.init()
        EventLogger.getInstance(context).setProvider(BleCoreProvider())
        BleConnectionCache.getInstance().init()
        BleHeartbeat.getInstance().init()
        BleReconnector.getInstance().init()
        BleScheduler.getInstance().init()
    }

    fun startSearch(context: Context, callback: BleDeviceCallback?, duration: Int) {
        val scanParam: SearchRequest =
            SearchRequest.Builder()
                .addTask(duration / 2, 2)
                .build()
        DeviceManager.getInstance().search(scanParam, BleDeviceScanner.SearchCallback(callback))
    }

    private fun putDevice(device: SDKBleDevice) {
        // Devices missing a packet or scan data are never cached and are not refreshed either.
        if (device.packet == null || device.scanData == null) {
            Log.d(TAG, "device message is not complete: $device")
            return
        }
        // A MAC that is already known keeps its original object. Only the scan data, packet and
        // timestamp are replaced, so the model and did from the first sighting stay.
        if(devices.containsKey(device.macAddress)){
            devices[device.macAddress]?.let {
                if(it.macAddress.equals(device.macAddress)){
                    it.scanData = device.scanData
                    it.packet = device.packet
                    it.updateTimeMillis = System.currentTimeMillis()
                }
            }
        } else {
            // A device with a null MAC is dropped, yet the log line below still reports it as
            // added.
            device.macAddress?.let { devices[it] = device }
        }
        Log.i(TAG, "device added: $device")
    }

    /** 获取未过期设备的快照 */
    @Synchronized
    fun getRecentDevices(): List<SDKBleDevice> {
        val result: MutableList<SDKBleDevice> = ArrayList()
        // Returns a new list, but the device objects are shared with the cache. Expired entries
        // are skipped here and never removed from the map.
        for ((key, device) in devices) {
            // 检查时间是否过期
            if (System.currentTimeMillis() - device.updateTimeMillis < DEVICE_TIMEOUT_MS) {
                result.add(device)
            }
        }
        return result
    }

    fun stopSearch() {
        DeviceManager.getInstance().stopSearch()
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun saveDeviceInfo(info: SmartDeviceInfo) {
        CloudKeyStore.setProductId(info.mac, info.productId)
        CloudKeyStore.setKey(info.mac, info.key)
        CloudKeyStore.setToken(info.mac, info.token)
    }

    fun parseScanResult(result: ScanResult?): SDKBleDevice? {
        if (result?.scanRecord == null || result.scanRecord!!.getBytes() == null) {
            Log.i(TAG, "scanRecord is null")
            return null
        }
        val record = parsePacket(BleScanRecord(result.scanRecord!!.getBytes()))
        val macAddress = result.device?.address
        // The model comes from the first packet that parses. If no packet parses, the model is
        // null and the method returns null.
        val model = record?.let { ProductModelRegistry.getInstance().getModel(it.productId) }
        if (model.isNullOrEmpty()) {
            Log.i(TAG, "model is null, pid: ${record?.productId}")
            return null
        }
        // These writes happen before the did check, so the values stay stored even when null is
        // returned below.
        CloudKeyStore.setModel(macAddress, model)
        CloudKeyStore.setProductId(macAddress, record?.productId)
        if (!TextUtils.isEmpty(record?.macAddress)) {
            CloudKeyStore.setPacketInfo(macAddress, record!!.macAddress)
        }
        // A missing event or did becomes an empty string, and the method then returns null.
        val did = record!!.event?.did ?: ""
        if (did.isEmpty()) {
            Log.i(TAG, "did is null, pid: ${record.productId}")
            return null
        }
        return SDKBleDevice(record, result.device.address, result.scanRecord!!.bytes, model, System.currentTimeMillis(),did)
    }

    // 发送数据已经更新的局部广播
    private fun sendBleSearchBroadcast() {
        val intent = Intent(BLE_SEARCH_ACTION)
        LocalBroadcastManager.getInstance(AppContext.get()).sendBroadcast(intent)
    }

    // 返回第一条能解析出的广播包，解析出错时返回已得到的结果
    fun parsePacket(record: BleScanRecord): MiotBleAdvPacket? {
        var packet: MiotBleAdvPacket? = null
        try {
            for (item in record.getRecords()) {
                packet = MiotBleAdvParser.parse(item)
                if (packet != null) {
                    break
                }
            }
        } catch (ignored: Exception) {
        }
        return packet
    }
}
