/*
 * Holds a device status snapshot with the inherited result code: battery level as a short, box,
 * wear and charging states as wearable.protocol types, and a firmware version string. Values are
 * stored as set, and nothing checks the battery range or nulls.
 */
package response;

import wearable.protocol.BoxState;
import wearable.protocol.ChargingState;
import wearable.protocol.WearState;

public class DeviceInfoResponse extends ResponseContent{
    public short batteryLevel;
    public BoxState inBox;
    public WearState wearing;
    public ChargingState charging;
    public String firmwareVersion;

    public short getBatteryLevel() {
        return batteryLevel;
    }

    public ChargingState getCharging() {
        return charging;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public BoxState getInBox() {
        return inBox;
    }

    public WearState getWearing() {
        return wearing;
    }

    public void setBatteryLevel(short batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setCharging(ChargingState charging) {
        this.charging = charging;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setInBox(BoxState inBox) {
        this.inBox = inBox;
    }

    public void setWearing(WearState wearing) {
        this.wearing = wearing;
    }

    @Override
    public String toString() {
        // The state fields print through their own toString, under the label
        // DeviceInfoResponseContent.
        return "DeviceInfoResponseContent{" +
                "batteryLevel=" + batteryLevel +
                ", inBox=" + inBox +
                ", wearing=" + wearing +
                ", charging=" + charging +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", responseCode=" + getResponseCode() +
                '}';
    }
}
