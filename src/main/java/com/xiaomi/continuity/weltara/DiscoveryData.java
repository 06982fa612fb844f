/*
 * Holds one discovery message (medium type, a data type code and two optional byte payloads) and
 * moves it across process boundaries as a Parcelable. The builder fills a private instance.
 * writeToParcel and the Parcel constructor share a layout of two ints followed by two
 * length-prefixed arrays, and a missing or empty array travels as a lone zero length.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.PrivacyLogUtil;

/** discovery data. */
public final class DiscoveryData implements Parcelable {
    public static final Creator<DiscoveryData> CREATOR = new Creator<DiscoveryData>() {
        @Override
        public DiscoveryData createFromParcel(Parcel in) {
            return new DiscoveryData(in);
        }

        @Override
        public DiscoveryData[] newArray(int size) {
            return new DiscoveryData[size];
        }
    };
    private int mediumType;
    private int dataType;
    @Nullable
    private byte[] data;
    @Nullable
    private byte[] extendData;

    private DiscoveryData() {
    }

    /**
     * A zero or negative length leaves the array null, so an empty array does not survive the
     * round trip: setData(new byte[0]) writes length 0, and getData returns null on the reading
     * side.
     */
    private DiscoveryData(Parcel in) {
        mediumType = in.readInt();
        dataType = in.readInt();
        final int dataLen = in.readInt();
        if (dataLen > 0) {
            data = new byte[dataLen];
            // readByteArray requires the Parcel's own stored array length to equal the size
            // allocated from the preceding int. The two agree because writeByteArray writes the
            // same array whose length was written just before it.
            in.readByteArray(data);
        }
        final int extendDataLen = in.readInt();
        if (extendDataLen > 0) {
            extendData = new byte[extendDataLen];
            in.readByteArray(extendData);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public byte[] getData() {
        return data;
    }

    /** get data type defined in {@link DiscoveryEnums.MessageType}. */
    public DiscoveryEnums.MessageType getDataType() {
        // The raw int is kept exactly as written and converted through MessageType.fromType on
        // every call, so an unrecognised code still reaches the parcel unchanged.
        return DiscoveryEnums.MessageType.fromType(dataType);
    }

    @Nullable
    public byte[] getExtendData() {
        return extendData;
    }

    /** get medium type. */
    public int getMediumType() {
        return mediumType;
    }

    @NonNull
    @Override
    public String toString() {
        return "DiscoveryData{"
                + "mMediumType=" + mediumType
                + ", mDataType=" + dataType
                + ", mData=" + PrivacyLogUtil.toLogString(data)
                + ", mExtendData=" + PrivacyLogUtil.toLogString(extendData)
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediumType);
        dest.writeInt(dataType);
        // Null and zero-length arrays are written identically, as a single 0 with no array after
        // it, which is why the reader checks the length before calling readByteArray.
        if (data == null || data.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }
        if (extendData == null || extendData.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(extendData.length);
            dest.writeByteArray(extendData);
        }
    }

    /** builder for {@link DiscoveryData}. */
    public static class DiscoveryDataBuilder {
        private final DiscoveryData info = new DiscoveryData();

        /** construct {@link DiscoveryData}. */
        public DiscoveryData build() {
            return this.info;
        }

        /** set data. */
        public DiscoveryDataBuilder setData(@Nullable byte[] data) {
            info.data = data;
            return this;
        }

        /** set data type defined in {@link DiscoveryEnums.MessageType}. */
        public DiscoveryDataBuilder setDataType(int dataType) {
            info.dataType = dataType;
            return this;
        }

        /** set extend data. */
        public DiscoveryDataBuilder setExtendData(@Nullable byte[] extendData) {
            info.extendData = extendData;
            return this;
        }

        /** set medium type. */
        public DiscoveryDataBuilder setMediumType(int mediumType) {
            info.mediumType = mediumType;
            return this;
        }
    }
}
