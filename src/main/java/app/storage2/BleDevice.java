package app.storage2;

/**
 * A cached BLE device: its (upper-case) name and the firmware version last learned for it.
 */
public class BleDevice {
    private final String name;
    private volatile String version;

    public BleDevice() {
        this(null);
    }

    public BleDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void updateVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "BleDevice{name=" + name + ", version=" + version + "}";
    }
}
