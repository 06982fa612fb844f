/*
 * Prepares a device for connection by deciding whether it may connect over SPP directly, setting
 * its channel type to 1 and returning the same object. Since isConnectV2Device returns true in
 * every case, the direct flag follows whether the system already lists the EDR device as
 * connected, otherwise the bond state on a V2 host, otherwise false.
 */
package bluetooth.connect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import app.bluetooth.util.BluetoothUtils
import app.bluetooth.util.DeviceUtils
import app.proxy.Logger.log
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt

class ChooseSppChannelStrategy : ConnectStrategy {
    override fun chooseChannel(bluetoothDeviceExt: BluetoothDeviceExt): BluetoothDeviceExt {
        if (isConnectV2Device(bluetoothDeviceExt)) {
            log("-=-=-ChooseSppChannelStrategy  isConnectV2Device")
            val systemConnectedDevices = BluetoothConnectManager.instance.getSystemConnectedDevices()
            // Direct when the EDR device is already system-connected; without permissions the list
            // is empty and this falls through.
            if (systemConnectedDevices.isNotEmpty() && (bluetoothDeviceExt.edrDevice != null) && systemConnectedDevices.contains(bluetoothDeviceExt.edrDevice)) {
                log("-=-=-ChooseSppChannelStrategy  setIsDirectlyConnectSpp(true)1111")
                bluetoothDeviceExt.setIsDirectlyConnectSpp(true)
            } else {
                if (DeviceUtils.isV2Device()) {
                    log("-=-=-ChooseSppChannelStrategy  setIsDirectlyConnectSpp--2222")
                    log("-=-=-ChooseSppChannelStrategy  getBondState(bluetoothDeviceExt.edrDevice)=${getBondState(bluetoothDeviceExt.edrDevice)}")
                    // On a V2 host the device connects directly only when bonded; getBondState
                    // gives 0 without permissions or an EDR device, which never equals
                    // BOND_BONDED.
                    bluetoothDeviceExt.setIsDirectlyConnectSpp(getBondState(bluetoothDeviceExt.edrDevice) == BluetoothDevice.BOND_BONDED)
                } else {
                    log("-=-=-ChooseSppChannelStrategy  setIsDirectlyConnectSpp(false)333")
                    bluetoothDeviceExt.setIsDirectlyConnectSpp(false)
                }
            }
        } else {
            log("-=-=-ChooseSppChannelStrategy  setIsDirectlyConnectSpp(true)4444")
            bluetoothDeviceExt.setIsDirectlyConnectSpp(true)
        }

        // Set on every path, after the direct flag is decided.
        bluetoothDeviceExt.setChannelType(1)

        return bluetoothDeviceExt
    }

    /**
     * Check the device version; currently every device is treated as a v2 device
     */
    fun isConnectV2Device(ext: BluetoothDeviceExt): Boolean {
        val vendorID = ext.vendorID
        val productID = ext.productID
        log("ChooseSppChannelStrategy isConnectV2Device version=null,vid=$vendorID，pid=$productID")
        return true
    }

    @SuppressLint("MissingPermission")
    fun getBondState(device: BluetoothDevice?): Int {
        // 0 stands for both missing permission and a null device.
        if (!BluetoothUtils.hasBluetoothPermissions() || device == null) {
            return 0
        }
        return device.bondState
    }
}
