/*
 * Holds one broadcast device component: identity strings, signal strength, decoded battery and
 * charging state, and an optional location attached later through setLocation. The constructor
 * stores the raw fields and then calls the subclass's parseComponentInfo, so decoding finishes
 * before the subclass constructor body or any subclass field initializers run. Subclasses turn the
 * result into a NearDeviceInfo with toDeviceInfo. isNear and toString both depend on
 * lastUpdateTime.
 */
package ble.broadcast;

import app.device.common.TimeUtils;

import java.util.Objects;

import app.devicestate.NearDeviceInfo;

import androidx.annotation.NonNull;

/**
 * General representation of information of device.
 */
public abstract class BaseComponent {
    public static final String LEFT_TYPE = "1";          //left earbud
    public static final String RIGHT_TYPE = "2";         //right earbud
    public static final String NONE_TYPE = "0";
    public static final String CASE_TYPE = "4";          //charging case
    /**
     * Matches the default value of deviceType, which is what subclasses that never assign
     * deviceType end up with.
     */
    public static final int UNKNOWN_DEVICE_TYPE = 0;
    public String fid;
    public String componentId;
    public String mac;
    public String eid;
    public String componentInfo;
    public Long lastUpdateTime;
    public Integer rssi;
    public int deviceType;
    public int battery;
    public boolean isCharging;

    // Location information.
    public Double latitude;
    public Double longitude;
    public Float accuracy;
    public String coordinateType;
    public Long locationTimestamp;

    public BaseComponent() {
    }

    public BaseComponent(String eid, String fid, String componentId, String componentInfo, Long lastUpdateTime, Integer rssi, String mac) {
        this.eid = eid;
        this.fid = fid;
        this.componentId = componentId;
        this.componentInfo = componentInfo;
        this.lastUpdateTime = lastUpdateTime;
        this.rssi = rssi;
        this.mac = mac;

        // This virtual call runs the override before subclass initializers. A subclass field given
        // an explicit initializer would be reset after this call, wiping out what parsing set, so
        // fields written by parsing must stay uninitialized.
        parseComponentInfo();
    }

    public abstract NearDeviceInfo toDeviceInfo();

    /**
     * @return true if the packet was received within a certain period of time.
     */
    public boolean isNear() {
        // Unboxing lastUpdateTime means a null value throws NullPointerException here and also in
        // toString. Math.abs lets timestamps slightly ahead of server time count as near. The
        // comparison is strict, so a difference equal to the limit is not near.
        return (Math.abs(TimeUtils.currentServerTime() - lastUpdateTime)) < BroadcastDeviceStateManager.LOCATION_FRESH_MILLIS;
    }

    public abstract void parseComponentInfo();

    /**
     * Location is kept apart from the parsed state and is not used by equals or hashCode. Any
     * argument may be null.
     */
    public void setLocation(Double latitude, Double longitude, Float accuracy, String coordinateType, Long locationTimestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.coordinateType = coordinateType;
        this.locationTimestamp = locationTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        BaseComponent them = (BaseComponent) obj;
        // The exact-class check means components of different subclasses are never equal. rssi,
        // lastUpdateTime and location are left out, so two packets with the same decoded content
        // but different time or signal compare equal.
        return (deviceType == them.deviceType) &&
                (battery == them.battery) &&
                (isCharging == them.isCharging) &&
                (Objects.equals(componentId, them.componentId)) &&
                (Objects.equals(eid, them.eid)) &&
                (Objects.equals(fid, them.fid)) &&
                (Objects.equals(componentInfo, them.componentInfo)) &&
                (Objects.equals(this.mac, them.mac));
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the two consistent for
        // hash-based collections.
        return Objects.hash(componentId, eid, fid, componentInfo, deviceType, battery, isCharging, mac);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "fid='" + fid + '\'' +
                ",componentId='" + componentId + '\'' +
                ", mac='" + mac + '\'' +
                ", isNear=" + isNear() +
                ", eid='" + eid + '\'' +
                ", componentInfo='" + componentInfo + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", rssi=" + rssi +
                ", deviceType=" + deviceType +
                ", battery=" + battery +
                ", isCharging=" + isCharging +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", coordinateType='" + coordinateType + '\'' +
                ", locationTimestamp=" + locationTimestamp +
                '}';
    }
}
