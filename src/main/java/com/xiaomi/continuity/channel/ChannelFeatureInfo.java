/*
 * Holds a medium type, a feature name and a Bundle of feature values for one channel status query.
 * It carries them across processes in the same length-prefixed, versioned block layout as
 * ChannelConfirmOptions: CREATOR reads a size, then the version, medium type, feature string and
 * Bundle, and then seeks to the end of the block. The string constants are not used by this class
 * itself. ChannelFeatureInfoBuilder collects integer values into the Bundle before build.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.ParcelableUtil;

/**
 * ChannelFeatureInfo
 */
public class ChannelFeatureInfo implements Parcelable {
    public static final Parcelable.Creator<com.xiaomi.continuity.channel.ChannelFeatureInfo> CREATOR =
            new Parcelable.Creator<com.xiaomi.continuity.channel.ChannelFeatureInfo>() {
                @Override
                public com.xiaomi.continuity.channel.ChannelFeatureInfo createFromParcel(Parcel in) {
                    // The reader treats this int as the length of the block that follows.
                    // dataPositionForVersion marks where the block starts, so the read can end
                    // exactly at the block's end.
                    int sizeForVersion = in.readInt();
                    int dataPositionForVersion = in.dataPosition();
                    com.xiaomi.continuity.channel.ChannelFeatureInfo channelFeatureInfo = new com.xiaomi.continuity.channel.ChannelFeatureInfo(in);
                    // skip to the end of the length-prefixed block
                    in.setDataPosition(dataPositionForVersion + sizeForVersion);
                    return channelFeatureInfo;
                }

                @Override
                public com.xiaomi.continuity.channel.ChannelFeatureInfo[] newArray(int size) {
                    return new com.xiaomi.continuity.channel.ChannelFeatureInfo[size];
                }
            };

    /**
     * constant of feature
     */
    public static final String CHANNEL_STATUS_FEATURE_WIRELESS = "wireless";
    public static final String CHANNEL_STATUS_WIRELESS_LocalMcc = "wirelessLocalMcc";
    public static final String CHANNEL_STATUS_WIRELESS_RemoteMcc = "wirelessRemoteMcc";
    // transfer
    public static final String CHANNEL_STATUS_FEATURE_TRANSFER = "transfer";
    public static final String CHANNEL_STATUS_TRANSFER_SMOOTH_RTT = "transferRttSmooth";
    public static final String CHANNEL_STATUS_TRANSFER_AVG_RTT = "transferRttAvg";
    public static final String CHANNEL_STATUS_TRANSFER_MAX_RTT = "transferRttMax";
    public static final String CHANNEL_STATUS_TRANSFER_MIN_RTT = "transferRttMin";
    public static final String CHANNEL_STATUS_TRANSFER_WINDOWS_SEND = "transferWindowSend";
    public static final String CHANNEL_STATUS_TRANSFER_WINDOWS_WAIT = "transferRttWindowsWait";
    public static final String CHANNEL_STATUS_TRANSFER_CACHE_PACKET_CNT = "transferCachePacketCount";
    public static final String CHANNEL_STATUS_TRANSFER_CACHE_DATA_SIZE = "transferCacheDataSize";
    public static final String CHANNEL_STATUS_TRANSFER_BLOCK_TIME = "transferBlockTime";
    public static final String CHANNEL_STATUS_TRANSFER_THROUGHPUT = "transferThroughputKbps";

    /**
     * It is written first inside the block and skipped on read; the constructor does not branch on
     * it.
     */
    private static final int localVer = 0;
    private final String mFeatures;
    private final int mMediumType;
    private final Bundle mFeaturesValues;

    public ChannelFeatureInfo(int mediumType, String features, Bundle featuresResults) {
        mMediumType = mediumType;
        mFeatures = features;
        mFeaturesValues = featuresResults;
    }

    public ChannelFeatureInfo(Parcel in) {
        // version
        in.readInt();
        // The order here must match writeToParcel: version, medium type, features, then the
        // Bundle.
        mMediumType = in.readInt();
        mFeatures = in.readString();
        // readBundle yields null when a null Bundle was written, so getFeaturesValues may return
        // null.
        mFeaturesValues = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFeatures() {
        return mFeatures;
    }

    public Bundle getFeaturesValues() {
        // Returns the stored Bundle itself, so changes the caller makes show up in this object.
        return mFeaturesValues;
    }

    public int getMediumType() {
        return mMediumType;
    }

    @Override
    public String toString() {
        return "ChannelFeatureInfo{" + "mMediumType=" + mMediumType + ", mFeatures=" + mFeatures
                + ", mFeaturesValues=" + mFeaturesValues + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the order the Parcel constructor reads. A reader that stops early
        // still lands at the block end, because CREATOR seeks by the size.
        ParcelableUtil.writeWithLength(dest, flags, (parcel, f) -> {
            dest.writeInt(localVer);
            dest.writeInt(mMediumType);
            dest.writeString(mFeatures);
            dest.writeBundle(mFeaturesValues);
        });
    }

    /**
     * ChannelFeatureInfoBuilder
     */
    public static final class ChannelFeatureInfoBuilder {
        /**
         * mediumType defaults to 0 and features to null when their setters are not called.
         */
        public int mediumType;
        public String features;
        public Bundle featuresValues;

        /**
         * set medium type
         *
         * @param mediumType mediumType
         * @return ChannelFeatureInfoBuilder
         */
        public ChannelFeatureInfoBuilder setMediumType(int mediumType) {
            this.mediumType = mediumType;
            return this;
        }

        /**
         * set features
         *
         * @param features features
         * @return ChannelFeatureInfoBuilder
         */
        public ChannelFeatureInfoBuilder setFeatures(String features) {
            this.features = features;
            return this;
        }

        /**
         * put feature values
         *
         * @param name name
         * @param value value
         * @return ChannelFeatureInfoBuilder
         */
        public ChannelFeatureInfoBuilder putFeatureValue(@NonNull String name, int value) {
            // The Bundle is created on the first put, so a builder that was given no values builds
            // with a null Bundle.
            if (featuresValues == null) {
                featuresValues = new Bundle();
            }
            // A repeated name overwrites the earlier value; for example, putting "transferRttAvg"
            // as 10 and then 12 leaves 12.
            featuresValues.putInt(name, value);
            return this;
        }

        /**
         * build
         *
         * @return ChannelFeatureInfo
         */
        public com.xiaomi.continuity.channel.ChannelFeatureInfo build() {
            // The builder's Bundle is passed on, not copied, so further puts on this builder
            // change the built object's values.
            return new com.xiaomi.continuity.channel.ChannelFeatureInfo(mediumType, features, featuresValues);
        }
    }
}
