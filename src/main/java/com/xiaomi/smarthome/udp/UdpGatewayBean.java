/*
 * Holds the attributes of one gateway found over UDP and carries them between Android components
 * as a Parcelable. The value constructor stamps the discovery time, while the Parcel constructor
 * and writeToParcel form a matched pair that must handle the same fields in the same order.
 * Identity in equals depends only on model and did.
 */
package com.xiaomi.smarthome.udp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class UdpGatewayBean implements Parcelable {
    public String model;
    public String mac;
    public boolean ethType;
    public boolean bindStatus;
    public String did;
    public String stamp;
    public String remoteIp;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when built from values;
     * kept unchanged across a parcel round trip and replaceable through setFindTime.
     */
    public long findTime;
    public String sn;



    public UdpGatewayBean(String model, String mac, boolean ethType, boolean bindStatus, String did, String stamp,
                          String remoteIp, String sn) {
        this.model = model;
        this.mac = mac;
        this.ethType = ethType;
        this.bindStatus = bindStatus;
        this.did = did;
        this.stamp = stamp;
        this.remoteIp = remoteIp;
        this.findTime = System.currentTimeMillis();
        this.sn = sn;
    }

    // sn is not part of the parcel
    public UdpGatewayBean(Parcel in) {
        model = in.readString();
        mac = in.readString();
        // Each boolean travels as a single byte, and any nonzero byte reads back as true, matching
        // the 1 or 0 written in writeToParcel.
        ethType = in.readByte() != 0;
        bindStatus = in.readByte() != 0;
        did = in.readString();
        stamp = in.readString();
        remoteIp = in.readString();
        findTime = in.readLong();
    }

    /**
     * Lets Parcel rebuild beans through the Parcel constructor; newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Creator<UdpGatewayBean> CREATOR = new Creator<UdpGatewayBean>() {
        @Override
        public UdpGatewayBean createFromParcel(Parcel in) {
            return new UdpGatewayBean(in);
        }

        @Override
        public UdpGatewayBean[] newArray(int size) {
            return new UdpGatewayBean[size];
        }
    };

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    /**
     * Rebuilds through the value constructor, so every field except findTime is carried over, and
     * findTime becomes the current time rather than the source's value.
     */
    public UdpGatewayBean copy() {
        return new UdpGatewayBean(model, mac, ethType, bindStatus, did, stamp, remoteIp, sn);
    }

    public String getDid() {
        return did;
    }

    public long getFindTime() {
        return findTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UdpGatewayBean that = (UdpGatewayBean) o;
        // All other fields are ignored, so two beans with model "a" and did "1" but different
        // remoteIp compare equal; Objects.equals also treats two nulls as equal.
        return Objects.equals(model, that.model) && Objects.equals(did, that.did);
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getSn() {
        return sn;
    }

    public String getStamp() {
        return stamp;
    }

    public boolean isBindStatus() {
        return bindStatus;
    }

    public boolean isEthType() {
        return ethType;
    }

    public void setBindStatus(boolean bindStatus) {
        this.bindStatus = bindStatus;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setEthType(boolean ethType) {
        this.ethType = ethType;
    }

    @Override
    public String toString() {
        return "UdpGatewayBean{" +
                "model='" + model + '\'' +
                ", mac='" + mac + '\'' +
                ", ethType=" + ethType +
                ", bindStatus=" + bindStatus +
                ", did='" + did + '\'' +
                ", stamp='" + stamp + '\'' +
                ", remoteIp='" + remoteIp + '\'' +
                ", findTime=" + findTime +
                ", sn='" + sn + '\'' +
                '}';
    }

    public void setFindTime(long findTime) {
        this.findTime = findTime;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes go in the order model, mac, ethType, bindStatus, did, stamp, remoteIp,
        // findTime, and this must match the reads in the Parcel constructor. A new field has to go
        // at the same position in both places, or every later read picks up the wrong value.
        dest.writeString(model);
        dest.writeString(mac);
        dest.writeByte((byte) (ethType ? 1 : 0));
        dest.writeByte((byte) (bindStatus ? 1 : 0));
        dest.writeString(did);
        dest.writeString(stamp);
        dest.writeString(remoteIp);
        dest.writeLong(findTime);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
