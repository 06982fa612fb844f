/*
 * Four integer settings a client supplies when asking for a channel (medium, trust level, timeout
 * and protocol), kept as plain fields and passed across a Parcel. The layout is just the four ints
 * in a fixed order with no version or length prefix, so writeToParcel and the private Parcel
 * constructor must change together. ClientChannelOptionsV2 can be built from this type and
 * converted back to it.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ClientChannelOptions implements Parcelable {
    private int connectMediumType;
    private int trustLevel;
    private int timeout;
    private int protocolType;

    /**
     * All four settings start at 0 until their setters are called.
     */
    public ClientChannelOptions() {
    }

    public int getConnectMediumType() {
        return connectMediumType;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    public void setConnectMediumType(int connectMediumType) {
        this.connectMediumType = connectMediumType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientChannelOptions> CREATOR = new Creator<ClientChannelOptions>() {
        public ClientChannelOptions createFromParcel(Parcel in) {
            return new ClientChannelOptions(in);
        }

        public ClientChannelOptions[] newArray(int size) {
            return new ClientChannelOptions[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "ChannelOptions{" +
            ", connectMediumType=" + connectMediumType +
            ", trustLevel=" + trustLevel +
            ", timeout=" + timeout +
            ", protocolType=" + protocolType +
            '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order is connectMediumType, trustLevel, timeout, protocolType, and the private
        // constructor reads the same sequence.
        dest.writeInt(connectMediumType);
        dest.writeInt(trustLevel);
        dest.writeInt(timeout);
        dest.writeInt(protocolType);
    }

    private ClientChannelOptions(Parcel in) {
        this.connectMediumType = in.readInt();
        this.trustLevel = in.readInt();
        this.timeout = in.readInt();
        this.protocolType = in.readInt();
    }
}
