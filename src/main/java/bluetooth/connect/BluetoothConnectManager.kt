/*
 * Routes connect, scan, disconnect and device queries for Bluetooth accessories to the engine
 * returned by EngineHolder, through one shared instance. A connect request goes from connectNormal
 * or tryToConnect to doConnect, which checks for a missing engine or device and for a busy state,
 * then to connectDevice, which skips devices already connected, picks a channel strategy and hands
 * the chosen device to realConnect. The manager keeps its own connecting flag, last address and
 * scan status next to the engine's state. isBusy combines the local flag with the engine's state,
 * and startScan and stopScan act only after checking the engine's current scan status. Most
 * queries return null, an empty list, 0 or -1 when the engine is null or Bluetooth permissions are
 * missing.
 */
package bluetooth.connect

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import app.bluetooth.util.AppContext
import app.bluetooth.util.BluetoothUtils
import app.proxy.Logger.log
import androidx.annotation.WorkerThread
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt
import com.xiaomi.aivsbluetoothsdk.db.ScanConfig
import java.util.concurrent.ArrayBlockingQueue
import engine.EngineHolder

class BluetoothConnectManager() {
    /**
     * Set to true by realConnect and changed otherwise only through setConnecting; isBusy reads
     * it, so doConnect rejects new requests while it stays true. Marked volatile so a value
     * written on one thread is seen by readers on other threads.
     */
    @Volatile
    private var connecting: Boolean = false

    /**
     * EDR address of the last device passed to realConnect, or whatever setAddress stored;
     * getCurrentAddress and getLastConnectAddress both return this value.
     */
    @Volatile
    private var address: String? = null

    /**
     * Capacity is one, so at most one device can wait in this queue at a time.
     */
    val pendingDevices = ArrayBlockingQueue<BluetoothDeviceExt>(1)

    /**
     * Starts at -1; startScan sets it to the scan type, or to 3 for a high-speed scan, and
     * stopScan sets it to 0.
     */
    private var scanStatus: Int = -1

    /**
     * Receives connect outcomes; one request may report CONNECTING first and later codes come from
     * elsewhere, while the early exits report BUSY, NO_DEVICE or ALREADY_CONNECTED.
     */
    interface ConnectCallback {
        fun onResult(
            device: BluetoothDeviceExt?,
            result: Int,
        )

        companion object {
            const val CONNECT_CALLBACK_RESULT_BUSY = 1

            const val CONNECT_CALLBACK_RESULT_NO_DEVICE = 4

            const val CONNECT_CALLBACK_RESULT_ALREADY_CONNECTED = 2

            const val CONNECT_CALLBACK_RESULT_CONNECTING = 3
        }
    }

    /**
     * The manager is created when InstanceHolder is first used, so reading instance builds the
     * shared object once.
     */
    object InstanceHolder {
        val manager = BluetoothConnectManager()
    }

    companion object {
        @JvmStatic
        val instance = InstanceHolder.manager
    }

    /**
     * Matches vendor 10007 with product 0x5019 or 0x5036; a null on either side gives false.
     * isUseMmaService uses it to turn the MMA service off.
     */
    fun isSpecialModel(
        vendorID: Int?,
        productID: Int?,
    ): Boolean {
        if (vendorID != null && vendorID == 10007 && productID != null && productID == 0x5019) {
            return true
        } else {
            if (vendorID != null && vendorID == 10007 && productID != null && productID == 0x5036) {
                return true
            }
        }
        return false
    }

    /**
     * Matches vendor 10007 with product 0x5044 or 0x5045; LE audio devices of these models are
     * treated as not connected.
     */
    fun isSpecialLeModel(
        vendorID: Int?,
        productID: Int?,
    ): Boolean {
        return if (vendorID != null && vendorID == 10007 && ((productID != null && productID == 0x5044) || (productID != null && productID == 0x5045))) {
            true
        } else {
            false
        }
    }

    /**
     * Read again on every access, so a null engine makes most calls below return their fallback
     * value.
     */
    val engine
        get() = EngineHolder.instance.getEngine()

