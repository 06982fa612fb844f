/*
 * Holds the settings for starting a discovery scan and moves them across a Parcel in a versioned,
 * length-prefixed form. Callers fill an instance in one of two ways: through the nested Builder,
 * whose setters call the static assign helpers on a single shared instance, or by converting a
 * StartDiscoveryOptions. toStartDiscoveryOptions converts back but keeps only the medium, data
 * type, frequency and four boolean flags. writeFieldsToParcel and the Parcel constructor must list
 * fields in the same order. The range fields are gated on version 1, and the privacy,
 * extension-flag and scan-period fields on version 2. mIsStatic is never written, so every
 * parceled copy reads it back as false.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import com.xiaomi.continuity.weltara.DiscoveryEnums.LevelType;
import com.xiaomi.continuity.weltara.DiscoveryEnums.MessageType;
import com.xiaomi.continuity.weltara.DiscoveryEnums.RangeStrategy;
import com.xiaomi.continuity.weltara.DiscoveryEnums.ScanPeriod;
import util.ParcelableUtil;

import java.util.Objects;

public final class StartDiscoveryOptionsV2 implements Parcelable {
    public static final Creator<StartDiscoveryOptionsV2> CREATOR = new Creator<StartDiscoveryOptionsV2>() {
        @Override
        public StartDiscoveryOptionsV2 createFromParcel(Parcel parcel) {
            // The fields are written as a length-prefixed block; skip past its end after reading.
            int len = parcel.readInt();
            int startPos = parcel.dataPosition();
            // The null tag picks the two-argument constructor, which only delegates to the Parcel
            // constructor.
            StartDiscoveryOptionsV2 createObj = new StartDiscoveryOptionsV2(parcel, null);
            // Jumping to startPos + len passes over any trailing fields a newer writer appended
            // beyond what this reader knows, so the next object in the parcel starts at the right
            // offset; for example, if len is 64 and this reader consumed 60 bytes, the last 4 are
            // skipped.
            parcel.setDataPosition(startPos + len);
            return createObj;
        }

        @Override
        public StartDiscoveryOptionsV2[] newArray(int size) {
            return new StartDiscoveryOptionsV2[size];
        }
    };
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    /**
     * VERSION_LATEST equals VERSION_2, the same value writeFieldsToParcel writes as its version;
     * the Parcel constructor reads the fields added in each version only when the incoming version
     * is at least that number.
     */
    public static final int VERSION_LATEST = VERSION_2;
    /**
     * Holds a ScanPeriod ordinal; each constructor first sets it to ScanPeriod.NONE.ordinal(), so
     * parcels older than version 2 keep that default.
     */
    public int mDiscAutoScanPeriod;
    public int mDiscExtFlag = 0;
    public boolean mLowLatency;
    public boolean mPowerSaving;
    public int mFrequency;
    public boolean mIsStatic = false;
    public int mMediumType;
    public int mPrivacySecurity = 0;
    public boolean mRealtime;
    public boolean mWaitForEnvSatisfied = false;
    /**
     * Holds MessageType.getType() rather than an ordinal, whereas frequency, range strategy and
     * scan period store enum ordinals and so depend on the enums' declaration order.
     */
    public int mDataType = MessageType.NORMAL.getType();
    /**
     * Stays at RangeStrategy.NONE's ordinal unless a setter changes it or a version 1 or later
     * parcel supplies it.
     */
    public int mRangeStrategy = RangeStrategy.NONE.ordinal();
    public int mRangeGearType = 0;
    public boolean mSameAccount;
    public boolean mWorkWhenScreenOff = false;

    public StartDiscoveryOptionsV2(Parcel parcel) {
        this.mDiscAutoScanPeriod = ScanPeriod.NONE.ordinal();
        // The version read here decides which optional blocks follow; a version 0 parcel stops
        // after the six flag bytes and leaves range, privacy, extension flag and scan period at
        // their defaults.
        int ver = parcel.readInt();
        this.mMediumType = parcel.readInt();
        this.mDataType = parcel.readInt();
        this.mFrequency = parcel.readInt();
        // Each boolean travels as one byte, where any nonzero value means true; these six reads
        // must stay in the same order as the writeByte calls in writeFieldsToParcel.
        this.mSameAccount = parcel.readByte() != 0;
        this.mLowLatency = parcel.readByte() != 0;
        this.mPowerSaving = parcel.readByte() != 0;
        this.mRealtime = parcel.readByte() != 0;
        this.mWaitForEnvSatisfied = parcel.readByte() != 0;
        this.mWorkWhenScreenOff = parcel.readByte() != 0;
        // The static flag is not part of the parcel format, so a deserialized copy reports false
        // whatever the sender had set.
        this.mIsStatic = false;
        // Example: a version 1 parcel reads the range strategy and gear type here but skips the
        // next block, leaving privacy 0, extension flag 0 and scan period at
        // ScanPeriod.NONE.ordinal().
        if (ver >= 1) {
            this.mRangeStrategy = parcel.readInt();
            this.mRangeGearType = parcel.readInt();
        }
        if (ver >= 2) {
            this.mPrivacySecurity = parcel.readInt();
            this.mDiscExtFlag = parcel.readInt();
            this.mDiscAutoScanPeriod = parcel.readInt();
        }
    }

    public StartDiscoveryOptionsV2() {
        this.mDiscAutoScanPeriod = ScanPeriod.NONE.ordinal();
    }

    /**
     * The tag only selects this overload and its value is ignored, so CREATOR passes null.
     */
    public StartDiscoveryOptionsV2(Parcel parcel, StartDiscoveryConstructorTag tag) {
        this(parcel);
    }

    public StartDiscoveryOptionsV2(StartDiscoveryConstructorTag tag) {
        this();
    }

    /**
     * This accessor and the assign helpers below read or write fields directly with no validation;
     * every Builder setter goes through them.
     */
    public static int mediumTypeOf(StartDiscoveryOptionsV2 options) {
        return options.mMediumType;
    }

    public static void assignDataType(StartDiscoveryOptionsV2 options, int value) {
        options.mDataType = value;
    }

    public static void assignDiscAutoScanPeriod(StartDiscoveryOptionsV2 options, int value) {
        options.mDiscAutoScanPeriod = value;
    }

    public static void assignDiscExtFlag(StartDiscoveryOptionsV2 options, int value) {
        options.mDiscExtFlag = value;
    }

    public static void assignFrequency(StartDiscoveryOptionsV2 options, int value) {
        options.mFrequency = value;
    }

    public static void assignIsStatic(StartDiscoveryOptionsV2 options, boolean value) {
        options.mIsStatic = value;
    }

    public static void assignMediumType(StartDiscoveryOptionsV2 options, int value) {
        options.mMediumType = value;
    }

    public static void assignPrivacySecurity(StartDiscoveryOptionsV2 options, int value) {
        options.mPrivacySecurity = value;
    }

    public static void assignRangeGearType(StartDiscoveryOptionsV2 options, int value) {
        options.mRangeGearType = value;
    }

    public static void assignRangeStrategy(StartDiscoveryOptionsV2 options, int value) {
        options.mRangeStrategy = value;
    }

    public static void assignRealtime(StartDiscoveryOptionsV2 options, boolean value) {
        options.mRealtime = value;
    }

    public static void assignSameAccount(StartDiscoveryOptionsV2 options, boolean value) {
        options.mSameAccount = value;
    }

    public static void assignLowLatency(StartDiscoveryOptionsV2 options, boolean value) {
        options.mLowLatency = value;
    }

    public static void assignPowerSaving(StartDiscoveryOptionsV2 options, boolean value) {
        options.mPowerSaving = value;
    }

    public static void assignWaitForEnvSatisfied(StartDiscoveryOptionsV2 options, boolean value) {
        options.mWaitForEnvSatisfied = value;
    }

    public static void assignWorkWhenScreenOff(StartDiscoveryOptionsV2 options, boolean value) {
        options.mWorkWhenScreenOff = value;
    }

    /**
     * Copies only the seven values StartDiscoveryOptions exposes; wait-for-environment,
     * screen-off, static, privacy and extension flag are reset, and range strategy and gear type
     * keep their field defaults.
     */
    public StartDiscoveryOptionsV2(StartDiscoveryOptions options) {
        this.mDiscAutoScanPeriod = ScanPeriod.NONE.ordinal();
        this.mMediumType = options.getMediumType();
        this.mDataType = options.getDataType();
        this.mFrequency = options.getFrequency();
        this.mSameAccount = options.isSameAccount();
        this.mLowLatency = options.isLowLatency();
        this.mPowerSaving = options.isPowerSaving();
        this.mRealtime = options.isRealtime();
        this.mWaitForEnvSatisfied = false;
        this.mWorkWhenScreenOff = false;
        this.mIsStatic = false;
        this.mPrivacySecurity = 0;
        this.mDiscExtFlag = 0;
        this.mDiscAutoScanPeriod = ScanPeriod.NONE.ordinal();
    }

    public int getDataType() {
        return this.mDataType;
    }

    public int getDiscAutoScanPeriod() {
        return this.mDiscAutoScanPeriod;
    }

    public int getDiscExtFlag() {
        return this.mDiscExtFlag;
    }

    public int getFrequency() {
        return this.mFrequency;
    }

    public int getMediumType() {
        return this.mMediumType;
    }

    public int getPrivacySecurity() {
        return this.mPrivacySecurity;
    }

    public int getRangeGearType() {
        return this.mRangeGearType;
    }

    public int getRangeStrategy() {
        return this.mRangeStrategy;
    }

    public boolean isRealtime() {
        return this.mRealtime;
    }

    public boolean isSameAccount() {
        return this.mSameAccount;
    }

    public boolean isLowLatency() {
        return this.mLowLatency;
    }

    public boolean isPowerSaving() {
        return this.mPowerSaving;
    }

    public boolean isStatic() {
        return this.mIsStatic;
    }

    public boolean isWaitForEnvSatisfied() {
        return this.mWaitForEnvSatisfied;
    }

    public boolean isWorkWhenScreenOff() {
        return this.mWorkWhenScreenOff;
    }

    /**
     * Always writes the version 2 layout, so every field the Parcel constructor gates on versions
     * 1 and 2 is present; a new field has to go after mDiscAutoScanPeriod, with its read guarded
     * by a higher version check.
     */
    public final void writeFieldsToParcel(Parcel parcel, Parcel target, int flags) {
        // format version
        parcel.writeInt(2);
        parcel.writeInt(this.mMediumType);
        parcel.writeInt(this.mDataType);
        parcel.writeInt(this.mFrequency);
        parcel.writeByte(this.mSameAccount ? (byte) 1 : 0);
        parcel.writeByte(this.mLowLatency ? (byte) 1 : 0);
        parcel.writeByte(this.mPowerSaving ? (byte) 1 : 0);
        parcel.writeByte(this.mRealtime ? (byte) 1 : 0);
        parcel.writeByte(this.mWaitForEnvSatisfied ? (byte) 1 : 0);
        parcel.writeByte(this.mWorkWhenScreenOff ? (byte) 1 : 0);
        parcel.writeInt(this.mRangeStrategy);
        parcel.writeInt(this.mRangeGearType);
        parcel.writeInt(this.mPrivacySecurity);
        parcel.writeInt(this.mDiscExtFlag);
        parcel.writeInt(this.mDiscAutoScanPeriod);
    }

    @NonNull
    public StartDiscoveryOptions toStartDiscoveryOptions() {
        // Only medium, data type, frequency and the four boolean flags survive this conversion;
        // range, privacy, extension flag, scan period, static, wait-for-environment and screen-off
        // settings are dropped.
        return new StartDiscoveryOptions.Builder()
                .addMediumType(this.mMediumType)
                .setDataType(MessageType.fromType(this.mDataType))
                .setFrequency(LevelType.values()[this.mFrequency])
                .setSameAccount(this.mSameAccount)
                .setLowLatency(this.mLowLatency)
                .setPowerSaving(this.mPowerSaving)
                .setRealtime(this.mRealtime)
                .build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        return "StartDiscoveryOptionsV2{mMediumType=" + this.mMediumType + ", mFrequency=" + this.mFrequency + ", mDataType=" + this.mDataType + ", mSameAccount=" + this.mSameAccount + ", mRealtime=" + this.mRealtime + ", mWaitForEnvSatisfied=" + this.mWaitForEnvSatisfied + ", mIsStatic=" + this.mIsStatic + ", mWorkWhenScreenOff=" + this.mWorkWhenScreenOff + ", mRangeStrategy=" + this.mRangeStrategy + ", mRangeGearType=" + this.mRangeGearType + ", mPrivacySecurity=" + this.mPrivacySecurity + ", mDiscExtFlag=" + this.mDiscExtFlag + ", mDiscAutoScanPeriod=" + this.mDiscAutoScanPeriod + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        StartDiscoveryOptionsV2 self = this;
        // The lambda hands field writing to writeFieldsToParcel inside
        // ParcelableUtil.writeWithLength; CREATOR reads a leading length int and then jumps to the
        // end of that block, so the two must stay paired.
        ParcelableUtil.writeWithLength(parcel, flags, (target, targetFlags) -> self.writeFieldsToParcel(parcel, target, targetFlags));
    }

    /**
     * Every setter mutates the single options instance created in the constructor, and build
     * returns that same reference, so a setter called after build still changes the already built
     * object.
     */
    public static class Builder {
        public final StartDiscoveryOptionsV2 options;

        public Builder() {
            this.options = new StartDiscoveryOptionsV2((StartDiscoveryConstructorTag) null);
        }

        /**
         * Copies the same seven values as the outer class's StartDiscoveryOptions constructor, but
         * leaves every other field at its declaration default instead of resetting it explicitly.
         */
        public Builder(StartDiscoveryOptions options) {
            this.options = new StartDiscoveryOptionsV2((StartDiscoveryConstructorTag) null);
            StartDiscoveryOptionsV2.assignMediumType(this.options, options.getMediumType());
            StartDiscoveryOptionsV2.assignDataType(this.options, options.getDataType());
            StartDiscoveryOptionsV2.assignFrequency(this.options, options.getFrequency());
            StartDiscoveryOptionsV2.assignSameAccount(this.options, options.isSameAccount());
            StartDiscoveryOptionsV2.assignLowLatency(this.options, options.isLowLatency());
            StartDiscoveryOptionsV2.assignPowerSaving(this.options, options.isPowerSaving());
            StartDiscoveryOptionsV2.assignRealtime(this.options, options.isRealtime());
        }

        public StartDiscoveryOptionsV2 build() {
            return this.options;
        }

        public Builder setDataType(@NonNull MessageType datatype) {
            Objects.requireNonNull(datatype);
            StartDiscoveryOptionsV2.assignDataType(this.options, datatype.getType());
            return this;
        }

        public Builder setDiscAutoScanPeriod(@NonNull ScanPeriod autoScanPeriod) {
            // There is no explicit null check here, but a null argument still fails with
            // NullPointerException when ordinal() is called.
            StartDiscoveryOptionsV2.assignDiscAutoScanPeriod(this.options, autoScanPeriod.ordinal());
            return this;
        }

        public Builder setDiscExtFlag(int discExtFlag) {
            StartDiscoveryOptionsV2.assignDiscExtFlag(this.options, discExtFlag);
            return this;
        }

        public Builder setFrequency(@NonNull LevelType frequencyValue) {
            Objects.requireNonNull(frequencyValue);
            StartDiscoveryOptionsV2.assignFrequency(this.options, frequencyValue.ordinal());
            return this;
        }

        public Builder addMediumFlags(int mediumFlags) {
            // Flags accumulate by bitwise OR: with an existing medium of 0x1, adding 0x4 yields
            // 0x5, and nothing in the builder clears a bit once set.
            StartDiscoveryOptionsV2.assignMediumType(this.options, mediumFlags | StartDiscoveryOptionsV2.mediumTypeOf(this.options));
            return this;
        }

        public Builder setPrivacySecurity(int privacySecurity) {
            StartDiscoveryOptionsV2.assignPrivacySecurity(this.options, privacySecurity);
            return this;
        }

        public Builder setRangeGearType(int gearType) {
            StartDiscoveryOptionsV2.assignRangeGearType(this.options, gearType);
            return this;
        }

        public Builder setRangeStrategy(@NonNull RangeStrategy strategy) {
            Objects.requireNonNull(strategy);
            StartDiscoveryOptionsV2.assignRangeStrategy(this.options, strategy.ordinal());
            return this;
        }

        public Builder setRealtime(boolean realtime) {
            StartDiscoveryOptionsV2.assignRealtime(this.options, realtime);
            return this;
        }

        public Builder setSameAccount(boolean sameAccount) {
            StartDiscoveryOptionsV2.assignSameAccount(this.options, sameAccount);
            return this;
        }

        public Builder setLowLatency(boolean lowLatency) {
            StartDiscoveryOptionsV2.assignLowLatency(this.options, lowLatency);
            return this;
        }

        public Builder setPowerSaving(boolean powerSaving) {
            StartDiscoveryOptionsV2.assignPowerSaving(this.options, powerSaving);
            return this;
        }

        public Builder setIsStatic(boolean isStatic) {
            StartDiscoveryOptionsV2.assignIsStatic(this.options, isStatic);
            return this;
        }

        public Builder setWaitForEnvSatisfied(boolean waitForEnv) {
            StartDiscoveryOptionsV2.assignWaitForEnvSatisfied(this.options, waitForEnv);
            return this;
        }

        public Builder setWorkWhenScreenOff(boolean workWhenScreenOff) {
            StartDiscoveryOptionsV2.assignWorkWhenScreenOff(this.options, workWhenScreenOff);
            return this;
        }
    }
}
