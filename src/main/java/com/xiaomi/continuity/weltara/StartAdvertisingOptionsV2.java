package com.xiaomi.continuity.weltara;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

import util.ParcelableUtil;

/**
 * start advertising options. this options will define the special parameters while advertising.
 */
public final class StartAdvertisingOptionsV2 implements Parcelable {
    /**
     * class parcel version, for compatibility
     */
    public static final int CURRENT_VERSION = 2;

    /**
     * first parcel version that carries the adv ext flag
     */
    public static final int ADV_EXT_FLAG_VERSION = 1;

    /**
     * first parcel version that carries the static flag
     */
    public static final int STATIC_FLAG_VERSION = 2;

    /**
     * Wire format is an int byte length followed by the payload. Reading from start plus length
     * makes the reader skip any trailing fields it does not know about.
     */
    public static final Creator<StartAdvertisingOptionsV2> CREATOR = new Creator<StartAdvertisingOptionsV2>() {
        @Override
        public StartAdvertisingOptionsV2 createFromParcel(Parcel in) {
            // the payload is prefixed by its length, skip past it even if not fully read
            int length = in.readInt();
            int start = in.dataPosition();
            // A negative length, or one past the remaining data, is rejected before reading, so a
            // bad length cannot move the read position out of bounds.
            if (length < 0 || length > in.dataAvail()) {
                throw new BadParcelableException("Invalid StartAdvertisingOptionsV2 length: " + length);
            }
            StartAdvertisingOptionsV2 options = new StartAdvertisingOptionsV2(in);
            // Seeks past the whole payload, even if the constructor read less than the length
            // covered.
            in.setDataPosition(start + length);
            return options;
        }

        @Override
        public StartAdvertisingOptionsV2[] newArray(int size) {
            return new StartAdvertisingOptionsV2[size];
        }
    };

    private int mMediumType;

    /**
     * default is normal message
     */
    private int mDataType = DiscoveryEnums.MessageType.NORMAL.getType();

    private int mFrequency;

    /**
     * Defaults to false; the legacy-options constructor and a missing value in the parcel both
     * keep it false.
     */
    private boolean mWaitForEnvSatisfied = false;

    private boolean mWorkWhenScreenOff = false;

    /**
     * Written after the adv ext flag; a parcel older than STATIC_FLAG_VERSION keeps it false.
     */
    private boolean mIsStatic = false;

    private int mAdvExtFlag = 0;

    private StartAdvertisingOptionsV2() {
    }

    public int getAdvExtFlag() {
        return mAdvExtFlag;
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
        return "StartAdvertisingOptionsV2{"
                + "mMediumType=" + mMediumType
                + ", mDataType=" + mDataType
                + ", mFrequency=" + mFrequency
                + ", mWaitForEnvSatisfied=" + mWaitForEnvSatisfied
                + ", mIsStatic=" + mIsStatic
                + ", mWorkWhenScreenOff=" + mWorkWhenScreenOff
                + ", mAdvExtFlag=" + mAdvExtFlag
                + "}";
    }

    public boolean isStatic() {
        return mIsStatic;
    }

