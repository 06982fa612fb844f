/*
 * Decodes a hex status string that a band-type device broadcasts into a battery percentage and a
 * charging flag, and copies these, along with identity and location fields, into a NearDeviceInfo.
 * Decoding runs inside the base constructor, before this constructor's body sets deviceType, so
 * parsing must not depend on deviceType.
 */
package ble.broadcast;

import app.devicestate.NearDeviceInfo;

import app.proxy.Logger;

/**
 * Class representing the band/smart bracelet device information.
 */
public class BandComponent extends BaseComponent {
    public BandComponent(String eid, String fid, String componentId, String componentInfo,
                         Long lastUpdateTime, Integer rssi, String mac) {
        super(eid, fid, componentId, componentInfo, lastUpdateTime, rssi, mac);
        // This assignment runs after super(...) has already called parseComponentInfo, so
        // deviceType is still 0 while parsing happens.
        deviceType = 3;
    }

    @Override
    public NearDeviceInfo toDeviceInfo() {
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.miBand();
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
            // The string is read as hex, and only bits 16–23 are used. For example, "A53200" gives
            // ci 0xA53200, so si is 0xA5. An empty string, a non-hex string or a value above
            // Long.MAX_VALUE throws NumberFormatException, which is only logged.
            long ci = Long.parseLong(componentInfo, 16);
            final int si = (int) ((ci >> 16) & 0xffL);

            parseBatteryAndCharging(si);
        } catch (NumberFormatException e) {
            Logger.error("LocalBand", "parseComponentInfo", "Invalid componentInfo: " + componentInfo);
        }
    }

    public final void parseBatteryAndCharging(int si) {
        // Bit 7 is the charging flag, and the low five bits (0–31) times 5 give the battery value,
        // so the range is 0–155. Bits 5 and 6 are ignored. Example: 0xA5 = 1010 0101 gives
        // charging true and 5 * 5 = 25.
        isCharging = (si >> 7 & 0x1) == 1;
        battery = (si & 0x1f) * 5;
    }
}
