/*
 * Describes a connection as it passes across a Parcel: the peer's DeviceInfo, medium type,
 * connection id, trust level, a comparison number string, optional private data and one Payload
 * holding addresses. Fields are filled either by ConnectionInfoBuilder through the public static
 * setters or by the Parcel constructor, which reads them in the same order writeToParcel writes
 * them. The payload always goes last. Each Payload implementation writes its own class name
 * followed by its strings, and readPayload reads that name to pick which of the three nested
 * payload types to construct, so only those three types can be read back.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import util.PrivacyLogUtil;

/**
 * Connection info.
 */
public final class ConnectionInfo implements Parcelable {

    public DeviceInfo deviceInfo;
    public int mediumType;
    /**
     * Required by the builder, which rejects null; the Parcel constructor takes whatever string
     * was written.
     */
    public String connectionId;
    public int trustLevel;
    public String comparisonNumber;
    /**
     * Optional opaque bytes; the builder accepts null, and null round-trips as null through
     * writeByteArray and createByteArray.
     */
    public byte[] privateData;

    /**
     * Holds one of MacAddressPayload, IpAddressPayload or RemoteAddressPayload when read from a
     * parcel; the builder accepts any non-null Payload.
     */
    public Payload payload;

    public ConnectionInfo() {

    }

    /**
     * Get payload.
     *
     * @return payload
     */
    @NonNull
    public Payload getPayload() {
        return payload;
    }

    /**
     * Get connection id.
     *
     * @return id
     */
    @NonNull
    public String getConnectionId() {
        return connectionId;
    }

    /**
     * Get device info.
     *
     * @return device info
     */
    @NonNull
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Get medium type.
     *
     * @return medium type
     */
    public int getMediumType() {
        return mediumType;
    }

    /**
     * Get private data.
     *
     * @return private data
     */
    public byte[] getPrivateData() {
        return privateData;
    }

    /**
     * Get trust level.
     *
     * @return trust level
     */
    public int getTrustLevel() {
        return trustLevel;
    }


    public ConnectionInfo(Parcel source) {
        // DeviceInfo was written with writeParcelable, so its class name comes before its fields,
        // and readParcelable resolves it with the DeviceInfo class loader.
        deviceInfo = source.readParcelable(DeviceInfo.class.getClassLoader());
        mediumType = source.readInt();
        connectionId = source.readString();
        trustLevel = source.readInt();
        // Read as a string rather than a number, so its exact characters, leading zeros included,
        // survive the round trip.
        comparisonNumber = source.readString();
        privateData = source.createByteArray();
        // Must stay the last read, because the payload takes up the tail of the parcel as
        // writeToParcel writes it.
        readPayload(source);
    }

