/*
 * Lists bonded Bluetooth devices and removes a bond by MAC, with both gated on the
 * connect-permission check. Before Android 12 (API level S) that check always passes, because
 * BLUETOOTH_CONNECT is a runtime permission only from S onward. unpairDevice checks the address,
 * confirms the device is bonded and invokes removeBond; every failure returns false instead of
 * throwing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUnpairHelper {
    public static final String TAG = "BluetoothUnpairHelper";

    /**
     * Returns an empty list, never null, when there is no adapter or no permission, so callers
     * cannot tell those cases apart from having no bonded devices.
     */
    public static List<BluetoothDevice> getBondedDevicesIfPermitted(Context context) {
        ArrayList bondedDevices = new ArrayList();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && hasBluetoothConnectPermission(context)) {
            bondedDevices.addAll(bluetoothAdapter.getBondedDevices());
        }
        return bondedDevices;
    }

    public static boolean hasBluetoothConnectPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when removeBond reports success. It returns false for no adapter, no
     * permission, a malformed address, a device that is not bonded, or any reflection failure.
     */
    public static boolean unpairDevice(Context context, String macAddress) {
        BluetoothDevice remoteDevice;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w(TAG, "Bluetooth not supported");
            return false;
        }
        if (hasBluetoothConnectPermission(context)) {
            try {
                remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid MAC address: " + macAddress);
                return false;
            }
        } else {
            Log.w(TAG, "No BLUETOOTH_CONNECT permission");
            return false;
        }
        // Devices that are bonding or not bonded are skipped.
        if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            Log.d(TAG, "Device not bonded: " + macAddress);
            return false;
        }
        try {
            // removeBond is a hidden API, reached through reflection
            boolean removed = ((Boolean) BluetoothDevice.class.getMethod("removeBond", new Class[0]).invoke(remoteDevice, new Object[0])).booleanValue();
            Log.d(TAG, "removeBond result: " + removed);
            return removed;
        } catch (Exception e) {
            Log.e(TAG, "Unpair failed", e);
            return false;
        }
    }
}
