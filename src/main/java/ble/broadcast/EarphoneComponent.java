/*
 * Decodes an earphone status hex string holding three bytes (left earbud, right earbud, case) and
 * applies only the byte selected by componentId. bothEarbudsPresent is set from the two earbud
 * bytes whatever componentId is. toDeviceInfo copies leftInCase into the wearing field. deviceType
 * is never assigned here, so it stays 0.
 */
package ble.broadcast;

import android.text.TextUtils;

import java.util.Objects;

import app.devicestate.NearDeviceInfo;

import app.proxy.Logger;

/**
 * Class representing the earphone device information.
 */
public class EarphoneComponent extends BaseComponent {
    /**
     * Neither flag has an initializer, so the values set by parseComponentInfo during the super
     * constructor survive construction.
     */
    public boolean bothEarbudsPresent;
    public boolean leftInCase;

    public EarphoneComponent(String eid, String fid, String componentId, String componentInfo, Long lastUpdateTime,
                             Integer rssi, String mac) {
        super(eid, fid, componentId, componentInfo, lastUpdateTime, rssi, mac);
    }

    @Override
    public NearDeviceInfo toDeviceInfo() {
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.miEarphones();
        nearDeviceInfo.fid = fid;
        nearDeviceInfo.componentId = componentId;
        nearDeviceInfo.lastUpdateTime = lastUpdateTime;
        nearDeviceInfo.batteryLevel = battery;
        nearDeviceInfo.inbox = isCharging;
        nearDeviceInfo.wearing = leftInCase;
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
            // Bytes are taken from the top of the low 24 bits down. Example: "C5A050" gives l =
            // 0xC5, r = 0xA0, c = 0x50.
            int l = (int) ((ci >> 16) & 0xffL);
            int r = (int) ((ci >> 8) & 0xffL);
            int c = (int) (ci & 0xffL);

            // Each byte is masked to 0–255, so any nonzero byte counts as present.
            bothEarbudsPresent = l > 0 && r > 0;

            // componentId "4" reads the case byte, "1" the left byte and "2" the right byte. Any
            // other value, including null or "0", leaves battery 0, isCharging false and
            // leftInCase false.
            if (TextUtils.equals(componentId, BaseComponent.CASE_TYPE)) {
                parseBatteryAndCharging(c);
            } else if (TextUtils.equals(componentId, BaseComponent.LEFT_TYPE)) {
                parseEarbudData(l, true);
            } else if (TextUtils.equals(componentId, RIGHT_TYPE)) {
                parseEarbudData(r, false);
            }
        } catch (NumberFormatException e) {
            Logger.error("LocalEarphone", "parseComponentInfo", "Invalid componentInfo: " + componentInfo);
        }
    }

    public final void parseBatteryAndCharging(int b) {
        // Example: c = 0x50 = 0101 0000 gives 16 * 5 = 80 and charging false. Bits 5 and 6 are
        // ignored for the case byte.
        battery = (b & 0x1f) * 5;
        isCharging = (b >> 7 & 0x1) == 1;
    }

    public final void parseEarbudData(int earbudData, boolean isLeft) {
        // Bit 6 is the in-case flag, bit 7 is charging and the low five bits are battery. Example:
        // 0xC5 = 1100 0101 gives inbox true, charging true and battery 25.
        boolean inbox = (earbudData >> 6 & 0x1) == 1;
        boolean charging = (earbudData >> 7 & 0x1) == 1;
        int batteryLevel = (earbudData & 0x1f) * 5;

        leftInCase = inbox;
        isCharging = charging;
        battery = batteryLevel;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals already requires the exact same class, then the two earphone-only flags are
        // compared.
        if (super.equals(obj) && (obj instanceof EarphoneComponent)) {
            EarphoneComponent them = (EarphoneComponent) obj;
            return bothEarbudsPresent == them.bothEarbudsPresent && leftInCase == them.leftInCase;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the base hash together with the same two flags that equals adds, so equal objects
        // hash alike.
        return Objects.hash(super.hashCode(), bothEarbudsPresent, leftInCase);
    }
}
