/*
 * Specializes LinkAddress for IP-based media, pairing the medium type with an Ip that holds an
 * address string and a port. The layout is the medium type int, followed by the Ip's string and
 * port only for the seven listed type values. The Parcel constructor reads the type through
 * LinkAddress and then the Ip, and writeToParcel emits the same sequence. This matches what
 * LinkAddress.CREATOR consumes when it builds an IpLinkAddress.
 */
package com.xiaomi.continuity.weltara;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.PrivacyLogUtil;

import java.util.Objects;

/**
 * ip link address.
 */
public class IpLinkAddress extends LinkAddress {
    public static final Creator<IpLinkAddress> CREATOR = new Creator<IpLinkAddress>() {
        @Override
        public IpLinkAddress createFromParcel(Parcel in) {
            return new IpLinkAddress(in);
        }

        @Override
        public IpLinkAddress[] newArray(int size) {
            return new IpLinkAddress[size];
        }
    };
    private Ip mIp;

    private IpLinkAddress() {
    }

    @SuppressLint("SwitchIntDef")
    public IpLinkAddress(Parcel in) {
        super(in);
        // This case list has to stay in step with writeToParcel and with LinkAddress.CREATOR. A
        // type outside the list carries no Ip, and mIp stays null.
        switch (mMediumType) {
            case 64:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
            case 1048576:
                mIp = new Ip(in);
                break;
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Ip getIp() {
        return mIp;
    }

    @Override
    public String toString() {
        return "IpLinkAddress{"
                + "mMediumType=" + mMediumType
                + ", mIp=" + mIp
                + '}';
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        switch (mMediumType) {
            case 64:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
            case 1048576:
                // For the listed types, mIp must have been set through Builder.setIp before
                // writing, because it is dereferenced here without a null check.
                mIp.writeToParcel(dest, flags);
                break;
            default:
                break;
        }
    }

    /** builder.*/
    public static class Builder {
        /**
         * build returns this single instance every time. setMediumType accepts any value, so a
         * type outside the list produces an address whose parcel holds only the type int.
         */
        private final IpLinkAddress mLinkAddress = new IpLinkAddress();

        /** build self. */
        public IpLinkAddress build() {
            return mLinkAddress;
        }

        /** set ip.*/
        public Builder setIp(@NonNull Ip ip) {
            Objects.requireNonNull(ip);
            mLinkAddress.mIp = ip;
            return this;
        }

        /** set medium type.*/
        public Builder setMediumType(int mediumType) {
            mLinkAddress.mMediumType = mediumType;
            return this;
        }
    }

    /**
     * Ip.
     */
    public static class Ip implements Parcelable {
        public static final Creator<Ip> CREATOR = new Creator<Ip>() {
            @Override
            public Ip createFromParcel(Parcel in) {
                return new Ip(in);
            }

            @Override
            public Ip[] newArray(int size) {
                return new Ip[size];
            }
        };
        private final String mIp;
        private final int mPort;

        /** constructor.*/
        public Ip(@NonNull String ip, int port) {
            mIp = ip;
            mPort = port;
        }

        /**
         * Reads the address string and then the port, the order writeToParcel writes them. Both
         * the outer constructor and LinkAddress.CREATOR call this right after the medium type int.
         */
        public Ip(Parcel in) {
            mIp = in.readString();
            mPort = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getIp() {
            return mIp;
        }

        public int getPort() {
            return mPort;
        }

        @NonNull
        @Override
        public String toString() {
            // The address goes through PrivacyLogUtil.maskDigits for log output instead of
            // appearing as raw text.
            return "Ip{"
                    + "mIp='" + PrivacyLogUtil.maskDigits(mIp) + '\''
                    + ", mPort=" + mPort
                    + '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mIp);
            dest.writeInt(mPort);
        }
    }
}
