package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Bluetooth state checks for the actions that need the radio (ringing an accessory, firmware
 * updates).
 */
public final class BleUtil {
    private BleUtil() {
    }

    /** True when the phone has no Bluetooth adapter or it is not switched on. */
    public static boolean isBluetoothOff(Context context) {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null || !adapter.isEnabled();
    }
}
