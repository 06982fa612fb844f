/*
 * Holds the description of one channel (local and peer ids, device, service name, addresses, port,
 * role and key material) and carries it across a Parcel in a versioned, length-prefixed layout.
 * Instances come from the nested builder, from a ChannelInfo through the copying constructor, or
 * from CREATOR; the public static setters write fields directly and are what the builder uses to
 * fill its target. writeToParcel stamps localVer first, and the private parcel constructor reads
 * fields in the same order, reading later-added fields only when the stored version is high
 * enough. toChannelInfo converts back to the older ChannelInfo type without the user secret key,
 * tunnel info or medium type.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.ServiceName;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ParcelableUtil;

public class ChannelInfoV2 implements Parcelable {
    /**
     * Version written at the head of every parcel; when a field is appended to writeToParcel,
     * raise it and add a matching version gate in the parcel constructor.
     */
    private static final int localVer = 2;
    /**
     * First stored versions that carry tunnelInfo (1) and mediumType (2); the reader compares the
     * stored version against these, so a version 1 parcel yields tunnelInfo but leaves mediumType
     * at 0.
     */
    private static final int verAddTunnelInfo = 1;
    private static final int verAddMediumType = 2;

    private int channelId;
    private int peerChannelId;
    @NonNull
    private String deviceId;
    @NonNull
    private ServiceName serviceName;
    @Nullable
    private String address;
    private int port;
    private int channelRole;
    private boolean isSdkSocket;
    @Nullable
    private String localAddress;
    /**
     * When read from a parcel this is either exactly 32 bytes or an empty array; any other stored
     * length reads back as empty.
     */
    @Nullable
    private byte[] transKey;
    private int deviceType;
    @Nullable
    private byte[] userSecretKey;
    @Nullable
    private TunnelInfo tunnelInfo;
    /**
     * Stays 0 when read from a parcel older than verAddMediumType or when built without
     * setMediumType.
     */
    private int mediumType;

    /**
     * Zeroes the key bytes in place, so any holder of the same array (getTransKey, the source
     * ChannelInfo) sees zeros too. Does nothing if transKey is null, which is possible when it was
     * set through the static setter or copied from a ChannelInfo.
     */
    public void WipeTransKey() {
        if(transKey == null) return;
        for(int i = 0; i < transKey.length; i++) transKey[i] = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getChannelRole() {
        return channelRole;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Nullable
    public String getLocalAddress() {
        return localAddress;
    }

    public int getPeerChannelId() {
        return peerChannelId;
    }

    public int getPort() {
        return port;
    }

    @NonNull
    public ServiceName getServiceName() {
        return serviceName;
    }

    @Nullable
    public byte[] getTransKey() {
        return transKey;
    }

    @Nullable
    public TunnelInfo getTunnelInfo() {
        return tunnelInfo;
    }

    @Nullable
    public byte[] getUserSecretKey() {
        return userSecretKey;
    }

    public boolean isSdkSocket() {
        return isSdkSocket;
    }

    /**
     * Builds a ChannelInfo field by field, flattening serviceName with toMergeString; serviceName
     * must therefore be set, or the call throws NullPointerException.
     */
    public ChannelInfo toChannelInfo() {
        ChannelInfo.ChannelInfoBuilder b = new ChannelInfo.ChannelInfoBuilder();
        b.setChannelId(this.channelId)
                .setPeerChannelId(this.peerChannelId)
                .setDeviceId(this.deviceId)
                .setServiceName(this.serviceName.toMergeString())
                .setAddress(this.address)
                .setPort(this.port)
                .setChannelRole(this.channelRole)
                .setSdkSocket(this.isSdkSocket)
                .setLocalAddress(this.localAddress)
                .setTransKey(this.transKey)
                .setDeviceType(this.deviceType);

        return b.build();
    }

    public static final Creator<ChannelInfoV2> CREATOR = new Creator<ChannelInfoV2>() {
        // Reads the body length, notes the position just after it, and after the constructor jumps
        // to ps+len whatever was consumed, so trailing fields from a newer writer are skipped;
        // with len 120 and ps 200 reading resumes at 320 even if only 110 bytes were understood.
        public ChannelInfoV2 createFromParcel(Parcel in) {
            int len = in.readInt();
            int ps = in.dataPosition();
            int ver = in.readInt();
            ChannelInfoV2 info = new ChannelInfoV2(in, ver);
            in.setDataPosition(ps+len);
            return info;
        }

        public ChannelInfoV2[] newArray(int size) {
            return new ChannelInfoV2[size];
        }
    };

    @Override
    public String toString() {
        return "ChannelInfoV2{" +
                "channelId=" + channelId +
                ", peerChannelId=" + peerChannelId +
                ", deviceId='" + deviceId + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", port=" + port +
                ", channelRole=" + channelRole +
                ", isSdkSocket=" + isSdkSocket +
                ", deviceType=" + deviceType +
                ", mediumType=" + mediumType +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The body is written inside writeWithLength so its length precedes it, which
        // createFromParcel uses to skip the whole record; the field order here must match the
        // parcel constructor exactly.
        ParcelableUtil.writeWithLength(dest, flags, (out, flags2) -> {
            dest.writeInt(localVer);
            dest.writeInt(channelId);
            dest.writeInt(peerChannelId);
            dest.writeString(deviceId);
            dest.writeParcelable(serviceName, flags);
            dest.writeString(address);
            dest.writeInt(port);
            dest.writeInt(channelRole);
            dest.writeByte((byte) (isSdkSocket ? 1 : 0));
            dest.writeString(localAddress);
            // A null or empty key is written as length 0 with no array; otherwise the length is
            // followed by writeByteArray, which writes the length again before the bytes.
            if (null == transKey || transKey.length == 0) {
                dest.writeInt(0);
            } else {
                dest.writeInt(transKey.length);
                dest.writeByteArray(transKey);
            }
            if (null == userSecretKey || userSecretKey.length == 0) {
                dest.writeInt(0);
            } else {
                dest.writeInt(userSecretKey.length);
                dest.writeByteArray(userSecretKey);
            }
            dest.writeInt(deviceType);
            // tunnelInfo and mediumType come last because readers whose stored-version checks
            // exclude them stop before these fields and rely on the length skip.
            dest.writeParcelable(tunnelInfo, flags2);
            dest.writeInt(mediumType);
        });
    }

    /**
     * The static setters write straight into the given instance with no checks or copying; the
     * builder delegates to them.
     */
    public static void setAddress(ChannelInfoV2 channelInfo, String address) {
        channelInfo.address = address;
    }

    public static void setChannelId(ChannelInfoV2 channelInfo, int channelId) {
        channelInfo.channelId = channelId;
    }

    public static void setChannelRole(ChannelInfoV2 channelInfo, int channelRole) {
        channelInfo.channelRole = channelRole;
    }

    public static void setDeviceId(ChannelInfoV2 channelInfo, String deviceId) {
        channelInfo.deviceId = deviceId;
    }

    public static void setDeviceType(ChannelInfoV2 channelInfo, int deviceType) {
        channelInfo.deviceType = deviceType;
    }

    public static void setSdkSocket(ChannelInfoV2 channelInfo, boolean sdkSocket) {
        channelInfo.isSdkSocket = sdkSocket;
    }

    public static void setLocalAddress(ChannelInfoV2 channelInfo, String localAddress) {
        channelInfo.localAddress = localAddress;
    }

    public static void setMediumType(ChannelInfoV2 channelInfo, int mediumType) {
        channelInfo.mediumType = mediumType;
    }

    public static void setPeerChannelId(ChannelInfoV2 channelInfo, int peerChannelId) {
        channelInfo.peerChannelId = peerChannelId;
    }

    public static void setPort(ChannelInfoV2 channelInfo, int port) {
        channelInfo.port = port;
    }

    public static void setServiceName(ChannelInfoV2 channelInfo, ServiceName serviceName) {
        channelInfo.serviceName = serviceName;
    }

    public static void setTransKey(ChannelInfoV2 channelInfo, byte[] transKey) {
        channelInfo.transKey = transKey;
    }

    public static void setTunnelInfo(ChannelInfoV2 channelInfo, TunnelInfo tunnelInfo) {
        channelInfo.tunnelInfo = tunnelInfo;
    }

    public static void setUserSecretKey(ChannelInfoV2 channelInfo, byte[] userSecretKey) {
        channelInfo.userSecretKey = userSecretKey;
    }

    /**
     * ver is the version stored in the parcel, not localVer, and decides which appended fields are
     * present; fields are read in writeToParcel order.
     */
    private ChannelInfoV2(Parcel in, int ver) {
        this.channelId = in.readInt();
        this.peerChannelId = in.readInt();
        this.deviceId = in.readString();
        this.serviceName = in.readParcelable(ServiceName.class.getClassLoader());
        this.address = in.readString();
        this.port = in.readInt();
        this.channelRole = in.readInt();
        this.isSdkSocket = in.readByte() != 0;
        this.localAddress = in.readString();
        // Only a 32-byte key is kept; any other nonzero length is consumed with createByteArray so
        // the next field lines up, and the key becomes an empty array, so a stored length of 16
        // leaves transKey as byte[0] with the stream past those bytes.
        int len = in.readInt();
        if(len == 32) {
            this.transKey = new byte[len];
            in.readByteArray(this.transKey);
        } else {
            if(0 != len) {
                // skip a key of unexpected length
                in.createByteArray();
            }
            this.transKey = new byte[0];
        }
        // Same 32-byte rule for the user secret key.
        len = in.readInt();
        if(len == 32) {
            this.userSecretKey = new byte[len];
            in.readByteArray(this.userSecretKey);
        } else {
            if(0 != len) {
                in.createByteArray();
            }
            this.userSecretKey = new byte[0];
        }
        this.deviceType = in.readInt();
        // Parcels older than this version leave tunnelInfo null.
        if(ver >= verAddTunnelInfo) {
            this.tunnelInfo = in.readParcelable(TunnelInfo.class.getClassLoader());
        }
        if(ver >= verAddMediumType) {
            this.mediumType = in.readInt();
        }
    }

    /**
     * Used only by the builder; all fields keep their defaults until set.
     */
    private ChannelInfoV2() {}

    public static final class ChannelInfoV2Builder {
        /**
         * Created once per builder and returned as the same instance by build, so one builder
         * yields one object and setters called after build change the object already handed out.
         */
        public final ChannelInfoV2 target = new ChannelInfoV2();

        public ChannelInfoV2Builder() {
        }

        public ChannelInfoV2 build() {
            return target;
        }

        public final ChannelInfoV2Builder setChannelId(int channelId) {
            ChannelInfoV2.setChannelId(target, channelId);
            return this;
        }

        public ChannelInfoV2Builder setAddress(@Nullable String address) {
            ChannelInfoV2.setAddress(target, address);
            return this;
        }

        public ChannelInfoV2Builder setChannelRole(int channelRole) {
            ChannelInfoV2.setChannelRole(target, channelRole);
            return this;
        }

        public ChannelInfoV2Builder setDeviceId(@NonNull String deviceId) {
            ChannelInfoV2.setDeviceId(target, deviceId);
            return this;
        }

        public ChannelInfoV2Builder setDeviceType(int deviceType) {
            ChannelInfoV2.setDeviceType(target, deviceType);
            return this;
        }

        public ChannelInfoV2Builder setSdkSocket(boolean sdkSocket) {
            ChannelInfoV2.setSdkSocket(target, sdkSocket);
            return this;
        }

        public ChannelInfoV2Builder setLocalAddress(@Nullable String localAddress) {
            ChannelInfoV2.setLocalAddress(target, localAddress);
            return this;
        }

        public ChannelInfoV2Builder setMediumType(int mediumType) {
            ChannelInfoV2.setMediumType(target, mediumType);
            return this;
        }

        public ChannelInfoV2Builder setPeerChannelId(int peerChannelId) {
            ChannelInfoV2.setPeerChannelId(target, peerChannelId);
            return this;
        }

        public ChannelInfoV2Builder setPort(int port) {
            ChannelInfoV2.setPort(target, port);
            return this;
        }

        /**
         * Takes the string form of the name and stores the result of ServiceName.parse.
         */
        public ChannelInfoV2Builder setServiceName(@NonNull String serviceName) {
            ChannelInfoV2.setServiceName(target, ServiceName.parse(serviceName));
            return this;
        }

        /**
         * A null key is stored as an empty array, so an object filled only through the builder
         * holds no null key here.
         */
        public ChannelInfoV2Builder setTransKey(byte[] transKey) {
            if(transKey == null)
                ChannelInfoV2.setTransKey(target, new byte[0]);
            else
                ChannelInfoV2.setTransKey(target, transKey);
            return this;
        }

        public ChannelInfoV2Builder setUserSecretKey(byte[] userSecKey) {
            if(userSecKey == null)
                ChannelInfoV2.setUserSecretKey(target, new byte[0]);
            else
                ChannelInfoV2.setUserSecretKey(target, userSecKey);
            return this;
        }

        public ChannelInfoV2Builder setTunnelInfo(TunnelInfo tunnelInfo) {
            ChannelInfoV2.setTunnelInfo(target, tunnelInfo);
            return this;
        }
    }

    /**
     * Copies the matching fields from a ChannelInfo; channelRole, userSecretKey, tunnelInfo and
     * mediumType keep their defaults.
     */
    public ChannelInfoV2(ChannelInfo channelInfo) {
        this.channelId = channelInfo.getChannelId();
        this.peerChannelId = channelInfo.getPeerChannelId();
        this.deviceId = channelInfo.getDeviceId();
        this.serviceName = channelInfo.getServiceName();
        this.address = channelInfo.getAddress();
        this.port = channelInfo.getPort();
        this.isSdkSocket = channelInfo.isSdkSocket();
        this.localAddress = channelInfo.getLocalAddress();
        this.transKey = channelInfo.getTransKey();
        this.deviceType = channelInfo.getDeviceType();
    }
}
