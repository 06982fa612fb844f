/*
 * Holds criteria for selecting devices, three boolean flags named for account and group matching
 * plus an integer of medium types, and sends them across a Parcel. The booleans are written as one
 * byte each, 1 or 0, followed by the int. The Parcel constructor reads them back in that order and
 * treats any non-zero byte as true. DeviceFilterBuilder sets the fields through the public static
 * setters, and build returns its one shared instance without checking any value.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Device filter.
 */
public class DeviceFilter implements Parcelable {

    public boolean sameAccount;

    public boolean sameGroup;

    /**
     * Kept separate from sameGroup; both can be true at once, since nothing here ties them
     * together.
     */
    public boolean sameNoGroup;

    /**
     * Starts at 0 from the no-arg constructor; the value is sent unchanged, and nothing in this
     * class interprets it.
     */
    public int mediumTypes;

    /**
     * Get same account.
     *
     * @return boolean
     */
    public boolean isSameAccount() {
        return sameAccount;
    }

    /**
     * Get same group.
     *
     * @return boolean
     */
    public boolean isSameGroup() {
        return sameGroup;
    }

    /**
     * Get same no group.
     *
     * @return boolean
     */
    public boolean isSameNoGroup() {
        return sameNoGroup;
    }

    /**
     * Get medium types.
     *
     * @return medium type
     */
    public int getMediumTypes() {
        return mediumTypes;
    }

    public DeviceFilter() {
        this.mediumTypes = 0;
    }

    public DeviceFilter(Parcel source) {
        // Reads must follow the write order exactly, because the bytes carry no labels; swapping
        // two byte reads would silently swap the flags.
        sameAccount = source.readByte() != 0;
        sameGroup = source.readByte() != 0;
        sameNoGroup = source.readByte() != 0;
        mediumTypes = source.readInt();
    }

    public static final Creator<DeviceFilter> CREATOR = new Creator<DeviceFilter>() {
        @Override
        public DeviceFilter createFromParcel(Parcel source) {
            return new DeviceFilter(source);
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (sameAccount ? 1 : 0));
        dest.writeByte((byte) (sameGroup ? 1 : 0));
        dest.writeByte((byte) (sameNoGroup ? 1 : 0));
        dest.writeInt(mediumTypes);
    }

    @NonNull
    @Override
    public String toString() {
        // Lists the medium types first, while the parcel puts them last.
        return "DeviceFilter {"
                + "mMediumTypes=" + mediumTypes
                + ", mSameAccount=" + sameAccount
                + ", mSameGroup=" + sameGroup
                + ", mSameNoGroup=" + sameNoGroup
                + '}';
    }

    /**
     * Builder for {@link DeviceFilter}.
     */
    public static class DeviceFilterBuilder {

        /**
         * Created in the constructor and changed by every setter; build returns it without
         * copying.
         */
        public final DeviceFilter filter;

        public DeviceFilterBuilder() {
            this.filter = new DeviceFilter();
        }

        public DeviceFilterBuilder setSameAccount(boolean sameAccount) {
            DeviceFilter.setSameAccount(filter, sameAccount);
            return this;
        }

        public DeviceFilterBuilder setSameGroup(boolean sameGroup) {
            DeviceFilter.setSameGroup(filter, sameGroup);
            return this;
        }

        public DeviceFilterBuilder setSameNoGroup(boolean sameNoGroup) {
            DeviceFilter.setSameNoGroup(filter, sameNoGroup);
            return this;
        }

        public DeviceFilterBuilder setMediumTypes(int mediumTypes) {
            DeviceFilter.setMediumTypes(filter, mediumTypes);
            return this;
        }

        public DeviceFilter build() {
            return filter;
        }
    }

    public static void setSameAccount(DeviceFilter filter, boolean value) {
        filter.sameAccount = value;
    }

    public static void setSameGroup(DeviceFilter filter, boolean value) {
        filter.sameGroup = value;
    }

    public static void setSameNoGroup(DeviceFilter filter, boolean value) {
        filter.sameNoGroup = value;
    }

    public static void setMediumTypes(DeviceFilter filter, int value) {
        filter.mediumTypes = value;
    }
}
