/*
 * Specialises the generic device listener to BtDevice events.
 */
package app.ble;

import com.xiaomi.smarthome.core.entity.device.BtDevice;

import listener.DeviceListener;

public interface BtDeviceListener extends DeviceListener<BtDevice> {
}
