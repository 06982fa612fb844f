/*
 * Decodes a watch's hex status string into a battery percentage and a charging flag and copies
 * them with location into a NearDeviceInfo. Decoding runs from the base constructor, before
 * deviceType is set to 2, and malformed input is only logged.
 */
package ble.broadcast;

import app.devicestate.NearDeviceInfo;

import app.proxy.Logger;

/**
 * Class representing the watch device information.
 */
public class WatchComponent extends BaseComponent {

    public WatchComponent(String eid, String fid, String componentId, String componentInfo, Long lastUpdateTime,
                          Integer rssi, String mac) {
        super(eid, fid, componentId, componentInfo, lastUpdateTime, rssi, mac);

        // Assigned after the super constructor has already parsed componentInfo.
        deviceType = 2;
    }

    private void parseBatteryAndCharging(int si) {
        // Example: si = 0x94 = 1001 0100 gives charging true and battery 20 * 5 = 100. Bits 5 and
        // 6 are ignored.
        isCharging = (si >> 7 & 0x1) == 1;
        battery = (si & 0x1f) * 5;
    }


    @Override
    public NearDeviceInfo toDeviceInfo() {
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.miWatch();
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
            long ci = Long.parseLong(componentInfo, 16);
            // Keeps bits 16–23 only, so "943200" gives si = 0x94. Non-hex, empty or overlong input
            // is caught as NumberFormatException.
            final int si = (int) ((ci >> 16) & 0xffL);

            parseBatteryAndCharging(si);
        } catch (NumberFormatException e) {
            Logger.error("LocalWatch", "parseComponentInfo", "Invalid componentInfo: " + componentInfo);
        }
    }
}
