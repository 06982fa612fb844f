package app.btdevice;

import com.xiaomi.smarthome.core.entity.device.BtDevice;

/**
 * One step that fills in or updates fields of a Bluetooth device.
 */
public interface DeviceStep {
    /**
     * Steps change the given device in place and return nothing.
     */
    void apply(BtDevice device);
}
