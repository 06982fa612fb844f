// Stand-in for ble.BleUtil of a Bluetooth helper library the tree lacks (outside code): the
// host's Bluetooth adapter, from the system BluetoothManager.
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public final class BleUtil {
    private BleUtil() {
    }

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
