/*
 * Describes a link address that, for medium type 1, also holds a Bluetooth MAC wrapped in the
 * nested Bt parcelable. The parcel layout is the inherited medium type as an int, followed by the
 * Bt's string only when that type is 1, and the Parcel constructor and writeToParcel must agree on
 * this condition. Instances come either from CREATOR or from the builder, which sets the medium
 * type and the Bt separately, the latter through the public static setBt.
 */
package com.xiaomi.continuity.weltara;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

import util.PrivacyLogUtil;

/**
 * Bt link address.
 */
public class BtLinkAddress extends LinkAddress {

    private Bt bt;

    /**
     * Private, so outside code gets instances only through BtLinkAddressBuilder or CREATOR; bt
     * stays null until setBt is called.
     */
    private BtLinkAddress() {
    }

    @SuppressLint("SwitchIntDef")
    public BtLinkAddress(Parcel source) {
        mMediumType = source.readInt();
        // Only medium type 1 carries a Bt address in the parcel.
        if (mMediumType == 1) {
            bt = new Bt(source);
        }
    }

    public static class Bt implements Parcelable {

        private final String mMac;

        public Bt(String mac) {
            mMac = mac;
        }

        public Bt(Parcel source) {
            mMac = source.readString();
        }

        public static final Creator<Bt> CREATOR = new Creator<Bt>() {
            @Override
            public Bt createFromParcel(Parcel source) {
                return new Bt(source);
            }

            @Override
            public Bt[] newArray(int size) {
                return new Bt[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMac);
        }

        /**
         * Get bt mac.
         *
         * @return mac
         */
        public String getMac() {
            return mMac;
        }

        @NonNull
        @Override
        public String toString() {
            // The MAC goes through PrivacyLogUtil.maskMacString rather than being printed as is,
            // and BtLinkAddress.toString reuses this form through its bt field.
            return "Bt{"
                + "mMac='" + PrivacyLogUtil.maskMacString(mMac) + '\''
                + '}';
        }
    }

    public static final Creator<BtLinkAddress> CREATOR = new Creator<BtLinkAddress>() {
        @Override
        public BtLinkAddress createFromParcel(Parcel source) {
            return new BtLinkAddress(source);
        }

        @Override
        public BtLinkAddress[] newArray(int size) {
            return new BtLinkAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        // A Bt set together with any medium type other than 1 is not written, so it reads back as
        // null on the receiving side. With type 1, bt must already be set because it is
        // dereferenced here.
        if (mMediumType == 1) {
            bt.writeToParcel(dest, flags);
        }
    }

    /**
     * Get bt.
     *
     * @return bt
     */
    public Bt getBt() {
        return bt;
    }

    @Override
    public String toString() {
        return "BtLinkAddress{"
            + "mMediumType=" + mMediumType
            + ", mBt=" + bt
            + '}';
    }

    /**
     * Builder for {@link BtLinkAddress}.
     */
    public static class BtLinkAddressBuilder {

        public final BtLinkAddress address;

        public BtLinkAddressBuilder() {
            address = new BtLinkAddress();
        }

        /**
         * Writes the field inherited from LinkAddress directly; pair type 1 with setBt so
         * writeToParcel has a Bt to write.
         */
        public BtLinkAddressBuilder setMediumType(int mediumType) {
            address.mMediumType = mediumType;
            return this;
        }

        public BtLinkAddressBuilder setBt(@NonNull Bt bt) {
            BtLinkAddress.setBt(address, Objects.requireNonNull(bt));
            return this;
        }

        public BtLinkAddress build() {
            return address;
        }
    }

    public static void setBt(BtLinkAddress address, Bt value) {
        address.bt = value;
    }
}
