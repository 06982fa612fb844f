/*
 * Decodes an IoT device's hex status string into a battery percentage and a charging flag, then
 * copies them with identity and location into a NearDeviceInfo. Parsing runs from the base
 * constructor before deviceType is set to 4. A malformed string is logged as a warning rather than
 * an error.
 */
package ble.broadcast;

import app.devicestate.NearDeviceInfo;

import app.proxy.Logger;

/**
 * Class representing the Iot device information.
 */
public class IotComponent extends BaseComponent {
    public static final String TAG = "LocalIotDevice";

    public IotComponent(String eid, String fid, String componentId, String componentInfo, Long lastUpdateTime,
                        Integer rssi, String mac) {
        super(eid, fid, componentId, componentInfo, lastUpdateTime, rssi, mac);

        // Set after super(...) returns, so parseComponentInfo ran while deviceType was still 0.
        deviceType = 4;
    }

    @Override
    public NearDeviceInfo toDeviceInfo() {
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.iotDevice();
        nearDeviceInfo.fid = fid;
        nearDeviceInfo.componentId = componentId;
        nearDeviceInfo.lastUpdateTime = lastUpdateTime;
        nearDeviceInfo.batteryLevel = battery;
        nearDeviceInfo.inbox = isCharging;
        nearDeviceInfo.setLatitude(latitude);
        nearDeviceInfo.setLongitude(longitude);
        nearDeviceInfo.accuracy = accuracy;
        nearDeviceInfo.coordinateType = coordinateType;
        nearDeviceInfo.locationTimestamp = locationTimestamp;
        return nearDeviceInfo;
    }

    @Override
    public void parseComponentInfo() {
        if (componentInfo == null) {
            return;
        }

        try {
            // Only bits 16–23 matter. Example: "853200" gives si = 0x85. Empty, non-hex or
            // too-large input throws NumberFormatException, which is caught and logged.
            long ci = Long.parseLong(componentInfo, 16);
            final int si = (int) ((ci >> 16) & 0xffL);

            parseBatteryAndCharging(si);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "parseComponentInfo", "Invalid componentInfo: " + componentInfo);
        }
    }

    public final void parseBatteryAndCharging(int si) {
        // 0x85 = 1000 0101 gives charging true and battery 5 * 5 = 25. The low five bits cap
        // battery at 155, and bits 5 and 6 are ignored.
        isCharging = (si >> 7 & 0x1) == 1;
        battery = (si & 0x1f) * 5;
    }
}
