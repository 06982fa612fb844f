// Stand-in for the cache of open BLE connections of the smart-home SDK's Bluetooth stack (outside
// code). The stack is not here: init only marks it started.
package ble.connection;

public class BleConnectionCache {
    private static final BleConnectionCache INSTANCE = new BleConnectionCache();

    private volatile boolean initialized;

    public static BleConnectionCache getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
