/*
 * Holds client-side options for opening a channel (medium type, trust level, timeout, protocol
 * type, user data and a Bundle of optional values) and parcels them with the same length-prefixed,
 * versioned scheme as ChannelInfoV2. It converts to and from the plain ClientChannelOptions,
 * carrying only the four shared ints either way. A TCP tunnel profile lives inside the optional
 * Bundle rather than in its own field, reached through getTcpTunnelProfile and
 * setTcpTunnelProfile. packageName and the extra flag are held only in memory: they are not
 * parcelled and read back as null and 0.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ParcelableUtil;

public class ClientChannelOptionsV2 implements Parcelable {
    private static final int localVer = 0;

    private int connectMediumType;
    private int trustLevel;
    private int timeout;
    private int protocolType;
    /**
     * Created lazily by getOptionalValues; can be null after the ClientChannelOptions constructor
     * or after reading a parcel where it was written as null.
     */
    private Bundle optionalValues;
    private int mExFlag;
    @Nullable
    private String packageName;
    @Nullable
    private String userData;

    public ClientChannelOptionsV2() {
    }

    /**
     * Only the four shared ints come from the older type; flag, user data, optional values and
     * package name start empty.
     */
    public ClientChannelOptionsV2(ClientChannelOptions other) {
        connectMediumType = other.getConnectMediumType();
        trustLevel = other.getTrustLevel();
        timeout = other.getTimeout();
        protocolType = other.getProtocolType();
        mExFlag = 0;
        userData = null;
        optionalValues = null;
        packageName = null;
    }

    /**
     * optionalValues is copied, so a tunnel profile stored in the other instance is kept.
     */
    public ClientChannelOptionsV2(ClientChannelOptionsV2 other) {
        connectMediumType = other.getConnectMediumType();
        trustLevel = other.getTrustLevel();
        timeout = other.getTimeout();
        protocolType = other.getProtocolType();
        mExFlag = other.mExFlag;
        userData = other.userData;
        optionalValues = null != other.optionalValues ? new Bundle(other.optionalValues) : null;
        packageName = other.packageName;
    }

    public int getConnectMediumType() {
        return connectMediumType;
    }

    public int getExFlag() {
        return mExFlag;
    }


    /**
     * Creates and keeps an empty Bundle on first call, so entries put into the returned object are
     * seen by this instance and are parcelled with it.
     */
    @NonNull
    public Bundle getOptionalValues() {
        if(null == optionalValues) {
            optionalValues = new Bundle();
        }
        return optionalValues;
    }

    @Nullable
    public String getPackageName() {
        return packageName;
    }

    public int getProtocolType() {
        return protocolType;
    }

    @Nullable
    public TcpTunnelProfile getTcpTunnelProfile() {
        // Built from optionalValues as it stands, which may still be null; the profile is returned
        // only when IsValid accepts it.
        TcpTunnelProfile profile = new TcpTunnelProfile(optionalValues);
        return profile.IsValid() ? profile : null;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    @Nullable
    public String getUserData() {
        return userData;
    }

    public ClientChannelOptionsV2 setConnectMediumType(int connectMediumType) {
        this.connectMediumType = connectMediumType;
        return this;
    }
    public void setExFlag(int exFlag) {
        this.mExFlag = exFlag;
    }

    @Deprecated
    public ClientChannelOptionsV2 setOptionalValues(Bundle optionalValues) {
        this.optionalValues = optionalValues;
        return this;
    }

    public ClientChannelOptionsV2 setPackageName(@Nullable String packageName) {
        this.packageName = packageName;
        return this;
    }

    public ClientChannelOptionsV2 setProtocolType(int protocolType) {
        this.protocolType = protocolType;
        return this;
    }

    /**
     * A non-null profile writes itself into the optional Bundle; null removes its key, creating an
     * empty Bundle first if none existed.
     */
    public ClientChannelOptionsV2 setTcpTunnelProfile(@Nullable TcpTunnelProfile profile) {
        if (null != profile) {
            profile.attachTo(getOptionalValues());
        } else {
            getOptionalValues().remove("CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE");
        }
        return this;
    }

    public ClientChannelOptionsV2 setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ClientChannelOptionsV2 setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
        return this;
    }

    public ClientChannelOptionsV2 setUserData(@Nullable String userData) {
        this.userData = userData;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientChannelOptionsV2> CREATOR = new Creator<ClientChannelOptionsV2>() {
        public ClientChannelOptionsV2 createFromParcel(Parcel in) {
            // Same skip scheme as ChannelInfoV2: after the constructor the reader jumps to ps+len,
            // so fields appended by a newer writer are passed over.
            int len = in.readInt();
            int ps = in.dataPosition();
            int ver = in.readInt();
            ClientChannelOptionsV2 ops = new ClientChannelOptionsV2(in, ver);
            in.setDataPosition(ps+len);
            return ops;
        }

        public ClientChannelOptionsV2[] newArray(int size) {
            return new ClientChannelOptionsV2[size];
        }
    };

    public ClientChannelOptions toClientChannelOptions() {
        ClientChannelOptions cops = new ClientChannelOptions();
        cops.setConnectMediumType(connectMediumType);
        cops.setTrustLevel(trustLevel);
        cops.setTimeout(timeout);
        cops.setProtocolType(protocolType);
        return cops;
    }

    @NonNull
    @Override
    public String toString() {
        String str = "ChannelOptions{" +
                "connectMediumType=" + connectMediumType +
                ", trustLevel=" + trustLevel +
                ", timeout=" + timeout +
                ", protocolType=" + protocolType;
        str += (null != userData ? ", userData=" + userData : "");
        // Shows only the entry count of optionalValues, not its contents.
        str += (null != optionalValues ? ", optionalValues=" + optionalValues.size() : "");
        str += (null != packageName ? ", packageName=" + packageName : "");
        str += '}';
        return str;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes the version, the four ints, userData and optionalValues; mExFlag and packageName
        // are not written, and the parcel constructor sets them to 0 and null.
        ParcelableUtil.writeWithLength(dest, flags, (out, flags2) -> {
            dest.writeInt(localVer);
            dest.writeInt(connectMediumType);
            dest.writeInt(trustLevel);
            dest.writeInt(timeout);
            dest.writeInt(protocolType);
            dest.writeString(userData);
            dest.writeBundle(optionalValues);
        });
    }

    /**
     * Reads in writeToParcel order and expects the length and version ints to have been consumed
     * already, as createFromParcel does before calling it.
     */
    public ClientChannelOptionsV2(Parcel in, int ver) {
        this.connectMediumType = in.readInt();
        this.trustLevel = in.readInt();
        this.timeout = in.readInt();
        this.protocolType = in.readInt();
        this.userData = in.readString();
        this.optionalValues = in.readBundle();
        this.mExFlag = 0;
        this.packageName = null;
    }
}
