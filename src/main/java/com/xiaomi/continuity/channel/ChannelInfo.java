/*
 * Carries one channel's ids, role, device, service name, addresses, port and transport key across
 * a Parcel boundary. Instances start empty in ChannelInfoBuilder, whose setters route through the
 * public static setters, and build hands back that same object. writeToParcel and the Parcel
 * constructor must keep the same field order, with the key sent as a size prefix followed by the
 * byte array. WipeTransKey zeroes the key bytes in place once they are no longer needed.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.ServiceName;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Represents the channel information of a device.
 *
 * @see Channel#getChannelInfo()
 */
public class ChannelInfo implements Parcelable {
    /**
     * Parcel uses this to rebuild instances through the private Parcel constructor; the fully
     * qualified names all refer to this class.
     */
    public static final Creator<com.xiaomi.continuity.channel.ChannelInfo> CREATOR = new Creator<com.xiaomi.continuity.channel.ChannelInfo>() {
        @Override
        public com.xiaomi.continuity.channel.ChannelInfo createFromParcel(Parcel in) {
            return new com.xiaomi.continuity.channel.ChannelInfo(in);
        }

        @Override
        public com.xiaomi.continuity.channel.ChannelInfo[] newArray(int size) {
            return new com.xiaomi.continuity.channel.ChannelInfo[size];
        }
    };
    private int channelId;
    private int peerChannelId;
    private int channelRole;
    private boolean isSdkSocket;

    @NonNull
    private String deviceId;

    @NonNull
    private ServiceName serviceName;
    private int port;
    @Nullable
    private String address;
    @Nullable
    private String localAddress;
    @Nullable
    private byte[] transKey;

    /**
     * deviceType is neither written to nor read from the Parcel, so a copy rebuilt from a Parcel
     * always has deviceType 0.
     */
    private int deviceType;

    /**
     * Leaves every field at its default, so deviceId and serviceName stay null despite their
     * annotations until a setter fills them; only the builder calls this.
     */
    private ChannelInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later read onto the wrong bytes.
     */
    private ChannelInfo(Parcel in) {
        channelId = in.readInt();
        peerChannelId = in.readInt();
        deviceId = in.readString();
        serviceName = in.readParcelable(ServiceName.class.getClassLoader());
        address = in.readString();
        port = in.readInt();
        channelRole = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        isSdkSocket = in.readByte() != 0;
        localAddress = in.readString();
        // This is the size prefix from writeToParcel; the array that follows carries its own
        // length block, which the calls below consume. Example: a 16-byte key gives size 16, not
        // 32, so createByteArray skips those bytes and transKey ends up empty.
        int transKeySize = in.readInt();
        // only a 32-byte key is read back
        if (transKeySize == 32) {
            transKey = new byte[transKeySize];
            // Fills the preallocated 32-byte array from the following length-prefixed block.
            in.readByteArray(transKey);
        } else {
            if (transKeySize != 0) {
                // The result is discarded; the call only moves the Parcel position past the unused
                // key bytes.
                in.createByteArray();
            }
            transKey = new byte[0];
        }
    }

    /**
     * These static setters change whatever instance they are given, including one already built or
     * unparceled; the builder methods delegate to them.
     */
    public static void setAddress(ChannelInfo info, String address) {
        info.address = address;
    }

    public static void setChannelId(ChannelInfo info, int channelId) {
        info.channelId = channelId;
    }

    public static void setChannelRole(ChannelInfo info, int channelRole) {
        info.channelRole = channelRole;
    }

    public static void setDeviceId(ChannelInfo info, String deviceId) {
        info.deviceId = deviceId;
    }

    public static void setDeviceType(ChannelInfo info, int deviceType) {
        info.deviceType = deviceType;
    }

    public static void setSdkSocket(ChannelInfo info, boolean isSdkSocket) {
        info.isSdkSocket = isSdkSocket;
    }

    public static void setLocalAddress(ChannelInfo info, String localAddress) {
        info.localAddress = localAddress;
    }

    public static void setPeerChannelId(ChannelInfo info, int peerChannelId) {
        info.peerChannelId = peerChannelId;
    }

    public static void setPort(ChannelInfo info, int port) {
        info.port = port;
    }

    public static void setServiceName(ChannelInfo info, ServiceName serviceName) {
        info.serviceName = serviceName;
    }

    /**
     * Stores the caller's array reference, so later changes to that array, or a wipe, are seen by
     * both sides.
     */
    public static void setTransKey(ChannelInfo info, byte[] transKey) {
        info.transKey = transKey;
    }

