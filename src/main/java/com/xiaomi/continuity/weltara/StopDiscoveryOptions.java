/*
 * Carries the medium flags and data type for stopping a discovery scan; it is built through the
 * nested Builder and sent across a Parcel as two plain ints. No length or version prefix is
 * written, so the Parcel constructor and writeToParcel must keep exactly the same field order. The
 * static flag set through the builder is not parceled, and a received copy always has it false.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import com.xiaomi.continuity.weltara.DiscoveryEnums.MessageType;

import java.util.Objects;

public class StopDiscoveryOptions implements Parcelable {
    public static final Creator<StopDiscoveryOptions> CREATOR = new Creator<StopDiscoveryOptions>() {
        @Override
        public StopDiscoveryOptions createFromParcel(Parcel parcel) {
            return new StopDiscoveryOptions(parcel);
        }

        @Override
        public StopDiscoveryOptions[] newArray(int size) {
            return new StopDiscoveryOptions[size];
        }
    };
    /**
     * Holds MessageType.getType(), with NORMAL as the starting type.
     */
    public int mDataType = MessageType.NORMAL.getType();
    public boolean mIsStatic = false;
    public int mMediumType;

    public StopDiscoveryOptions() {
    }

    public StopDiscoveryOptions(StopDiscoveryConstructorTag tag) {
        this();
    }

    /**
     * Mirrors writeToParcel: medium type first, then data type; the static flag is reset to false
     * because it never crosses the parcel.
     */
    public StopDiscoveryOptions(Parcel parcel) {
        this.mMediumType = parcel.readInt();
        this.mDataType = parcel.readInt();
        this.mIsStatic = false;
    }

    public static int mediumTypeOf(StopDiscoveryOptions options) {
        return options.mMediumType;
    }

    public static void assignDataType(StopDiscoveryOptions options, int value) {
        options.mDataType = value;
    }

    public static void assignIsStatic(StopDiscoveryOptions options, boolean value) {
        options.mIsStatic = value;
    }

    public static void assignMediumType(StopDiscoveryOptions options, int value) {
        options.mMediumType = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDataType() {
        return this.mDataType;
    }

    public int getMediumType() {
        return this.mMediumType;
    }

    public boolean isStatic() {
        return this.mIsStatic;
    }

    @Override
    @NonNull
    public String toString() {
        return "StopDiscoveryOptions{mMediumType=" + this.mMediumType + ", mDataType=" + this.mDataType + ", mIsStatic=" + this.mIsStatic + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mMediumType);
        parcel.writeInt(this.mDataType);
    }

    /**
     * The builder owns one instance and build returns that same reference rather than a copy, so
     * later setter calls affect an already built object.
     */
    public static class Builder {
        public final StopDiscoveryOptions options;

        public Builder() {
            this.options = new StopDiscoveryOptions((StopDiscoveryConstructorTag) null);
        }

        public StopDiscoveryOptions build() {
            return this.options;
        }

        public Builder setDataType(@NonNull MessageType datatype) {
            Objects.requireNonNull(datatype);
            StopDiscoveryOptions.assignDataType(this.options, datatype.getType());
            return this;
        }

        public Builder addMediumFlags(int mediumFlags) {
            // Bits are merged by OR, so adding 0x4 to an existing 0x1 stores 0x5, and the builder
            // offers no way to clear a bit.
            StopDiscoveryOptions.assignMediumType(this.options, mediumFlags | StopDiscoveryOptions.mediumTypeOf(this.options));
            return this;
        }

        public Builder setIsStatic(boolean isStatic) {
            StopDiscoveryOptions.assignIsStatic(this.options, isStatic);
            return this;
        }
    }
}
