// Stand-in for the device-list cache of the smart-home (IoT) SDK (outside code): keeps the last
// device list the cloud returned.
package devices;

import com.xiaomi.smarthome.device.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private final List<Device> devices = new ArrayList<>();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateDevices(List<Device> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public synchronized Device getDevice(String did) {
        for (Device device : devices) {
            if (did != null && did.equals(device.did)) {
                return device;
            }
        }
        return null;
    }
}
