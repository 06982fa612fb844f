/*
 * Bundles the options a client passes when opening a connection: medium type, timeout, a confirm
 * flag, a trust level, a link address and opaque private data. Values are set through
 * ClientConnectionOptionsBuilder, whose setters forward to the public static setters that write
 * the public fields. build returns the same mutable instance that the builder holds. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import util.PrivacyLogUtil;

/**
 * The client side connect options.
 */
public final class ClientConnectionOptions implements Parcelable {

    public int mediumType;

    /**
     * Starts at 0, both here and in the no-arg constructor; the Parcel constructor overwrites it
     * with the value that was sent.
     */
    public long connectionTimeout = 0;

    public boolean confirm;

    public int trustLevel;

    public LinkAddress linkAddress;

    public byte[] privateData;

    /**
     * Get confirm.
     *
     * @return confirm
     */
    public boolean isConfirm() {
        return confirm;
    }

    /**
     * Get connection link address.
     *
     * @return link address
     */
    public LinkAddress getLinkAddress() {
        return linkAddress;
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

    /**
     * Get connection timeout.
     *
     * @return time out
     */
    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public ClientConnectionOptions() {
        this.connectionTimeout = 0;
    }

    public ClientConnectionOptions(Parcel source) {
        mediumType = source.readInt();
        connectionTimeout = source.readLong();
        // Booleans travel as one byte, written as 1 or 0, and any non-zero byte reads back as
        // true.
        confirm = source.readByte() != 0;
        trustLevel = source.readInt();
        // readParcelable reads the class name that writeParcelable stored and uses that class's
        // CREATOR. A BtLinkAddress written here therefore comes back as a BtLinkAddress through
        // its own CREATOR, with the LinkAddress class loader used to find it.
        linkAddress = source.readParcelable(LinkAddress.class.getClassLoader());
        privateData = source.createByteArray();
    }

    public static final Creator<ClientConnectionOptions> CREATOR =
            new Creator<ClientConnectionOptions>() {
                @Override
                public ClientConnectionOptions createFromParcel(Parcel source) {
                    return new ClientConnectionOptions(source);
                }

                @Override
                public ClientConnectionOptions[] newArray(int size) {
                    return new ClientConnectionOptions[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediumType);
        dest.writeLong(connectionTimeout);
        dest.writeByte((byte) (confirm ? 1 : 0));
        dest.writeInt(trustLevel);
        // Writes the concrete class name before the address's own fields, which lets the reading
        // side pick the subclass. The flags passed in are not handed on; 0 is used instead.
        dest.writeParcelable(linkAddress, 0);
        // A null array is accepted here and by the builder's setPrivateData, and createByteArray
        // in the reading constructor turns it back into null.
        dest.writeByteArray(privateData);
    }

    @NonNull
    @Override
    public String toString() {
        // Private data goes through PrivacyLogUtil.toLogString instead of the array's default
        // string form.
        return "ClientConnectionOptions{"
                + "mMediumType=" + mediumType
                + ", mConnectionTimeout=" + connectionTimeout
                + ", mConfirm=" + confirm
                + ", mTrustLevel=" + trustLevel
                + ", mLinkAddress=" + linkAddress
                + ", mPrivateData=" + PrivacyLogUtil.toLogString(privateData)
                + '}';
    }

    /**
     * Builder for {@link ClientConnectionOptions}.
     */
    public static class ClientConnectionOptionsBuilder {

        public final ClientConnectionOptions options;

        public ClientConnectionOptionsBuilder() {
            options = new ClientConnectionOptions();
        }

        public ClientConnectionOptionsBuilder setMediumType(int mediumType) {
            ClientConnectionOptions.setMediumType(options, mediumType);
            return this;
        }

        public ClientConnectionOptionsBuilder setConnectionTimeout(long connectionTimeout) {
            ClientConnectionOptions.setConnectionTimeout(options, connectionTimeout);
            return this;
        }

        public ClientConnectionOptionsBuilder setConfirm(boolean confirm) {
            ClientConnectionOptions.setConfirm(options, confirm);
            return this;
        }

        /**
         * Stores only the integer from LevelType.getType, so the enum itself is not kept; a null
         * type fails at once with NullPointerException.
         */
        public ClientConnectionOptionsBuilder setTrustLevel(@NonNull DiscoveryEnums.LevelType type) {
            ClientConnectionOptions.setTrustLevel(options, Objects.requireNonNull(type).getType());
            return this;
        }

        public ClientConnectionOptionsBuilder setLinkAddress(@NonNull LinkAddress value) {
            ClientConnectionOptions.setLinkAddress(options, Objects.requireNonNull(value));
            return this;
        }

        public ClientConnectionOptionsBuilder setPrivateData(@Nullable byte[] value) {
            ClientConnectionOptions.setPrivateData(options, value);
            return this;
        }

        public ClientConnectionOptions build() {
            return options;
        }

    }

    public static void setMediumType(ClientConnectionOptions options, int value) {
        options.mediumType = value;
    }

    public static void setConnectionTimeout(ClientConnectionOptions options, long value) {
        options.connectionTimeout = value;
    }

    public static void setConfirm(ClientConnectionOptions options, boolean value) {
        options.confirm = value;
    }

    public static void setTrustLevel(ClientConnectionOptions options, int value) {
        options.trustLevel = value;
    }

    public static void setLinkAddress(ClientConnectionOptions options, LinkAddress value) {
        options.linkAddress = value;
    }

    public static void setPrivateData(ClientConnectionOptions options, byte[] value) {
        options.privateData = value;
    }
}
