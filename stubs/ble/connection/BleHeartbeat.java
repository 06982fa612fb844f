// Stand-in for the keep-alive of open BLE connections of the smart-home SDK's Bluetooth stack (outside
// code). The stack is not here: init only marks it started.
package ble.connection;

public class BleHeartbeat {
    private static final BleHeartbeat INSTANCE = new BleHeartbeat();

    private volatile boolean initialized;

    public static BleHeartbeat getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
