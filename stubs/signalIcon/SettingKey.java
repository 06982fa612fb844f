// Stand-in for signalIcon.SettingKey of the OS vendor framework (outside code, obfuscated package
// with no file in the tree): the names of the system settings that account.DeviceIdProviders and
// account.UserEnvironment read through SettingsStore.
package signalIcon;

public final class SettingKey {
    public static final String DEVICE_ID = "device_id";
    public static final String BLUETOOTH_ADDRESS = "bluetooth_address";

    private SettingKey() {
    }
}
