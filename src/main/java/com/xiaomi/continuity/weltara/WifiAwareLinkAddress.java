/*
 * Carries a link address that, for medium type 4096, holds a WifiAware record (connection token,
 * peer id, IP, port), and moves it across Android Parcels. The outer writeToParcel writes the
 * medium type int first and then, only for 4096, has the nested record append its own fields. The
 * Parcel constructor reads back in that same order. Builder creates one empty instance and fills
 * it through chained setters.
 */
package com.xiaomi.continuity.weltara;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import util.PrivacyLogUtil;

import java.util.Objects;

public class WifiAwareLinkAddress extends LinkAddress {
    /**
     * Parcel uses this to rebuild instances through the Parcel constructor, which reads the medium
     * type before any payload.
     */
    public static final Parcelable.Creator<WifiAwareLinkAddress> CREATOR = new Parcelable.Creator<WifiAwareLinkAddress>() {
        @Override
        public WifiAwareLinkAddress createFromParcel(Parcel parcel) {
            return new WifiAwareLinkAddress(parcel);
        }

        @Override
        public WifiAwareLinkAddress[] newArray(int size) {
            return new WifiAwareLinkAddress[size];
        }
    };
    /**
     * Stays null unless set through Builder.setWifiAware or read from a parcel whose medium type
     * is 4096.
     */
    public WifiAware wifiAware;

    public static class WifiAware implements Parcelable {
        public static final Creator<WifiAware> CREATOR = new Creator<WifiAware>() {
            @Override
            public WifiAware createFromParcel(Parcel parcel) {
                return new WifiAware(parcel);
            }

            @Override
            public WifiAware[] newArray(int size) {
                return new WifiAware[size];
            }
        };
        public final String connToken;
        public final String ip;
        public final int peerId;
        public final int port;

        public WifiAware(String connToken, int peerId, String ip, int port) {
            this.connToken = connToken;
            this.peerId = peerId;
            this.ip = ip;
            this.port = port;
        }

        public WifiAware(Parcel parcel) {
            this.connToken = parcel.readString();
            // The read order (string, int, string, int) must mirror writeToParcel; swapping two
            // reads would put values into the wrong fields or misalign later reads.
            this.peerId = parcel.readInt();
            this.ip = parcel.readString();
            this.port = parcel.readInt();
        }

        public String getConnToken() {
            return this.connToken;
        }

        public String getIp() {
            return this.ip;
        }

        public int getPeerId() {
            return this.peerId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getPort() {
            return this.port;
        }

        @Override
        @NonNull
        public String toString() {
            // The token and IP go through PrivacyLogUtil masking before logging, while the peer id
            // and port are printed as they are.
            return "WifiAware{mConnToken='" + PrivacyLogUtil.maskEnds(this.connToken) + "', mPeerId=" + this.peerId + ", mIp='" + PrivacyLogUtil.maskDigits(this.ip) + "', mPort=" + this.port + '}';
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.connToken);
            parcel.writeInt(this.peerId);
            parcel.writeString(this.ip);
            parcel.writeInt(this.port);
        }
    }

    public static class Builder {
        public final WifiAwareLinkAddress address;

        public Builder() {
            // The Builder holds exactly one instance, and build returns that same object without
            // copying, so setters called after build still change it.
            this.address = new WifiAwareLinkAddress((WifiAwareConstructorTag) null);
        }

        public WifiAwareLinkAddress build() {
            return this.address;
        }

        public Builder setMediumType(int mediumType) {
            this.address.mMediumType = mediumType;
            return this;
        }

        public Builder setWifiAware(@NonNull WifiAware wifiAware) {
            // A null argument throws NullPointerException here, so wifiAware is never assigned
            // null through the Builder.
            Objects.requireNonNull(wifiAware);
            WifiAwareLinkAddress.assignWifiAware(this.address, wifiAware);
            return this;
        }
    }

    public WifiAwareLinkAddress() {
    }

    public WifiAwareLinkAddress(WifiAwareConstructorTag tag) {
        this();
    }

    @SuppressLint({"SwitchIntDef"})
    public WifiAwareLinkAddress(Parcel parcel) {
        int mediumType = parcel.readInt();
        this.mMediumType = mediumType;
        // For any other medium type, only the int is consumed and wifiAware stays null.
        if (mediumType == 4096) {
            this.wifiAware = new WifiAware(parcel);
        }
    }

    public static void assignWifiAware(WifiAwareLinkAddress address, WifiAware value) {
        address.wifiAware = value;
    }

    public WifiAware getWifiAware() {
        return this.wifiAware;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "WifiAwareLinkAddress{mMediumType=" + this.mMediumType + ", mWifiAware=" + this.wifiAware + '}';
    }

    @Override
    @SuppressLint({"SwitchIntDef"})
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mMediumType);
        // When the medium type is 4096, wifiAware must be non-null before this call, or the nested
        // write cannot run.
        if (this.mMediumType == 4096) {
            this.wifiAware.writeToParcel(parcel, flags);
        }
    }
}
