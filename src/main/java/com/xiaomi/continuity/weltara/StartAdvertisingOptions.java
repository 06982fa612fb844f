/*
 * Describes how to advertise: a medium bitmask, a message type code and a frequency level, all
 * kept as ints. The nested Builder fills one instance, and the Parcelable methods write and read
 * the three ints in the same order. StartAdvertisingOptionsV2 can be built from this shape and
 * converted back to it.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * start advertising options. this options will define the special parameters while advertising.
 */
public final class StartAdvertisingOptions implements Parcelable {

    public static final Creator<StartAdvertisingOptions> CREATOR = new Creator<StartAdvertisingOptions>() {
        @Override
        public StartAdvertisingOptions createFromParcel(Parcel in) {
            return new StartAdvertisingOptions(in);
        }

        @Override
        public StartAdvertisingOptions[] newArray(int size) {
            return new StartAdvertisingOptions[size];
        }
    };

    private int mMediumType;

    /**
     * default is normal message
     */
    private int mDataType = DiscoveryEnums.MessageType.NORMAL.getType();

    /**
     * Stores the ordinal of a LevelType, not its type code, so turning it back into a level means
     * indexing LevelType.values(). It is zero until setFrequency is called.
     */
    private int mFrequency;

    private StartAdvertisingOptions() {
    }

    public int getDataType() {
        return mDataType;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public int getMediumType() {
        return mMediumType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public @NonNull String toString() {
        return "StartAdvertisingOptions{"
                + "mMediumType=" + mMediumType
                + ", mDataType=" + mDataType
                + ", mFrequency=" + mFrequency
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three ints in medium, data, frequency order; the Parcel constructor reads them
        // back in exactly this order.
        dest.writeInt(this.mMediumType);
        dest.writeInt(this.mDataType);
        dest.writeInt(this.mFrequency);
    }

    private StartAdvertisingOptions(Parcel in) {
        this.mMediumType = in.readInt();
        this.mDataType = in.readInt();
        this.mFrequency = in.readInt();
    }

    /**
     * Builder for StartAdvertisingOptions
     */
    public static class Builder {
        private final StartAdvertisingOptions mOptions = new StartAdvertisingOptions();

        /**
         * set the data type
         *
         * @param dataType the data type
         * @return Builder
         */
        public Builder setDataType(@NonNull DiscoveryEnums.MessageType dataType) {
            // Stores the enum's type code; a null argument throws NullPointerException before the
            // field changes.
            mOptions.mDataType = Objects.requireNonNull(dataType).getType();
            return this;
        }

        /**
         * set the frequency
         *
         * @param frequency the frequency
         * @return Builder
         */
        public Builder setFrequency(@NonNull DiscoveryEnums.LevelType frequency) {
            // Uses ordinal(), so reordering the LevelType constants changes the value sent for the
            // same level.
            mOptions.mFrequency = Objects.requireNonNull(frequency).ordinal();
            return this;
        }

        /**
         * add the medium type
         *
         * @param mediumType the medium type
         * @return Builder
         */
        public Builder addMediumType(int mediumType) {
            // ORs the given bits into the mask, so 2 then 8 yields 10, and a repeated type has no
            // further effect.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        /**
         * build the start advertising options
         *
         * @return StartAdvertisingOptions
         */
        public StartAdvertisingOptions build() {
            // Hands back the builder's own instance, so any setter called afterwards also alters
            // the built object.
            return mOptions;
        }
    }
}
