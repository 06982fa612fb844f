package model;

import com.smarthome.core.device.SmartDeviceInfo;

/**
 * An accessory taking part in a firmware upgrade: the bound device's info, and its did as the
 * device id.
 */
public class OtaDevice {
    private final SmartDeviceInfo deviceInfo;

    public OtaDevice(SmartDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public SmartDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The did, or null when the info carries no device.
     */
    public String getDeviceId() {
        return deviceInfo == null || deviceInfo.getDevice() == null ? null : deviceInfo.getDevice().getDid();
    }

    @Override
    public String toString() {
        return "OtaDevice{" + deviceInfo + "}";
    }
}
