/*
 * Holds process-wide mutable static state shared across the package: a mode, status flags,
 * counters, and Bluetooth, Wi-Fi Aware and UWB handles. ProximityManager writes verbose in its
 * constructor, and AlgoService and LoggingListener read it to gate debug logging.
 */
package proximity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.SubscribeDiscoverySession;
import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.aware.WifiAwareSession;
import android.os.ParcelUuid;

import java.util.UUID;

public class SharedState
{

    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static Context appContext;
    public static Mode mode;
    public static boolean ready;
    public static boolean verbose;
    public static String deviceName;
    public static int counter;
    public static boolean stopping;
    public static boolean rangingActive;
    public static boolean scanning;
    public static WifiAwareManager wifiAwareManager;
    public static SubscribeDiscoverySession subscribeSession;
    public static PublishDiscoverySession publishSession;
    public static WifiAwareSession awareSession;
    public static String deviceAddress;
    public static BluetoothManager bluetoothManager;
    public static UwbConfig uwbConfig;
    public static String peerId;
    public static BluetoothDevice bluetoothDevice;
    public static BluetoothGatt gatt;
    public static int retryCount;
    /**
     * Both service UUIDs are parsed when the class loads, so a malformed string would fail class
     * initialization with an exception.
     */
    public static ParcelUuid scanServiceUuid = new ParcelUuid(UUID.fromString("0000FFF5-0000-1000-8000-00805F9B34FB"));
    public static ParcelUuid secondaryServiceUuid = new ParcelUuid(UUID.fromString("F81D4FAE-7CCC-EEEE-A765-00AAAAAAAAAA"));

    /**
     * Values held by the mode field.
     */
    public static enum Mode
    {
        MAIN,
        SCAN,
        RANGING
    }

}
