/*
 * Holds two payload settings, a restrict flag and an integer RFCOMM class type. They are filled in
 * through the nested Builder and passed between processes as a Parcelable, whose write and read
 * steps must keep the same field order.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * options for payload configuration.
 */
public class PayloadOptions implements Parcelable {

    /**
     * Rebuilds instances on the receiving side through the Parcel constructor; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<PayloadOptions> CREATOR = new Creator<PayloadOptions>() {
        @Override
        public PayloadOptions createFromParcel(Parcel in) {
            return new PayloadOptions(in);
        }

        @Override
        public PayloadOptions[] newArray(int size) {
            return new PayloadOptions[size];
        }
    };

    private boolean mEnableOnRestrict;

    private int mRfcommClassType;

    private PayloadOptions() {
    }

    public int getRfcommClassType() {
        return mRfcommClassType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEnableOnRestrict() {
        return mEnableOnRestrict;
    }

    @Override
    public @NonNull String toString() {
        return "PayloadOptions{"
                + "mEnableOnRestrict=" + mEnableOnRestrict
                + "mRfcommClassType=" + mRfcommClassType
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here, boolean byte then int, must match the Parcel constructor, or the
        // class type would be read from the flag's bytes.
        dest.writeByte((byte) (this.mEnableOnRestrict ? 1 : 0));
        dest.writeInt(this.mRfcommClassType);
    }

    protected PayloadOptions(Parcel in) {
        // Any non-zero byte reads as true, so a flag written as 1 comes back true and one written
        // as 0 comes back false.
        this.mEnableOnRestrict = in.readByte() != 0;
        this.mRfcommClassType = in.readInt();
    }

    /**
     * Builder for PayloadOptions
     */
    public static class Builder {
        /**
         * Each builder owns one instance, and build returns that same object, so setters called
         * after build still change what was returned.
         */
        private final PayloadOptions mOptions = new PayloadOptions();

        /**
         * set the enable in restrict.
         *
         * @param isEnableOnRestrict true to enable on restrict;false not.
         * @return Builder
         */
        public Builder setEnableOnRestrict(boolean isEnableOnRestrict) {
            mOptions.mEnableOnRestrict = isEnableOnRestrict;
            return this;
        }

        /**
         * set the rfcomm class type.
         *
         * @param rfcommClassType rfcomm class type
         * @return Builder
         */
        public Builder setRfcommClassType(int rfcommClassType) {
            mOptions.mRfcommClassType = rfcommClassType;
            return this;
        }

        /**
         * build the payload options
         *
         * @return PayloadOptions
         */
        public PayloadOptions build() {
            return mOptions;
        }
    }
}
