/*
 * Bundles the options a server side applies to connections: a medium bitmask, a confirm flag and a
 * trust level stored as the level's type code. Values are set only through the nested Builder and
 * passed between processes as a Parcelable, where write and read must follow the same int, byte,
 * int order.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * request connection options.
 */
public final class ServerConnectionOptions implements Parcelable {

    public static final Creator<ServerConnectionOptions> CREATOR = new Creator<ServerConnectionOptions>() {
        @Override
        public ServerConnectionOptions createFromParcel(Parcel in) {
            return new ServerConnectionOptions(in);
        }

        @Override
        public ServerConnectionOptions[] newArray(int size) {
            return new ServerConnectionOptions[size];
        }
    };

    /**
     * Bitmask built up by addMediumType; it stays zero until a medium is added.
     */
    private int mMediumType;

    private boolean mConfirm;

    /**
     * Holds the getType code of a LevelType, not its ordinal, unlike the frequency fields of the
     * advertising options.
     */
    private int mTrustLevel;

    private ServerConnectionOptions() {
    }

    public int getMediumType() {
        return mMediumType;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isConfirm() {
        return mConfirm;
    }

    @Override
    public @NonNull String toString() {
        return "ServerConnectionOptions{"
                + "mMediumType=" + mMediumType
                + ", mConfirm=" + mConfirm
                + ", mTrustLevel=" + mTrustLevel
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mMediumType);
        dest.writeByte((byte) (this.mConfirm ? 1 : 0));
        dest.writeInt(this.mTrustLevel);
    }

    private ServerConnectionOptions(Parcel in) {
        this.mMediumType = in.readInt();
        // Any non-zero byte counts as confirmed.
        this.mConfirm = in.readByte() != 0;
        this.mTrustLevel = in.readInt();
    }

    /**
     * Builder for ServerConnectionOptions
     */
    public static class Builder {
        private final ServerConnectionOptions mOptions = new ServerConnectionOptions();

        /**
         * set the confirm
         *
         * @param isConfirm confirm
         * @return Builder
         */
        public Builder setConfirm(boolean isConfirm) {
            mOptions.mConfirm = isConfirm;
            return this;
        }

        /**
         * add the medium type
         *
         * @param mediumType medium type
         * @return Builder
         */
        public Builder addMediumType(int mediumType) {
            // Bits are ORed in, so adding 1 then 4 gives 5, and adding the same type twice changes
            // nothing. The builder offers no way to remove a bit.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        /**
         * set trust level
         *
         * @param trustLevel trust level
         * @return builder
         */
        public Builder setTrustLevel(@NonNull DiscoveryEnums.LevelType trustLevel) {
            // A null level throws NullPointerException here, before the field is changed.
            mOptions.mTrustLevel = Objects.requireNonNull(trustLevel).getType();
            return this;
        }

        /**
         * build the connection options
         *
         * @return ConnectionOptions
         */
        public ServerConnectionOptions build() {
            // Returns the single instance this builder owns, so further setter calls still modify
            // it.
            return mOptions;
        }
    }
}