    fun connectDevice(
        ext: BluetoothDeviceExt,
        callback: ConnectCallback?,
    ) {
        // A device that is already connected ends the request here with ALREADY_CONNECTED, and no
        // channel is chosen.
        if (isDeviceConnected(ext)) {
            log("connect : device is connect")
            callback?.onResult(ext, ConnectCallback.CONNECT_CALLBACK_RESULT_ALREADY_CONNECTED)
            return
        }
        // Also writes the MMA flag into ext before the strategy picks the device to connect.
        val channelStrategy = chooseChannelStrategy(ext)
        val device = channelStrategy.chooseChannel(ext)
        realConnect(device, callback)
    }

    @WorkerThread
    fun realConnect(
        deviceExt: BluetoothDeviceExt,
        callback: ConnectCallback?,
    ) {
        // hfp已断开时只输出日志，仍继续连接
        if (isHfpConnected(deviceExt)) {
            val connectedDevicesHfp = engine?.getConnectedDevicesHfp()
            if (connectedDevicesHfp.isNullOrEmpty() || !connectedDevicesHfp.any { it.address == deviceExt.address }) {
                log("connect: ignore connect,hfp is disconnect $deviceExt")
            }
        }
        // CONNECTING is reported before the flag and address are set and before the engine call,
        // so the callback sees this state first.
        callback?.onResult(deviceExt, ConnectCallback.CONNECT_CALLBACK_RESULT_CONNECTING)
        connecting = true
        address = deviceExt.edrAddress
        log("realConnect mIsUseMmaService=${deviceExt.isUseMmaService()}," + deviceExt)
        engine?.connect(deviceExt)
    }

