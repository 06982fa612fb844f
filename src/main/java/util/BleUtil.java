package util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Adapter access, permission checks and the GATT UUIDs of the BLE pipe: the Lyra service
 * (0000fd2d) with its notify (0000cf07) and write (0000cf08) characteristics, as the GATT client
 * logs them, and the standard GATT service, Service Changed characteristic and CCC descriptor.
 */
public final class BleUtil {

    public static final UUID LYRA_SERVICE_UUID = UUID.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
    public static final UUID LYRA_NOTIFY_CHAR_UUID = UUID.fromString("0000cf07-0000-0000-0000-000000000000");
    public static final UUID LYRA_WRITE_CHAR_UUID = UUID.fromString("0000cf08-0000-0000-0000-000000000000");
    public static final UUID GENERIC_ATTRIBUTE_SERVICE_UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_CHANGED_CHAR_UUID = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Upper bound of a performance-lock request, in milliseconds. */
    public static final int MAX_PERF_DURATION_MS = 5000;

    private BleUtil() {
    }

    public static UUID lyraServiceUuid() {
        return LYRA_SERVICE_UUID;
    }

    public static UUID getLyraServiceUuid() {
        return LYRA_SERVICE_UUID;
    }

    public static UUID notifyCharUuid() {
        return LYRA_NOTIFY_CHAR_UUID;
    }

    public static UUID writeCharUuid() {
        return LYRA_WRITE_CHAR_UUID;
    }

    /** The characteristic peers write Lyra packets to on this phone's GATT server. */
    public static UUID getLyraCharacteristicUuid() {
        return LYRA_WRITE_CHAR_UUID;
    }

    public static UUID genericAttributeServiceUuid() {
        return GENERIC_ATTRIBUTE_SERVICE_UUID;
    }

    public static UUID serviceChangedCharUuid() {
        return SERVICE_CHANGED_CHAR_UUID;
    }

    public static UUID cccdUuid() {
        return CCC_DESCRIPTOR_UUID;
    }

    public static UUID getCccDescriptorUuid() {
        return CCC_DESCRIPTOR_UUID;
    }

    public static BluetoothManager getBluetoothManager(Context context) {
        return context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = getBluetoothManager(context);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothLeAdvertiser getLeAdvertiser(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }

    public static boolean isLe2MPhySupported(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        return adapter != null && adapter.isLe2MPhySupported();
    }

    public static boolean isLeCodedPhySupported(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        return adapter != null && adapter.isLeCodedPhySupported();
    }

    /**
     * Whether the permission is granted. The Bluetooth runtime permissions exist from Android 12;
     * before that they count as granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && (Manifest.permission.BLUETOOTH_SCAN.equals(permission)
                || Manifest.permission.BLUETOOTH_CONNECT.equals(permission)
                || Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission))) {
            return true;
        }
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the vendor boost framework that BleWrapper.setPerfLock calls is present. */
    public static boolean isPerfLockSupported() {
        try {
            Class.forName("android.util.MtkBoostFramework");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static int getMaxPerfDuration() {
        return MAX_PERF_DURATION_MS;
    }

    /**
     * Whether BluetoothSocket has the vendor write(byte[], int, int, int) that some OS versions
     * use to filter socket writes; only then is the restricted write path possible.
     */
    public static boolean isWriteRestricted(Context context) {
        try {
            BluetoothSocket.class.getMethod("write", byte[].class, int.class, int.class, int.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean isRestrictEnabled(Context context) {
        return isWriteRestricted(context);
    }

    /** A MAC address with its middle octets hidden for logs. */
    public static String maskAddress(String address) {
        if (TextUtils.isEmpty(address) || address.length() != 17) {
            return address;
        }
        return address.substring(0, 2) + ":**:**:**" + address.substring(11);
    }

    /** A UUID string with all but its first 8 characters hidden for logs. */
    public static String maskUuid(String uuid) {
        if (TextUtils.isEmpty(uuid) || uuid.length() <= 8) {
            return uuid;
        }
        return uuid.substring(0, 8) + "-****";
    }

    public static String formatServiceUuid(String serviceUuid) {
        return TextUtils.isEmpty(serviceUuid) ? "none" : maskUuid(serviceUuid);
    }

    /** An advertising interval in 0.625 ms units, with its value in milliseconds. */
    public static String formatInterval(int interval) {
        return interval + "(" + (interval * 0.625f) + "ms)";
    }

    public static int uuidHash(UUID uuid) {
        return uuid == null ? 0 : uuid.hashCode();
    }
}