    public boolean isWaitForEnvSatisfied() {
        return mWaitForEnvSatisfied;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (parcel, realFlags) -> {
            // Fields are written to dest, not to the lambda's parcel argument; the length prefix
            // depends on writeWithLength measuring what lands in dest.
            writeFields(dest, parcel, realFlags);
        });
    }

    public boolean isWorkWhenScreenOff() {
        return mWorkWhenScreenOff;
    }

    private void writeFields(Parcel dest, Parcel toParcel, int flags) {
        // The version comes first so readers can decide which trailing fields exist; this value
        // must not be below STATIC_FLAG_VERSION while mIsStatic is written.
        dest.writeInt(CURRENT_VERSION);
        dest.writeInt(this.mMediumType);
        dest.writeInt(this.mDataType);
        dest.writeInt(this.mFrequency);
        dest.writeByte((byte) (this.mWaitForEnvSatisfied ? 1 : 0));
        dest.writeByte((byte) (this.mWorkWhenScreenOff ? 1 : 0));
        dest.writeInt(this.mAdvExtFlag);
        dest.writeByte((byte) (this.mIsStatic ? 1 : 0));
    }

    private StartAdvertisingOptionsV2(Parcel in) {
        // Parcels with a version below ADV_EXT_FLAG_VERSION leave mAdvExtFlag at its default of 0.
        int version = in.readInt();
        this.mMediumType = in.readInt();
        this.mDataType = in.readInt();
        this.mFrequency = in.readInt();
        this.mWaitForEnvSatisfied = in.readByte() != 0;
        this.mWorkWhenScreenOff = in.readByte() != 0;
        if (version >= ADV_EXT_FLAG_VERSION) {
            this.mAdvExtFlag = in.readInt();
        }
        if (version >= STATIC_FLAG_VERSION) {
            this.mIsStatic = in.readByte() != 0;
        }
    }

    /**
     * Copies only the three shared fields; every flag specific to V2 is reset to its default.
     */
    private StartAdvertisingOptionsV2(StartAdvertisingOptions options) {
        this.mMediumType = options.getMediumType();
        this.mDataType = options.getDataType();
        this.mFrequency = options.getFrequency();
        this.mWaitForEnvSatisfied = false;
        this.mWorkWhenScreenOff = false;
        this.mIsStatic = false;
        this.mAdvExtFlag = 0;
    }

    /**
     * 转换为兼容的options.
     *
     * @return StartAdvertisingOptions
     */
    @NonNull
    public StartAdvertisingOptions toStartAdvertisingOptions() {
        return new StartAdvertisingOptions.Builder().addMediumType(this.mMediumType)
                .setDataType(DiscoveryEnums.MessageType.fromType(this.mDataType))
                .setFrequency(DiscoveryEnums.LevelType.values()[this.mFrequency])
                .build();
    }

    /**
     * Builder for StartAdvertisingOptionsV2
     */
    public static class Builder {
        /**
         * build() returns this same instance, so later setter calls change options already built.
         */
        private final StartAdvertisingOptionsV2 mOptions = new StartAdvertisingOptionsV2();

        public Builder() {
        }

        /**
         * 兼容创建StartAdvertisingOptions
         *
         * @param options
         */
        public Builder(StartAdvertisingOptions options) {
            // Copies only the fields both classes share; the other options keep their defaults
            // until set.
            mOptions.mMediumType = options.getMediumType();
            mOptions.mDataType = options.getDataType();
            mOptions.mFrequency = options.getFrequency();
        }

        /**
         * build the start advertising options
         *
         * @return StartAdvertisingOptionsV2
         */
        public StartAdvertisingOptionsV2 build() {
            return mOptions;
        }

        /**
         * set the advertising extension flag
         *
         * @param val the advertising extension flag
         * @return StartAdvertisingOptionsV2.Builder
         */
        public Builder setAdvExtFlag(int val) {
            mOptions.mAdvExtFlag = val;
            return this;
        }

        /**
         * set the data type
         *
         * @param dataType the data type
         * @return Builder
         */
        public Builder setDataType(@NonNull DiscoveryEnums.MessageType dataType) {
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
            mOptions.mFrequency = Objects.requireNonNull(frequency).ordinal();
            return this;
        }

        /**
         * add the mediumType
         *
         * @param mediumType the mediumType
         * @return Builder
         */
        public Builder addMediumType(int mediumType) {
            // Bit flags combine by OR, so repeated calls accumulate and cannot remove a medium.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        /**
         * 是否静态广播
         *
         * @param val true，静态广播；false，动态广播
         * @return StartAdvertisingOptionsV2.Builder
         */
        public Builder setStatic(boolean val) {
            mOptions.mIsStatic = val;
            return this;
        }

        /**
         * 等待环境符合相应条件后启动广播
         *
         * @param val true，等待环境符合条件后才启动广播；false，立即启动广播
         * @return StartAdvertisingOptionsV2.Builder
         */
        public Builder setWaitForEnvSatisfied(boolean val) {
            mOptions.mWaitForEnvSatisfied = val;
            return this;
        }

        /**
         * setWorkWhenScreenOff
         *
         * @param workWhenScreenOff the workWhenScreenOff
         * @return {@link Builder}
         */
        public Builder setWorkWhenScreenOff(boolean workWhenScreenOff) {
            mOptions.mWorkWhenScreenOff = workWhenScreenOff;
            return this;
        }
    }

}
