// Stand-in for the device search manager of the smart-home SDK's Bluetooth stack (outside code),
// which runs BLE searches and reports the devices it recognises. That stack is not here: a search
// starts and stops at once without finding anything.
package ble.device;

import com.xiaomi.smarthome.core.entity.bluetooth.SearchRequest;
import com.xiaomi.smarthome.core.entity.device.BtDevice;

import listener.DeviceListener;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceListener<BtDevice> current;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void search(SearchRequest request, DeviceListener<BtDevice> listener) {
        synchronized (this) {
            current = listener;
        }
        if (listener != null) {
            listener.onSearchStarted();
            listener.onSearchStopped();
        }
        synchronized (this) {
            if (current == listener) {
                current = null;
            }
        }
    }

    /**
     * Cancels a search still running; none outlives search() here.
     */
    public void stopSearch() {
        DeviceListener<BtDevice> listener;
        synchronized (this) {
            listener = current;
            current = null;
        }
        if (listener != null) {
            listener.onSearchCanceled();
        }
    }
}
