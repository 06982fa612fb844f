/*
 * Resolves a display name for a MAC address. Connected devices on profiles 1, 2 and 7 are searched
 * in that order, and the first match (ignoring case) with a non-empty name wins. Otherwise the
 * name comes from getRemoteDevice and may be null. A null context or MAC, or a missing Bluetooth
 * service or adapter, gives null; an address that getRemoteDevice rejects gives an empty string.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothDeviceNames {
    public static final int[] CONNECTED_PROFILES = {1, 2, 7};

    public static String getDeviceName(Context context, String macAddress) {
        if (context == null || macAddress == null) {
            return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        if (bluetoothManager == null) {
            return null;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }
        for (int profile : CONNECTED_PROFILES) {
            try {
                for (BluetoothDevice bluetoothDevice : bluetoothManager.getConnectedDevices(profile)) {
                    String address = bluetoothDevice.getAddress();
                    if (macAddress.equalsIgnoreCase(address)) {
                        String name = bluetoothDevice.getName();
                        if (name != null && !name.isEmpty()) {
                            return name;
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        try {
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
            if (remoteDevice != null) {
                return remoteDevice.getName();
            }
        } catch (IllegalArgumentException ignored) {
        }
        return "";
    }
}
