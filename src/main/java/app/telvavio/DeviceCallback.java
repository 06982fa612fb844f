/*
 * Callback for one BluetoothDeviceExt connection: the version read, incoming data bytes, state
 * changes as integer status codes, and errors.
 */
package app.telvavio;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

public interface DeviceCallback {
    void onVersionRead(BluetoothDeviceExt device, String deviceVersion);

    void onDataReceived(BluetoothDeviceExt device, byte[] data);

    void onStateChanged(BluetoothDeviceExt bluetoothDeviceExt, int status);

    void onError(BluetoothDeviceExt device, BaseError error);
}
