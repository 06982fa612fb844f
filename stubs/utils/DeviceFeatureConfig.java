// Stand-in for utils.DeviceFeatureConfig of a library the tree lacks (outside code): the device
// feature switch the detail card reads before showing left-behind alerts for tags and earphones.
// The host has no such switch, so the feature counts as on.
package utils;

public final class DeviceFeatureConfig {
    public static final DeviceFeatureConfig instance = new DeviceFeatureConfig();

    private DeviceFeatureConfig() {
    }

    public boolean isEnabled() {
        return true;
    }
}
