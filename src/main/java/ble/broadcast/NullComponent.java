/*
 * Placeholder component that decodes nothing: battery, isCharging and deviceType keep their
 * defaults. toDeviceInfo returns null, so callers converting components must check for null.
 */
package ble.broadcast;

import app.devicestate.NearDeviceInfo;

/**
 * Class representing the special information.
 */
public class NullComponent extends BaseComponent {
    public NullComponent(String eid, String fid, String componentId, String componentInfo, Long lastUpdateTime, Integer rssi, String mac) {
        super(eid, fid, componentId, componentInfo, lastUpdateTime, rssi, mac);
    }

    @Override
    public NearDeviceInfo toDeviceInfo() {
        return null;
    }

    @Override
    public void parseComponentInfo() {

    }
}
