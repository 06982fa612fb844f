// Stand-in for the reconnect of dropped BLE connections of the smart-home SDK's Bluetooth stack (outside
// code). The stack is not here: init only marks it started.
package ble.connection;

public class BleReconnector {
    private static final BleReconnector INSTANCE = new BleReconnector();

    private volatile boolean initialized;

    public static BleReconnector getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
