/*
 * Carries a message id inside the same versioned, length-prefixed parcel block used by
 * EventNfcReadInfo: a size int, a version int, then the id. Reading checks that the declared size
 * fits in the remaining parcel and rejects a read that runs past the block. It then jumps to the
 * block end, so extra bytes inside the block do not disturb what follows.
 */
package com.xiaomi.continuity.weltara;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.ParcelableUtil;

/**
 * payload.
 */
public class PayloadInfo implements Parcelable {
    public static final Creator<PayloadInfo> CREATOR = new Creator<PayloadInfo>() {
        @Override
        public PayloadInfo createFromParcel(Parcel in) {
            final int prSize = in.readInt();
            int dataSize = in.dataPosition();
            // Throws BadParcelableException for a negative size, or for one larger than the bytes
            // left after the size int, as checked in blockEnd.
            final int blockEnd = blockEnd(in, dataSize, prSize);
            final int beanVer = in.readInt();
            PayloadInfo info = new PayloadInfo(in, beanVer);
            if (in.dataPosition() > blockEnd) {
                throw new BadParcelableException("PayloadInfo overran its block");
            }
            // skip to the end of the length-prefixed block
            in.setDataPosition(blockEnd);
            return info;
        }

        @Override
        public PayloadInfo[] newArray(final int size) {
            return new PayloadInfo[size];
        }
    };

    /**
     * parcel layout version.
     */
    private static final int localVer = 0;
    /**
     * 消息id，由业务设置.
     */
    private int mMsgId;

    /**
     * constructor.
     */
    public PayloadInfo() {
        mMsgId = 0;
    }

    /**
     * Reads only the id. The caller has already consumed the size and version ints and moves the
     * position to the block end afterwards.
     */
    public PayloadInfo(Parcel in, int beanVer) {
        mMsgId = in.readInt();
    }

    private static int blockEnd(Parcel in, int start, int size) {
        if (size < 0 || start > in.dataSize() - size) {
            throw new BadParcelableException("Invalid block size " + size);
        }
        return start + size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMsgId() {
        return mMsgId;
    }

    @NonNull
    @Override
    public String toString() {
        return "PayloadInfo{"
                + "mMsgId=" + mMsgId
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (Parcel sub, int subFlag) -> {
            // The version int is written ahead of the id because createFromParcel reads it before
            // calling the Parcel constructor.
            dest.writeInt(localVer);
            dest.writeInt(mMsgId);
        });
    }

    /**
     * builder.
     */
    public static class Builder {
        private final PayloadInfo mInfo = new PayloadInfo();

        /** build self. */
        public PayloadInfo build() {
            return mInfo;
        }

        /** set msg id. */
        public Builder setMsgId(int msgId) {
            mInfo.mMsgId = msgId;
            return this;
        }
    }
}
