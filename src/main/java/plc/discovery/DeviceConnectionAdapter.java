/*
 * Any of the four events a subclass leaves alone, such as a bind or an error code, is dropped
 * without notice.
 */
package plc.discovery;

import com.xiaomi.smarthome.device.Device;

import java.util.List;

/**
 * DeviceConnectionListener whose calls do nothing; override the ones needed.
 */
public abstract class DeviceConnectionAdapter implements DeviceConnectionListener {
    @Override
    public void onDeviceConnectionSuccess(List<Device> devices) {
    }

    @Override
    public void onDeviceConnectionFailure() {
    }

    @Override
    public void onDeviceConnectionError(int errcode) {
    }

    @Override
    public void onDeviceConnectionBind(List<Device> devices) {
    }
}
