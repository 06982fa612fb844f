// Stand-in for deviceutil.DeviceUtils of the smart-home SDK (outside code): the did of a device,
// null for no device.
package deviceutil;

import com.xiaomi.smarthome.device.Device;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getDid(Device device) {
        return device == null ? null : device.did;
    }
}
