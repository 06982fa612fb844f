/*
 * Immutable holder of a device's name, ID and type, all set once in the constructor.
 */
package device2;

public class LiteDevice {

    public final String name;    // 设备名称

    public final String deviceId; // 设备 ID

    public final String type;    // 设备类型

    public LiteDevice(String name, String deviceId, String type) {
        this.name = name;
        this.deviceId = deviceId;
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // The printed label is AIFDevice rather than the class name, so logs show that prefix.
        return "AIFDevice{" +
                "name='" + name + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
