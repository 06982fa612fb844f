/*
 * Carries the medium flags and data type for stopping an advertisement; it is built through the
 * nested Builder and sent across a Parcel as two plain ints. Unlike the versioned options, the
 * layout has no length or version prefix, so the Parcel constructor and writeToParcel must keep
 * exactly the same field order. mIsStatic is never written and always reads back false.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import com.xiaomi.continuity.weltara.DiscoveryEnums.MessageType;

import java.util.Objects;

public class StopAdvertisingOptions implements Parcelable {
    public static final Creator<StopAdvertisingOptions> CREATOR = new Creator<StopAdvertisingOptions>() {
        @Override
        public StopAdvertisingOptions createFromParcel(Parcel parcel) {
            return new StopAdvertisingOptions(parcel);
        }

        @Override
        public StopAdvertisingOptions[] newArray(int size) {
            return new StopAdvertisingOptions[size];
        }
    };
    /**
     * Holds MessageType.getType(), starting at the NORMAL type until the builder changes it.
     */
    public int mDataType = MessageType.NORMAL.getType();
    public boolean mIsStatic = false;
    public int mMediumType;

    public StopAdvertisingOptions() {
    }

    public StopAdvertisingOptions(StopAdvertisingConstructorTag tag) {
        this();
    }

    /**
     * Reads the two ints in the order writeToParcel writes them; the static flag is forced to
     * false because the parcel does not carry it.
     */
    public StopAdvertisingOptions(Parcel parcel) {
        this.mMediumType = parcel.readInt();
        this.mDataType = parcel.readInt();
        this.mIsStatic = false;
    }

    public static int mediumTypeOf(StopAdvertisingOptions options) {
        return options.mMediumType;
    }

    public static void assignDataType(StopAdvertisingOptions options, int value) {
        options.mDataType = value;
    }

    public static void assignIsStatic(StopAdvertisingOptions options, boolean value) {
        options.mIsStatic = value;
    }

    public static void assignMediumType(StopAdvertisingOptions options, int value) {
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
        return "StopAdvertisingOptions{mMediumType=" + this.mMediumType + ", mDataType=" + this.mDataType + '}';
    }

    /**
     * Writing a further field here would need a matching read in the Parcel constructor, since
     * there is no length prefix to let a reader skip unknown data.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mMediumType);
        parcel.writeInt(this.mDataType);
    }

    /**
     * build returns the very instance the builder mutates, so setter calls made after build still
     * change that object.
     */
    public static class Builder {
        public final StopAdvertisingOptions options;

        public Builder() {
            this.options = new StopAdvertisingOptions((StopAdvertisingConstructorTag) null);
        }

        public StopAdvertisingOptions build() {
            return this.options;
        }

        public Builder setDataType(@NonNull MessageType datatype) {
            Objects.requireNonNull(datatype);
            StopAdvertisingOptions.assignDataType(this.options, datatype.getType());
            return this;
        }

        public Builder addMediumFlags(int mediumFlags) {
            // Medium flags are ORed into the current value, so adding 0x2 to 0x1 gives 0x3, and
            // repeated calls never remove a bit.
            StopAdvertisingOptions.assignMediumType(this.options, mediumFlags | StopAdvertisingOptions.mediumTypeOf(this.options));
            return this;
        }

        public Builder setIsStatic(boolean isStatic) {
            StopAdvertisingOptions.assignIsStatic(this.options, isStatic);
            return this;
        }
    }
}
