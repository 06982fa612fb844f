package app.bluetooth.util;

/**
 * Bluetooth permission check for the connect code; see CheckPermissionUtilKt.
 */
public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    public static boolean hasBluetoothPermissions() {
        return CheckPermissionUtilKtKt.hasBluetoothPermissions();
    }
}
