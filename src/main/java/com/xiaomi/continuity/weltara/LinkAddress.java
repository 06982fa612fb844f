/*
 * Base type for a medium-specific link address, holding only the medium type that subclasses
 * extend with their own payload. Its CREATOR reads the type int first and dispatches to the Bt,
 * P2p, Ip or WifiAware subtype. That subtype's payload constructor then reads the remaining
 * fields, so every subtype writes the type before its payload.
 */
package com.xiaomi.continuity.weltara;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/** link address.*/
public class LinkAddress implements Parcelable {
    public static final Creator<LinkAddress> CREATOR = new Creator<LinkAddress>() {
        @Override
        public LinkAddress createFromParcel(Parcel in) {
            // The type is consumed here, so each payload constructor below starts at its first
            // payload field rather than at the type.
            int mediumType = in.readInt();
            switch (mediumType) {
                case 1:
                    return new BtLinkAddress.BtLinkAddressBuilder()
                            .setMediumType(mediumType)
                            .setBt(new BtLinkAddress.Bt(in))
                            .build();
                case 32:
                    return new P2pLinkAddress.P2pLinkAddressBuilder()
                            .setMediumType(mediumType)
                            .setP2p(new P2pLinkAddress.P2p(in))
                            .build();
                case 64:
                case 128:
                case 256:
                case 512:
                case 8192:
                case 16384:
                case 1048576:
                    return new IpLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setIp(new IpLinkAddress.Ip(in))
                            .build();
                case 4096:
                    return new WifiAwareLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setWifiAware(new WifiAwareLinkAddress.WifiAware(in))
                            .build();
                // Any other type yields null and leaves whatever payload follows unread, so the
                // parcel position stays just after the type int.
                default:
                    return null;
            }
        }

        @Override
        public LinkAddress[] newArray(int size) {
            return new LinkAddress[size];
        }
    };

    @NonNull
    protected int mMediumType;

    protected LinkAddress() {
    }

    /**
     * Reads only the type. Subclass Parcel constructors call this first and then read their
     * payload, which gives the same layout that CREATOR dispatches on.
     */
    @SuppressLint("SwitchIntDef")
    public LinkAddress(Parcel in) {
        mMediumType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMediumType() {
        return mMediumType;
    }

    @Override
    public String toString() {
        return "LinkAddress{"
                + "mMediumType=" + mMediumType
                + '}';
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
    }

    /** builder.*/
    public static class LinkAddressBuilder {
        /**
         * The field is protected so subclasses of the builder can reach the instance; build
         * returns this same object on every call.
         */
        protected final LinkAddress info = new LinkAddress();

        /** build self. */
        public LinkAddress build() {
            return info;
        }

        /** set medium type.*/
        public LinkAddressBuilder setMediumType(int mediumType) {
            info.mMediumType = mediumType;
            return this;
        }
    }
}