    /**
     * wipe transkey
     */
    public void WipeTransKey() {
        // A null key can only come from the static setter; the builder stores an empty array
        // instead of null.
        if (transKey == null) {
            return;
        }
        // Zeroes the existing array in place, so anyone holding it from getTransKey sees zeros;
        // its length is unchanged, so writeToParcel still sends it with a nonzero size.
        for (int i = 0; i < transKey.length; i++) {
            transKey[i] = 0;
        }
        return;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get peer address.
     *
     * @return peer device address
     */
    @Nullable
    public String getAddress() {
        return address;
    }

    /**
     * Get channel ID.
     *
     * @return the channel ID
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * Get channel role.
     *
     * @return channel role
     */
    public int getChannelRole() {
        return channelRole;
    }

    /**
     * Get the device ID.
     *
     * @return the device ID
     */
    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Get the device type.
     *
     * @return a device type
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Get local device address.
     *
     * @return local device address
     */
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

    /**
     * get transkey
     *
     * @return transkey
     */
    public byte[] getTransKey() {
        // Returns the field's array itself, not a copy.
        return transKey;
    }

    public boolean isSdkSocket() {
        return isSdkSocket;
    }

    @Override
    public String toString() {
        // address, localAddress and transKey are left out of this text.
        return "ChannelInfo{" + "channelId=" + channelId + ", peerChannelId=" + peerChannelId + ", deviceId='"
                + deviceId + '\'' + ", serviceName='" + serviceName + '\'' + ", port=" + port + ", channelRole="
                + channelRole + ", isSdkSocket=" + isSdkSocket + ", deviceType=" + deviceType + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(peerChannelId);
        dest.writeString(deviceId);
        // ServiceName writes packageName and then name as its own nested entry, which
        // readParcelable reads back with ServiceName's class loader.
        dest.writeParcelable(serviceName, flags);
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeInt(channelRole);
        dest.writeByte((byte) (isSdkSocket ? 1 : 0));
        dest.writeString(localAddress);
        // A null or empty key is written as size 0. On read, it comes back as an empty array.
        if (transKey == null || transKey.length == 0) {
            dest.writeInt(0);
        } else {
            // The size goes first and writeByteArray then adds its own length and the bytes,
            // matching the two-step read in the Parcel constructor.
            dest.writeInt(transKey.length);
            dest.writeByteArray(transKey);
        }
    }

    /**
     * ChannelInfoBuilder
     */
    public static final class ChannelInfoBuilder {
        /**
         * Holds the instance under construction; build returns this same object, so setter calls
         * made after build still change it.
         */
        public final com.xiaomi.continuity.channel.ChannelInfo info;

        public ChannelInfoBuilder() {
            this.info = new com.xiaomi.continuity.channel.ChannelInfo();
        }

        public com.xiaomi.continuity.channel.ChannelInfo build() {
            return info;
        }

        /**
         * setAddress
         *
         * @param address address
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setAddress(@Nullable String address) {
            com.xiaomi.continuity.channel.ChannelInfo.setAddress(info, address);
            return this;
        }

        /**
         * setChannelId
         *
         * @param channelId channelId
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setChannelId(int channelId) {
            com.xiaomi.continuity.channel.ChannelInfo.setChannelId(info, channelId);
            return this;
        }

        /**
         * setChannelRole
         *
         * @param channelRole channelRole
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setChannelRole(int channelRole) {
            com.xiaomi.continuity.channel.ChannelInfo.setChannelRole(info, channelRole);
            return this;
        }

        /**
         * setDeviceId
         *
         * @param deviceId deviceId
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setDeviceId(@NonNull String deviceId) {
            com.xiaomi.continuity.channel.ChannelInfo.setDeviceId(info, deviceId);
            return this;
        }

        /**
         * setDeviceType
         *
         * @param deviceType deviceType
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setDeviceType(int deviceType) {
            com.xiaomi.continuity.channel.ChannelInfo.setDeviceType(info, deviceType);
            return this;
        }

        /**
         * setSdkSocket
         *
         * @param isSdkSocket isSdkSocket
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setSdkSocket(boolean isSdkSocket) {
            com.xiaomi.continuity.channel.ChannelInfo.setSdkSocket(info, isSdkSocket);
            return this;
        }

        /**
         * setLocalAddress
         *
         * @param localAddress localAddress
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setLocalAddress(@Nullable String localAddress) {
            com.xiaomi.continuity.channel.ChannelInfo.setLocalAddress(info, localAddress);
            return this;
        }

        /**
         * setPeerChannelId
         *
         * @param peerChannelId peerChannelId
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setPeerChannelId(int peerChannelId) {
            com.xiaomi.continuity.channel.ChannelInfo.setPeerChannelId(info, peerChannelId);
            return this;
        }

        /**
         * setPort
         *
         * @param port port
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setPort(int port) {
            com.xiaomi.continuity.channel.ChannelInfo.setPort(info, port);
            return this;
        }

        /**
         * setServiceName
         *
         * @param serviceName serviceName
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setServiceName(@NonNull String serviceName) {
            // The text is split by ServiceName.parse: "com.example:Echo" gives package com.example
            // and name Echo, ":Echo" or "Echo" gives name Echo with a null package, only the first
            // two parts of "a:b:c" are kept, and an empty string stores a null serviceName.
            com.xiaomi.continuity.channel.ChannelInfo.setServiceName(info, ServiceName.parse(serviceName));
            return this;
        }

        /**
         * setTransKey
         *
         * @param transKey transKey
         * @return ChannelInfoBuilder
         */
        public com.xiaomi.continuity.channel.ChannelInfo.ChannelInfoBuilder setTransKey(byte[] transKey) {
            // A null key becomes an empty array, which writeToParcel sends as size 0 and the
            // reader returns as an empty array.
            if (transKey == null) {
                com.xiaomi.continuity.channel.ChannelInfo.setTransKey(info, new byte[0]);
            } else {
                com.xiaomi.continuity.channel.ChannelInfo.setTransKey(info, transKey);
            }
            return this;
        }
    }
}
