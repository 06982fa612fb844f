package com.xiaomi.finddevice.coreserver.business.track;

/**
 * One accessory found travelling with the user, as the track bridge reports it: where and when it
 * was last seen, its broadcast ids, what it is, and whether the user has trusted it (1) or not
 * (0). TrackBusiness sorts by trust flag, model and serial number and turns each into a
 * TrackDevice for the list.
 */
public class TrackSourceDevice {
    public String address;
    public String eid;
    public String sourceId;
    public String addressComponent;
    public long updateTime;
    public String deviceName;
    public String iconUrl;
    public String deviceType;
    public String model;
    public String serialNumber;
    public int trustTrack;

    public String getAddress() {
        return address;
    }

    public String getEid() {
        return eid;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getAddressComponent() {
        return addressComponent;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getTrustTrack() {
        return trustTrack;
    }

    @Override
    public String toString() {
        return "TrackSourceDevice{eid='" + eid + "', sourceId='" + sourceId + "', model='" + model
                + "', deviceType='" + deviceType + "', trustTrack=" + trustTrack + ", updateTime=" + updateTime + '}';
    }
}