    public static final Creator<ConnectionInfo> CREATOR =
            new Creator<ConnectionInfo>() {
                @Override
                public ConnectionInfo createFromParcel(Parcel source) {
                    return new ConnectionInfo(source);
                }

                @Override
                public ConnectionInfo[] newArray(int size) {
                    return new ConnectionInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags passed in are handed on to DeviceInfo's own writeToParcel through
        // writeParcelable.
        dest.writeParcelable(deviceInfo, flags);
        dest.writeInt(mediumType);
        dest.writeString(connectionId);
        dest.writeInt(trustLevel);
        dest.writeString(comparisonNumber);
        dest.writeByteArray(privateData);
        // The payload writes its own class-name header and fields. It is dereferenced here, so it
        // must have been set; ConnectionInfoBuilder.setPayload refuses null.
        payload.writeToParcel(dest, flags);
    }

    @NonNull
    @Override
    public String toString() {
        // The payload is left out of this string, and private data goes through
        // PrivacyLogUtil.toLogString.
        return "ConnectionInfo{"
                + "mDeviceInfo=" + deviceInfo
                + ", mMediumType=" + mediumType
                + ", mConnectionId='" + connectionId + '\''
                + ", mTrustLevel=" + trustLevel
                + ", mComparisonNumber=" + comparisonNumber
                + ", mPrivateData=" + PrivacyLogUtil.toLogString(privateData)
                + '}';
    }

    /**
     * Get comparison number.
     *
     * @return comparison number
     */
    @NonNull
    public String getComparisonNumber() {
        return comparisonNumber;
    }

    /**
     * Connection info builder.
     */
    public static class ConnectionInfoBuilder {

        /**
         * The single instance that every setter changes and that build returns; setter calls after
         * build change that same object.
         */
        public final ConnectionInfo info;

        public ConnectionInfoBuilder() {
            info = new ConnectionInfo();
        }

        /**
         * Each builder setter forwards to the matching static setter. The setters that take
         * objects reject null with NullPointerException, while setPrivateData accepts null.
         */
        public ConnectionInfoBuilder setDeviceInfo(@NonNull DeviceInfo deviceInfo) {
            ConnectionInfo.setDeviceInfo(info, Objects.requireNonNull(deviceInfo));
            return this;
        }

        public ConnectionInfoBuilder setMediumType(int mediumType) {
            ConnectionInfo.setMediumType(info, mediumType);
            return this;
        }

        public ConnectionInfoBuilder setConnectionId(@NonNull String connectionId) {
            ConnectionInfo.setConnectionId(info, Objects.requireNonNull(connectionId));
            return this;
        }

        public ConnectionInfoBuilder setTrustLevel(int trustLevel) {
            ConnectionInfo.setTrustLevel(info, trustLevel);
            return this;
        }

        public ConnectionInfoBuilder setComparisonNumber(@NonNull String comparisonNumber) {
            ConnectionInfo.setComparisonNumber(info, Objects.requireNonNull(comparisonNumber));
            return this;
        }

        public ConnectionInfoBuilder setPrivateData(@Nullable byte[] value) {
            ConnectionInfo.setPrivateData(info, value);
            return this;
        }

        public ConnectionInfoBuilder setPayload(@NonNull Payload payload) {
            ConnectionInfo.setPayload(info, Objects.requireNonNull(payload));
            return this;
        }

        public ConnectionInfo build() {
            return info;
        }
    }

    public static void setDeviceInfo(ConnectionInfo info, DeviceInfo value) {
        info.deviceInfo = value;
    }

    public static void setMediumType(ConnectionInfo info, int value) {
        info.mediumType = value;
    }

    public static void setConnectionId(ConnectionInfo info, String value) {
        info.connectionId = value;
    }

    public static void setTrustLevel(ConnectionInfo info, int value) {
        info.trustLevel = value;
    }

    public static void setComparisonNumber(ConnectionInfo info, String value) {
        info.comparisonNumber = value;
    }

    public static void setPrivateData(ConnectionInfo info, byte[] value) {
        info.privateData = value;
    }

    public static void setPayload(ConnectionInfo info, Payload value) {
        info.payload = value;
    }

    // The payload is preceded by its class name; unknown names leave the payload unset.
    public final void readPayload(Parcel source) {
        final String className = source.readString();
        // The match is on the fully qualified name that each payload writes with
        // getClass().getName(). A subclass of one of these payloads writes its own name, so it
        // matches none of these branches.
        if (MacAddressPayload.class.getName().equals(className)) {
            payload = new MacAddressPayload(source);
        } else if (IpAddressPayload.class.getName().equals(className)) {
            payload = new IpAddressPayload(source);
        } else if (RemoteAddressPayload.class.getName().equals(className)) {
            payload = new RemoteAddressPayload(source);
        }
    }

    /**
     * Connection Payload Info.
     */
    public interface Payload {
        /**
         * Encapsulate Payload as Parcelable.
         *
         * @param dest parcel
         * @param flags flags
         */
        void writeToParcel(Parcel dest, int flags);
    }

    /**
     * Connection Mac Address Payload.
     */
    public static class MacAddressPayload implements Payload {

        @NonNull
        public final String mac;

        /**
         * Get mac.
         *
         * @return mac
         */
        @NonNull
        public String getMac() {
            return mac;
        }

        public MacAddressPayload(@NonNull String mac) {
            this.mac = Objects.requireNonNull(mac);
        }

        @NonNull
        @Override
        public String toString() {
            return "MacAddress{"
                    + "mMac='" + mac + '\''
                    + '}';
        }

        /**
         * Reads only the MAC string, because readPayload has already used up the class name;
         * unlike the public constructor, it does not check for null.
         */
        public MacAddressPayload(Parcel src) {
            this.mac = src.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The class-name header comes first, so readPayload can choose the matching
            // constructor before the MAC is read.
            dest.writeString(getClass().getName());
            dest.writeString(mac);
        }

    }

    /**
     * Connection Ip Address Payload.
     */
    public static class IpAddressPayload implements Payload {

        @NonNull
        public final String localIp;

        @NonNull
        public final String remoteIp;

        /**
         * Get local ip.
         *
         * @return local ip
         */
        @NonNull
        public String getLocalIp() {
            return localIp;
        }

        /**
         * Get remote ip.
         *
         * @return remote ip
         */
        @NonNull
        public String getRemoteIp() {
            return remoteIp;
        }

        /**
         * Only remoteIp is checked for null; localIp is stored as given.
         */
        public IpAddressPayload(@NonNull String localIp, @NonNull String remoteIp) {
            this.localIp = localIp;
            this.remoteIp = Objects.requireNonNull(remoteIp);
        }

        @NonNull
        @Override
        public String toString() {
            return "IpAddress{"
                    + "mLocalIP='" + localIp + '\''
                    + ", mRemoteIP='" + remoteIp + '\''
                    + '}';
        }

        public IpAddressPayload(Parcel src) {
            // Java evaluates arguments left to right, so the first string read becomes localIp and
            // the second remoteIp, matching the order writeToParcel writes them. A null remote IP
            // in the parcel throws NullPointerException through the checking constructor.
            this(src.readString(), src.readString());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getClass().getName());
            dest.writeString(this.localIp);
            dest.writeString(this.remoteIp);
        }

    }

    /**
     * Connection remote address.
     */
    public static class RemoteAddressPayload implements Payload {

        @NonNull
        public final String remote;

        public RemoteAddressPayload(@NonNull String remote) {
            this.remote = Objects.requireNonNull(remote);
        }

        /**
         * Get remote address.
         *
         * @return remote address
         */
        @NonNull
        public String getRemote() {
            return remote;
        }

        @NonNull
        @Override
        public String toString() {
            return "RemoteAddress{"
                    + "mRemote='" + remote + '\''
                    + '}';
        }

        public RemoteAddressPayload(Parcel src) {
            // Assigns the string read after the class name directly, without the null check that
            // the public constructor applies.
            remote = src.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getClass().getName());
            dest.writeString(remote);
        }
    }
}
