/*
 * Holds one tracked device's record in eight public mutable fields: address text and address
 * components, ids, last update time, name, icon URL and type. Instances come from the constructor
 * or from createDevice, which fills every field from a TrackSourceDevice. The getters only read
 * the fields back, and toString renders them all as text.
 */
package app.tracking2;

import com.xiaomi.finddevice.coreserver.business.track.TrackSourceDevice;

public class TrackDevice {

    public String     address;
    public String     eid;
    public String     sourceId;
    public String     addressComponent;
    public long       updateTime;
    public String     deviceName;
    public String     iconUrl;
    public String     deviceType;

    /**
     * Stores each argument unchanged with no checks, so any String field may be null.
     */
    public TrackDevice(String address, String eid, String sourceId,
                String addressComponent, long updateTime, String deviceName,
                String iconUrl, String deviceType) {
        this.address = address;
        this.eid = eid;
        this.sourceId = sourceId;
        this.addressComponent = addressComponent;
        this.updateTime = updateTime;
        this.deviceName = deviceName;
        this.iconUrl = iconUrl;
        this.deviceType = deviceType;
    }

    /** The list entry for an accessory the track bridge reported. */
    public static TrackDevice createDevice(TrackSourceDevice source) {
        // Arguments must follow the constructor's parameter order; most are Strings, so swapping
        // two still compiles but fills the wrong fields.
        return new TrackDevice(source.getAddress(), source.getEid(), source.getSourceId(),
                source.getAddressComponent(), source.getUpdateTime(), source.getDeviceName(),
                source.getIconUrl(), source.getDeviceType());
    }

    public String getAddress() {
        return address;
    }

    public String getAddressComponent() {
        return addressComponent;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEid() {
        return eid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        // Prints all eight fields under the label TrackDeviceBean; strings are quoted except
        // iconUrl, and nulls appear as null.
        return "TrackDeviceBean{" +
                "address='" + address + '\'' +
                ", eid='" + eid + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", addressComponent='" + addressComponent + '\'' +
                ", updateTime=" + updateTime +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", iconUrl=" + iconUrl +
                '}';
    }
}
