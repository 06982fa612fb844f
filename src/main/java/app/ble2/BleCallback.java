/*
 * Base listener for BLE events in which every method has an empty body, so a subclass overrides
 * only the events it needs and inherits no-ops for the rest. The region byte constants are read
 * from Region once, when the class loads.
 */
package app.ble2;

import android.bluetooth.BluetoothDevice;

import wearable.protocol.Region;

public abstract class BleCallback {
    /**
     * Shortcuts for the Region codes, so subclasses can compare received bytes without going
     * through the enum.
     */
    public static final byte ALL_CODE = Region.ALL.getCode();
    public static final byte LEFT_CODE = Region.LEFT.getCode();
    public static final byte RIGHT_CODE = Region.RIGHT.getCode();
    public static final byte BOX_CODE = Region.BOX.getCode();

    public void onDataReceived(String old, byte[] encryptData) {
    }

    public void onDataWritten(String deviceName, byte[] content, int status) {
    }

    public void onConnectionChanged(String deviceName, int rssi, String device) {
    }

    public void onScanResult(BluetoothDevice device, String deviceName, byte[] scanRecord, String connectionState, byte txPower, int rssi) {
    }

    public void onDisconnected(String deviceName) {
    }

    public void onCharacteristicChanged(String deviceName, int status, byte[] data) {
    }

    public void onConnected(String deviceName) {
    }

    public void onMtuChanged(String deviceName, int mtu, int status) {
    }

    public void onStateChanged(int bleOff) {
    }

    public void onServiceDiscovered(String deviceName, String status) {
    }

    public void onRssiRead(String deviceName, int rssi) {
    }
}
