/*
 * Specializes LinkAddress for medium type 32, pairing it with a P2p record of MAC, SSID, password,
 * channel, IP and port. Parceling writes the type int and, only when it is 32, the six P2p fields
 * in a fixed order. The Parcel constructor and LinkAddress.CREATOR read the same sequence, so the
 * P2p read and write orders must change together.
 */
package com.xiaomi.continuity.weltara;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.PrivacyLogUtil;

import java.util.Objects;

/**
 * p2p link address.
 */
public class P2pLinkAddress extends LinkAddress {
    public static final Creator<P2pLinkAddress> CREATOR = new Creator<P2pLinkAddress>() {
        @Override
        public P2pLinkAddress createFromParcel(Parcel in) {
            return new P2pLinkAddress(in);
        }

        @Override
        public P2pLinkAddress[] newArray(int size) {
            return new P2pLinkAddress[size];
        }
    };
    private P2p mP2p;

    private P2pLinkAddress() {
    }

    @SuppressLint("SwitchIntDef")
    public P2pLinkAddress(Parcel in) {
        super(in);
        // Only type 32 is followed by a P2p payload; for any other value mP2p stays null and
        // nothing more is read.
        switch (mMediumType) {
            case 32:
                mP2p = new P2p(in);
                break;
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public P2p getP2p() {
        return mP2p;
    }

    @Override
    public String toString() {
        return "P2pLinkAddress{"
                + "mMediumType=" + mMediumType
                + ", mP2p=" + mP2p
                + '}';
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        switch (mMediumType) {
            case 32:
                // mP2p is dereferenced directly, so an address of type 32 needs setP2p called
                // before it is written.
                mP2p.writeToParcel(dest, flags);
                break;
            default:
                break;
        }
    }

    /** p2p link address builder. */
    public static class P2pLinkAddressBuilder {
        /**
         * build hands back this one instance each time, so later setter calls change addresses
         * already built.
         */
        private final P2pLinkAddress info = new P2pLinkAddress();

        public P2pLinkAddress build() {
            return this.info;
        }

        public P2pLinkAddressBuilder setMediumType(int mediumType) {
            this.info.mMediumType = mediumType;
            return this;
        }

        /**
         * Rejects null, but setMediumType is independent of it, so the caller must pair type 32
         * with a P2p for the payload to be parceled.
         */
        public P2pLinkAddressBuilder setP2p(@NonNull P2p p2p) {
            Objects.requireNonNull(p2p);
            this.info.mP2p = p2p;
            return this;
        }
    }

    /**
     * P2p.
     */
    public static class P2p implements Parcelable {
        public static final Creator<P2p> CREATOR = new Creator<P2p>() {
            @Override
            public P2p createFromParcel(Parcel in) {
                return new P2p(in);
            }

            @Override
            public P2p[] newArray(int size) {
                return new P2p[size];
            }
        };
        private final String mMac;
        private final String mSsid;
        private final String mPwd;
        private final int mChannel;
        private final String mIp;
        private final int mPort;

        /** construction. */
        public P2p(String mac, String ssid, String pwd, int channel, String ip, int port) {
            mMac = mac;
            mSsid = ssid;
            mPwd = pwd;
            mChannel = channel;
            mIp = ip;
            mPort = port;
        }

        /**
         * Reads strings and ints interleaved exactly as writeToParcel writes them: MAC, SSID,
         * password, channel, IP, port. A mismatch in any position shifts every field after it.
         */
        public P2p(Parcel in) {
            mMac = in.readString();
            mSsid = in.readString();
            mPwd = in.readString();
            mChannel = in.readInt();
            mIp = in.readString();
            mPort = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getChannel() {
            return mChannel;
        }

        public String getIp() {
            return mIp;
        }

        public String getMac() {
            return mMac;
        }

        public int getPort() {
            return mPort;
        }

        public String getPwd() {
            return mPwd;
        }

        public String getSsid() {
            return mSsid;
        }

        @NonNull
        @Override
        public String toString() {
            // Each string field goes through a PrivacyLogUtil mask before it reaches the output,
            // and the password appears under the label mPsw.
            return "P2p{"
                    + "mMac='" + PrivacyLogUtil.maskMacString(mMac) + '\''
                    + ", mSsid='" + PrivacyLogUtil.maskEdges(mSsid) + '\''
                    + ", mPsw='" + PrivacyLogUtil.maskEdges(mPwd) + '\''
                    + ", mChannel=" + mChannel
                    + ", mIp='" + PrivacyLogUtil.maskDigits(mIp) + '\''
                    + ", mPort=" + mPort
                    + '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMac);
            dest.writeString(mSsid);
            dest.writeString(mPwd);
            dest.writeInt(mChannel);
            dest.writeString(mIp);
            dest.writeInt(mPort);
        }

    }
}
