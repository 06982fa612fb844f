package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * This options is used to define the parameters of discovery.
 */
public final class StartDiscoveryOptions implements Parcelable {

    public static final Parcelable.Creator<StartDiscoveryOptions> CREATOR = new Creator<StartDiscoveryOptions>() {
        @Override
        public StartDiscoveryOptions createFromParcel(Parcel in) {
            return new StartDiscoveryOptions(in);
        }

        @Override
        public StartDiscoveryOptions[] newArray(int size) {
            return new StartDiscoveryOptions[size];
        }
    };

    private int mMediumType;

    /**
     * Defaults to the NORMAL data type's int code unless setDataType replaces it.
     */
    private int mDataType = DiscoveryEnums.MessageType.NORMAL.getType();

    private int mFrequency;

    private boolean mSameAccount;

    private boolean mLowLatency;

    private boolean mPowerSaving;

    private boolean mRealtime;

    private StartDiscoveryOptions() {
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

    /**
     * get the real time, see {@link StartDiscoveryOptions.Builder#setRealtime(boolean)}.
     *
     * @return true: realtime；false: not realtime, default
     */
    public boolean isRealtime() {
        return mRealtime;
    }

    /**
     * get the same account.
     *
     * @return true:same account; false: not same account.
     */
    public boolean isSameAccount() {
        return mSameAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public @NonNull String toString() {
        // mLowLatency and mPowerSaving are left out of this string even though they are parcelled.
        return "StartDiscoveryOptions{"
                + "mMediumType=" + mMediumType
                + ", mFrequency=" + mFrequency
                + ", mDataType=" + mDataType
                + ", mSameAccount=" + mSameAccount
                + ", mRealtime=" + mRealtime
                + "}";
    }

    public boolean isLowLatency() {
        return mLowLatency;
    }

    public boolean isPowerSaving() {
        return mPowerSaving;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three ints, then four single-byte booleans; the Parcel constructor must read them in
        // this exact order, and inserting a field breaks compatibility with the other side.
        dest.writeInt(this.mMediumType);
        dest.writeInt(this.mDataType);
        dest.writeInt(this.mFrequency);
        dest.writeByte((byte) (this.mSameAccount ? 1 : 0));
        dest.writeByte((byte) (this.mLowLatency ? 1 : 0));
        dest.writeByte((byte) (this.mPowerSaving ? 1 : 0));
        dest.writeByte((byte) (this.mRealtime ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel wrote; any nonzero byte counts as true.
     */
    private StartDiscoveryOptions(Parcel in) {
        this.mMediumType = in.readInt();
        this.mDataType = in.readInt();
        this.mFrequency = in.readInt();
        this.mSameAccount = in.readByte() != 0;
        this.mLowLatency = in.readByte() != 0;
        this.mPowerSaving = in.readByte() != 0;
        this.mRealtime = in.readByte() != 0;
    }

    /**
     * Builder for StartDiscoveryOptions
     */
    public static class Builder {
        /**
         * build() hands out this one instance with no copy, so the builder should not be reused
         * after build().
         */
        private final StartDiscoveryOptions mOptions = new StartDiscoveryOptions();

        /**
         * set data type
         *
         * @param dataType the data type, usually use {@link DiscoveryEnums.MessageType}
         * @return Builder
         */
        public Builder setDataType(@NonNull DiscoveryEnums.MessageType dataType) {
            // Throws NullPointerException on null and stores the int type code.
            mOptions.mDataType = Objects.requireNonNull(dataType).getType();
            return this;
        }

        /**
         * set discovery frequency
         *
         * @param frequency the frequency, usually use {@link DiscoveryEnums.LevelType}
         * @return Builder
         */
        public Builder setFrequency(@NonNull DiscoveryEnums.LevelType frequency) {
            // Stores the ordinal, so DiscoveryFrequency constant order is effectively part of the
            // wire format.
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
            // OR-accumulates medium bit flags; for example, adding 1 then 2 gives 3.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        /**
         * whether need the real time
         *
         * @param isRealtime true: start realtime; false: not realtime, default
         * @return Builder
         */
        public Builder setRealtime(boolean isRealtime) {
            mOptions.mRealtime = isRealtime;
            return this;
        }

        /**
         * set the same account
         *
         * @param isSameAccount true: same account; false: not same account, default
         * @return Builder
         */
        public Builder setSameAccount(boolean isSameAccount) {
            mOptions.mSameAccount = isSameAccount;
            return this;
        }

        /**
         * discovery with low latency.
         *
         * @param lowLatency low latency
         * @return Builder
         */
        public Builder setLowLatency(boolean lowLatency) {
            // Stored and parcelled on its own; nothing here stops it being set together with
            // setPowerSaving.
            mOptions.mLowLatency = lowLatency;
            return this;
        }

        /**
         * power saving
         *
         * @param powerSaving power saving
         * @return Builder
         */
        public Builder setPowerSaving(boolean powerSaving) {
            mOptions.mPowerSaving = powerSaving;
            return this;
        }

        /**
         * build start discovery options
         *
         * @return StartDiscoveryOptions
         */
        public StartDiscoveryOptions build() {
            return mOptions;
        }
    }
}
