package bluetooth.connect

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt

/**
 * Chooses the channel a device connects over; it sets the flags on the device and returns it.
 */
interface ConnectStrategy {
    fun chooseChannel(bluetoothDeviceExt: BluetoothDeviceExt): BluetoothDeviceExt
}
