/*
 * Holds one resolved position for a device or one of its components: coordinates, accuracy, time,
 * and the address text filled in after the address lookup.
 */
package com.xiaomi.finddevice.coreserver.business.offlinelocation;

public class OfflineLocationInfo {
    public double accuracy;
    public double lng;
    public double lat;
    public String address;
    public String coordinateType;
    public String fid;
    /**
     * Stays "0" for single-component devices. Per-type entries are set to "1", "2" or "4" in
     * UpdateOfflineLocationMission.
     */
    public String componentId = "0";
    public long updateTime;
    public String addressComponent;

    /**
     * Longitude comes before latitude in this parameter order.
     */
    public OfflineLocationInfo(double accuracy, double lng, double lat, String address, String coordinateType, String fid, long updateTime) {
        this.accuracy = accuracy;
        this.lng = lng;
        this.lat = lat;
        this.address = address;
        this.coordinateType = coordinateType;
        this.fid = fid;
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Leaves out componentId and addressComponent.
        return "OfflineLocationInfo{" +
                "accuracy=" + accuracy +
                ", lng=" + lng +
                ", lat=" + lat +
                ", address='" + address + '\'' +
                ", coordinateType='" + coordinateType + '\'' +
                ", fid='" + fid + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }
}
