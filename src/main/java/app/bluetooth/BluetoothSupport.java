package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this phone can take part in Bluetooth finding: it needs an adapter and Bluetooth LE.
 */
public class BluetoothSupport {
    public static boolean isSupported(Context context) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
