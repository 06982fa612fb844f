/*
 * Carries one immutable int, the RTM sync-send support value, across a Parcel inside a
 * length-prefixed block that begins with a format version. The nested Builder collects the value,
 * starting at 0, and build creates a new instance on each call. writeFields emits the version and
 * then the value, and CREATOR reads them back in the same order before jumping to the end of the
 * block.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import util.ParcelableUtil;

public class SystemDataRtm implements Parcelable {
    public static final Creator<SystemDataRtm> CREATOR = new Creator<SystemDataRtm>() {
        @Override
        public SystemDataRtm createFromParcel(Parcel parcel) {
            // The fields are written as a length-prefixed block; skip past its end after reading.
            int len = parcel.readInt();
            int startPos = parcel.dataPosition();
            // Java evaluates arguments left to right, so parcel.readInt() consumes the version int
            // before the constructor reads the value; the next line then jumps over any fields a
            // later version added.
            SystemDataRtm createObj = new SystemDataRtm(parcel, parcel.readInt());
            parcel.setDataPosition(startPos + len);
            return createObj;
        }

        @Override
        public SystemDataRtm[] newArray(int size) {
            return new SystemDataRtm[size];
        }
    };
    private static final int localVer = 2;
    private static final int verAddSystemDataRtm = 2;
    private final int mRtmSupportSyncSend;

    public SystemDataRtm(int supportSyncSend, SystemDataRtmConstructorTag tag) {
        this(supportSyncSend);
    }

    private SystemDataRtm(int supportSyncSend) {
        this.mRtmSupportSyncSend = supportSyncSend;
    }

    /**
     * Expects the parcel positioned just past the version int, as CREATOR leaves it, and reads
     * only the single value field.
     */
    public SystemDataRtm(Parcel parcel, int remoteVer) {
        this.mRtmSupportSyncSend = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRtmSupportSyncSend() {
        return this.mRtmSupportSyncSend;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        SystemDataRtm self = this;
        // The length-prefixed write pairs with CREATOR, which reads the length first and uses it
        // to find the end of the block.
        ParcelableUtil.writeWithLength(parcel, flags, (dest, parcelFlags) -> self.writeFields(dest, parcelFlags));
    }

    private void writeFields(Parcel dest, int parcelFlags) {
        // format version
        dest.writeInt(2);
        dest.writeInt(this.mRtmSupportSyncSend);
    }

    public static final class Builder {
        public int rtmSupportSyncSend = 0;

        /**
         * Unlike the option builders, build makes a fresh instance each time, so later setter
         * calls do not affect results already returned.
         */
        public SystemDataRtm build() {
            return new SystemDataRtm(this.rtmSupportSyncSend, null);
        }

        public Builder setRtmSupportSyncSend(int rtmSupportSyncSend) {
            this.rtmSupportSyncSend = rtmSupportSyncSend;
            return this;
        }
    }
}