    fun isDeviceConnected(ext: BluetoothDeviceExt): Boolean {
        // With a null engine there is no list, so the device counts as not connected.
        val list = getConnectedDevices() ?: return false
        // Membership depends on BluetoothDeviceExt equality. For example, an LE audio device found
        // in the list whose entry with the same address has vendor 10007 and product 0x5045 still
        // returns false.
        if (list.contains(ext)) {
            // 特定 LE 型号不视为已连接
            if (ext.isLeAudioDevice && list.isNotEmpty()) {
                val any = list.any { it.address == ext.address && isSpecialLeModel(it.vendorID, it.productID) }
                if (any) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * hfp是否已连接
     */
    fun isHfpConnected(ext: BluetoothDeviceExt): Boolean {
        // LE audio devices are never reported as HFP-connected, so realConnect skips the HFP log
        // for them.
        if (ext.isLeAudioDevice) {
            return false
        }
        val systemConnectedDevices = getSystemConnectedDevices()
        return systemConnectedDevices.isNotEmpty() && systemConnectedDevices.any { it.address == ext.address }
    }

    @WorkerThread
    fun getConnectedDevices(): List<BluetoothDeviceExt>? {
        return engine?.getConnectedDevice()
    }

    fun getConnectedDeviceByAddress(address: String): BluetoothDeviceExt? {
        // Returns null when the engine is null, because getConnectedDevices then returns null.
        val connectedDevices = getConnectedDevices() ?: return null
        // The first device with a matching address decides the result; any later duplicates are
        // not checked.
        connectedDevices.forEach { device ->
            if (device.getAddress() == address) {
                // 特定 LE 型号不视为已连接
                return if (device.isLeAudioDevice && isSpecialLeModel(device.vendorID, device.productID)) {
                    null
                } else {
                    device
                }
            }
        }
        return null
    }

    /**
     * 返回已连接的 A2DP 设备，无蓝牙权限时返回空列表
     */
    fun getConnectedDevicesA2dp(): List<BluetoothDevice> {
        if (!BluetoothUtils.hasBluetoothPermissions()) {
            return emptyList()
        }
        // Falls back to an empty list when the engine is null.
        val devices = engine?.getConnectedDevicesA2dp() ?: arrayListOf()
        log("getConnectedDevicesA2dp: devices = $devices")
        return devices
    }

    @WorkerThread
    fun getActiveDeviceA2dp(): BluetoothDeviceExt? {
        return engine?.getActiveDeviceA2dp()
    }

    fun getSystemConnectedDevices(): List<BluetoothDevice> {
        if (!BluetoothUtils.hasBluetoothPermissions()) {
            return emptyList()
        }
        val devices = engine?.getCurrentSystemConnectedDevices() ?: emptyList()
        log("getSystemConnectedBtDeviceList: devices = $devices")
        return devices
    }

    fun isBusy(): Boolean {
        // Without permissions this returns false even when the local connecting flag is set.
        if (!BluetoothUtils.hasBluetoothPermissions()) {
            return false
        }
        // Busy when either the engine reports a connection in progress or this manager's own flag
        // is still set.
        return engine?.isConnecting() == true || connecting
    }

    fun isConnecting(): Boolean {
        return connecting
    }

    fun setConnecting(connecting: Boolean) {
        this.connecting = connecting
    }

    fun setAddress(address: String?) {
        this.address = address
    }

    fun setScanStatus(scanStatus: Int) {
        this.scanStatus = scanStatus
    }

    fun getScanStatus(): Int = scanStatus

    @WorkerThread
    fun getScanDevices(): List<BluetoothDeviceExt>? {
        // Entries without a BLE device are removed from the list the engine returned, through its
        // iterator; a null engine or list gives null.
        val devices = engine?.getFoundedScanDevices()
        devices?.let { devices ->
            val iterator = devices.listIterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                if (device.bleDevice == null) {
                    iterator.remove()
                }
            }
        } ?: return null
        return devices
    }

    fun getMaxConnectedAudioDevices(): Int {
        if (!BluetoothUtils.hasBluetoothPermissions()) {
            return 0
        }
        return engine?.getMaxConnectedAudioDevices() ?: 0
    }

    fun getCurrentScanStatus(): Int {
        return engine?.getCurrentScanStatus() ?: -1
    }

    @JvmOverloads
    fun startScan(
        type: Int,
        timeout: Int,
        isHighSpeedScan: Boolean,
        rssiThreshold: Int,
        isShowRealtimeScan: Boolean = false,
    ): Int {
        if (BluetoothUtils.hasBluetoothPermissions()) {
            // 扫描状态为 2 时才开始扫描
            val isStartScan = getCurrentScanStatus() == 2
            if (isStartScan) {
                scanStatus = type
                // A high-speed scan overrides the stored status, so type 1 with isHighSpeedScan
                // true leaves scanStatus at 3.
                if (isHighSpeedScan) {
                    scanStatus = 3
                }
                val config =
                    ScanConfig().apply {
                        isBleLowPowerScan = isHighSpeedScan
                        this.type = type
                        this.rssiThreshold = rssiThreshold
                        this.timeout = timeout
                        isRealtimeScanReport = isShowRealtimeScan
                    }
                // The engine's result is only logged; once the status check passes, the caller
                // always gets 0.
                val result = engine?.startScan(config) ?: -1
                log("startScan result $result")
                return 0
            }
            return ConnectCallback.CONNECT_CALLBACK_RESULT_NO_DEVICE
        }
        return ConnectCallback.CONNECT_CALLBACK_RESULT_NO_DEVICE
    }

    fun connectEdrDevice(bluetoothDevice: BluetoothDeviceExt) {
        engine?.connectEdrDevice(bluetoothDevice)
    }

    @WorkerThread
    fun stopScan() {
        // Stops only when the engine's status is not 2, which is the opposite of the condition
        // startScan requires.
        val isStopScan = getCurrentScanStatus() != 2
        if (isStopScan) {
            scanStatus = 0
            engine?.stopScan()
            log("stopScan")
        }
    }

    fun connectNormal(
        ext: BluetoothDeviceExt?,
        callback: ConnectCallback?,
    ) {
        log("connectNormal")
        // Connect type 0 here and 1 in tryToConnect; both paths then go through the same checks in
        // doConnect.
        ext?.setConnectType(0)
        doConnect(ext, true, callback)
    }

    fun tryToConnect(
        ext: BluetoothDeviceExt?,
        callback: ConnectCallback?,
    ) {
        log("tryToConnect")
        ext?.setConnectType(1)
        doConnect(ext, false, callback)
    }

    fun unpairDevice(device: BluetoothDeviceExt) {
        engine?.unPair(device)
    }

    fun doConnect(
        ext: BluetoothDeviceExt?,
        isNormal: Boolean,
        callback: ConnectCallback?,
    ) {
        // Reports NO_DEVICE with the device, possibly null, when the device or the engine is
        // missing.
        if (engine === null || ext === null) {
            log("connect： device is null ")
            callback?.onResult(ext, ConnectCallback.CONNECT_CALLBACK_RESULT_NO_DEVICE)
            return
        }
        if (isBusy()) {
            log("connect is isConnecting")
            callback?.onResult(ext, ConnectCallback.CONNECT_CALLBACK_RESULT_BUSY)
            return
        }
        connectDevice(ext, callback)
    }

    /**
     * Every device gets the SPP strategy; the device's only effect here is the MMA flag written
     * onto it.
     */
    fun chooseChannelStrategy(ext: BluetoothDeviceExt): ConnectStrategy {
        val isUseMmaService = isUseMmaService(ext)
        ext.setUseMmaService(isUseMmaService)
        return ChooseSppChannelStrategy()
    }

    fun getCurrentAddress(): String? {
        return address
    }

    fun getLastConnectAddress(): String? = address

    /**
     * create BluetoothDeviceExt from BT device, need to use MMA to init
     */
    fun createDeviceExt(device: BluetoothDevice): BluetoothDeviceExt {
        // The new object is marked as a direct-SPP, MMA-using LE audio device of type 2, with its
        // EDR device and address taken from the given BluetoothDevice.
        val bluetoothDeviceExt = BluetoothDeviceExt(device)
        bluetoothDeviceExt.setIsDirectlyConnectSpp(true)
        bluetoothDeviceExt.setUseMmaService(true)
        bluetoothDeviceExt.setLeAudioDevice(true)
        bluetoothDeviceExt.setEdrDevice(device)
        bluetoothDeviceExt.setEdrAddress(device.address)
        bluetoothDeviceExt.setType(2)
        return bluetoothDeviceExt
    }

    /**
     * disconnect The Device
     * @param device: 指定设备
     */
    @WorkerThread
    fun disconnectDevice(device: BluetoothDeviceExt) {
        engine?.disconnect(device)
    }

    /**
     * Disconnect Spp Or Le channel
     * @param device: 指定设备
     */
    @WorkerThread
    fun disconnectChannel(device: BluetoothDeviceExt) {
        log("disconnectChannel: devices = $device")
        engine?.disconnectChannel(device)
    }

    fun getActiveDevice(ext: BluetoothDeviceExt?): BluetoothDeviceExt? {
        var selectedDevice = ext
        // Android 14 以上通过 AudioManager 的 A2DP 输出设备确定活动设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val audioManager = AppContext.getContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            var activeDeviceIndexU = -1
            val connectedDevices = getConnectedDevices() ?: return null
            val audioDevices = audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            if (audioManager != null && audioDevices != null) {
                for (audioDeviceInfo in audioDevices) {
                    if (audioDeviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        val findIndex = connectedDevices.indexOfFirst { it.getAddress() == audioDeviceInfo.address }
                        if (findIndex > -1) {
                            activeDeviceIndexU = findIndex
                            log("above version U active device $activeDeviceIndexU")
                        }
                    }
                }
            }
            selectedDevice = if (activeDeviceIndexU > -1) connectedDevices[activeDeviceIndexU] else selectedDevice
        } else {
            // Below API 34, ext is ignored and the engine's active A2DP device is used.
            selectedDevice = getActiveDeviceA2dp()
        }
        log("getActiveDevice4AllVersion $selectedDevice")
        return selectedDevice
    }

    fun isUseMmaService(ext: BluetoothDeviceExt): Boolean {
        val vendorID = ext.vendorID
        val productID = ext.productID
        // MMA is off for the special models and for one fixed device name, and on for all other
        // devices.
        return when {
            isSpecialModel(vendorID, productID) -> {
                false
            }

            (ext.name == "Mi Air2 SE") -> {
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * Check whether current device is the active A2DP device
     * @param deviceExt: 指定设备 deviceExt
     */
    fun isActiveDevice(deviceExt: BluetoothDeviceExt?): Boolean {
        if (deviceExt == null) {
            return false
        }
        val list = getConnectedDevices()
        // True only when the device is both in the connected list and equal to the engine's active
        // A2DP device.
        if (list != null && list.contains(deviceExt)) {
            val activeDeviceA2dp = getActiveDeviceA2dp() ?: return false
            return deviceExt == activeDeviceA2dp
        }
        return false
    }

    fun startScan(timeout: Int): Int {
        // A plain scan with type 0, no high-speed mode, an RSSI threshold of -100 and no realtime
        // reporting.
        return this.startScan(0, timeout, false, -100)
    }
}
