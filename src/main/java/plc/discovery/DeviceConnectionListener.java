package plc.discovery;

import com.xiaomi.smarthome.device.Device;

import java.util.List;

/**
 * Outcome of the search for a newly configured device.
 */
public interface DeviceConnectionListener {
    void onDeviceConnectionSuccess(List<Device> devices);

    void onDeviceConnectionFailure();

    void onDeviceConnectionError(int errcode);

    void onDeviceConnectionBind(List<Device> devices);
}
