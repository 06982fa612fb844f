// Stand-in for the task queue of the BLE stack of the smart-home SDK's Bluetooth stack (outside
// code). The stack is not here: init only marks it started.
package ble.connection;

public class BleScheduler {
    private static final BleScheduler INSTANCE = new BleScheduler();

    private volatile boolean initialized;

    public static BleScheduler getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
