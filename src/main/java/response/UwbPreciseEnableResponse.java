/*
 * Holds the UWB precise enable reply with the inherited result code: a MAC address mode, the raw
 * MAC address bytes and the device role. References are stored as given, and nothing checks that
 * the address length fits its mode.
 */
package response;

import java.util.Arrays;

import wearable.protocol.AddressType;
import wearable.protocol.Role;

public class UwbPreciseEnableResponse extends ResponseContent{
    public AddressType macAddressMode;
    public byte[] macAddress;
    public Role deviceRole;

    public Role getDeviceRole() {
        return deviceRole;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public AddressType getMacAddressMode() {
        return macAddressMode;
    }

    public void setDeviceRole(Role deviceRole) {
        this.deviceRole = deviceRole;
    }

    public void setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    public void setMacAddressMode(AddressType macAddressMode) {
        this.macAddressMode = macAddressMode;
    }

    @Override
    public String toString() {
        // Prints under its own label, with the address bytes listed through Arrays.toString.
        return "UWBPreciseEnbaleResponseContent{" +
                "macAddressMode=" + macAddressMode +
                ", macAddress=" + Arrays.toString(macAddress) +
                ", deviceRole=" + deviceRole +
                ", responseCode=" + getResponseCode() +
                '}';
    }
}
