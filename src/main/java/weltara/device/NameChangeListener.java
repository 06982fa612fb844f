/*
 * Callback for device name changes, used by observers and DeviceModule.
 */
package weltara.device;

public interface NameChangeListener {
    void onDeviceNameChanged();
}
