/*
 * Decodes a tag device's hex status string into a battery percentage and a charging flag and
 * copies them with location into a NearDeviceInfo. Parsing happens in the base constructor, before
 * this constructor sets deviceType to 1, and a malformed string is only logged.
 */
package ble.broadcast;

import app.devicestate.NearDeviceInfo;

import app.proxy.Logger;

/**
 * Class representing the tag device information.
 */
public class TagComponent extends BaseComponent {
    public TagComponent(String eid, String fid, String componentId, String componentInfo, Long lastUpdateTime,
                        Integer rssi, String mac) {
        super(eid, fid, componentId, componentInfo, lastUpdateTime, rssi, mac);

        // Runs after parseComponentInfo, so deviceType is 0 during parsing.
        deviceType = 1;
    }

    @Override
    public NearDeviceInfo toDeviceInfo() {
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.miTag();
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
            // Only bits 16–23 are used. Example: "1E0000" gives si = 0x1E. Bad hex, empty input or
            // values over Long.MAX_VALUE throw NumberFormatException, which is caught below.
            long ci = Long.parseLong(componentInfo, 16);
            final int si = (int) ((ci >> 16) & 0xffL);

            parseBatteryAndCharging(si);
        } catch (NumberFormatException e) {
            Logger.error("LocalTag", "parseComponentInfo", "Invalid componentInfo: " + componentInfo);
        }
    }

    public final void parseBatteryAndCharging(int si) {
        // 0x1E = 0001 1110 gives charging false and battery 30 * 5 = 150. The result stays within
        // 0–155.
        isCharging = (si >> 7 & 0x1) == 1;
        battery = (si & 0x1f) * 5;
    }
}
