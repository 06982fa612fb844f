package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The phone's Bluetooth adapter and its on/off state.
 */
public final class BleUtil {

    private BleUtil() {
    }

    /** The default adapter from the system BluetoothManager; null when the phone has none. */
    public static BluetoothAdapter getAdapter(Context context) {
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null && manager.getAdapter() != null) {
                return manager.getAdapter();
            }
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The adapter used for LE work; the phone has one adapter for both transports. */
    public static BluetoothAdapter getBleAdapter(Context context) {
        return getAdapter(context);
    }

    /** The adapter used for classic (A2DP, HFP) work. */
    public static BluetoothAdapter getClassicAdapter(Context context) {
        return getAdapter(context);
    }

    /**
     * Whether binding the classic profile proxies (A2DP, headset) must be skipped: on a device
     * without classic Bluetooth there are none to bind.
     */
    public static boolean shouldSkipProfileProxy(Context context) {
        return context == null
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /** True when there is no adapter or it is not switched on. */
    public static boolean isBluetoothOff(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter == null || !adapter.isEnabled();
    }

    public static boolean isBluetoothClosed(Context context) {
        return isBluetoothOff(context);
    }

    /** A MAC address with its middle octets hidden for logs, e.g. AA:**:**:**:EE:FF. */
    public static String maskAddress(String address) {
        if (TextUtils.isEmpty(address) || address.length() != 17) {
            return address;
        }
        return address.substring(0, 2) + ":**:**:**" + address.substring(11);
    }
}
