/*
 * Mutable holder for one history location point: coordinates, accuracy, coordinate type, address
 * text and an update time. The coordinates and accuracy are boxed, so they stay null until set.
 * Setting the update time also fills the hour-minute and month-day display strings, which have no
 * setters of their own.
 */
package com.xiaomi.finddevice.coreserver.business.historylocation;

import app.device.common.TimeUtils;

public class HistoryLocationInfo {
    private Double latitude;
    private Double longitude;
    private Double accuracy;
    private String coordinateType;
    /**
     * timeHour and timeDay are derived only from updateTime and stay null until setUpdateTime is
     * called.
     */
    private String timeHour;
    private String timeDay;
    private String address;
    private String addressComponent;
    /**
     * Defaults to 0 until set; changing it through anything but setUpdateTime would leave the two
     * display strings stale.
     */
    private long updateTime;

    public HistoryLocationInfo() {
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressComponent() {
        return addressComponent;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTimeDay() {
        return timeDay;
    }

    public String getTimeHour() {
        return timeHour;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressComponent(String addressComponent) {
        this.addressComponent = addressComponent;
    }

    public void setCoordinateType(String coordinateType) {
        this.coordinateType = coordinateType;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Both display strings are recomputed on every call, so they always match the latest
     * updateTime.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        this.timeHour = TimeUtils.formatHourMinute(updateTime);
        this.timeDay = TimeUtils.formatMonthDay(updateTime);
    }

    /**
     * Lists every field, including the derived time strings, for logging.
     */
    @Override
    public String toString() {
        return "HistoryLocationInfo{" +
                "updateTime=" + updateTime +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", accuracy=" + accuracy +
                ", coordinateType='" + coordinateType + '\'' +
                ", timeHour='" + timeHour + '\'' +
                ", timeDay='" + timeDay + '\'' +
                ", longitude=" + longitude +
                ", addressComponent='" + addressComponent + '\'' +
                '}';
    }
}
