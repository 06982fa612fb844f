package bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Whether the phone's Bluetooth can serve the third-party earphones (AirPods) finding: it needs a
 * Bluetooth adapter.
 */
public class BluetoothCompat {
    public static boolean isSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
}
