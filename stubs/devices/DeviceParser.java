// Small replacement for the device-list parser of the smart-home (IoT) SDK (outside code): reads one
// entry of the cloud device list (did, model, name, mac, pid, token, spec_type, isOnline).
package devices;

import com.xiaomi.smarthome.device.Device;

import org.json.JSONObject;

public final class DeviceParser {
    private DeviceParser() {
    }

    public static Device parse(JSONObject json) {
        Device device = new Device();
        device.did = json.optString("did", null);
        device.model = json.optString("model", null);
        device.name = json.optString("name", null);
        device.mac = json.optString("mac", null);
        device.pid = json.optInt("pid");
        device.token = json.optString("token", null);
        device.specUrn = json.optString("spec_type", null);
        device.isOnline = json.optBoolean("isOnline");
        return device;
    }
}
