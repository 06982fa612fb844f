/*
 * Carries the result of an NFC read event (a flag, a DeviceInfoV2 and optional user data) inside a
 * versioned, length-prefixed parcel block. writeToParcel hands the field writes to
 * ParcelableUtil.writeWithLength. createFromParcel reads a size int, checks that the block fits in
 * the parcel, and reads a version int and then the fields. It finally jumps to the block end, so
 * whatever follows in the parcel is read from the right place.
 */
package com.xiaomi.continuity.weltara;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.ParcelableUtil;

import java.util.Arrays;

/**
 * EventNfcReadInfo.
 */
public final class EventNfcReadInfo implements Parcelable {
    public static final Creator<EventNfcReadInfo> CREATOR = new Creator<EventNfcReadInfo>() {
        @Override
        public EventNfcReadInfo createFromParcel(Parcel in) {
            // The size counts bytes from the position just after this int, which is why the start
            // is taken from dataPosition after the read.
            final int prSize = in.readInt();
            int dataSize = in.dataPosition();
            final int blockEnd = blockEnd(in, dataSize, prSize);
            final int beanVer = in.readInt();
            EventNfcReadInfo info = new EventNfcReadInfo(in, beanVer);
            // Reading past the declared end means the fields and the size disagree, so the parcel
            // is rejected rather than leaving later readers misaligned. Reading less than the
            // block is allowed, and the rest is skipped below.
            if (in.dataPosition() > blockEnd) {
                throw new BadParcelableException("EventNfcReadInfo overran its block");
            }
            // skip to the end of the length-prefixed block
            in.setDataPosition(blockEnd);
            return info;
        }

        @Override
        public EventNfcReadInfo[] newArray(final int size) {
            return new EventNfcReadInfo[size];
        }
    };
    private static final int localVer = 0;
    private int flag = 0;
    private DeviceInfoV2 deviceInfo;
    private byte[] userData;

    private EventNfcReadInfo() {
    }

    private static int blockEnd(Parcel in, int start, int size) {
        // Written as a subtraction so start plus size cannot overflow int. With dataSize 100 and
        // start 8, a size of 92 gives an end of 100, while a size of 93 fails because 8 > 100 -
        // 93.
        if (size < 0 || start > in.dataSize() - size) {
            throw new BadParcelableException("Invalid block size " + size);
        }
        return start + size;
    }

    private EventNfcReadInfo(Parcel in, int beanVer) {
        flag = in.readInt();
        deviceInfo = in.readParcelable(DeviceInfoV2.class.getClassLoader());
        int userDataLen = in.readInt();
        // A null or empty user data array is written as length 0, so both read back as a null
        // field.
        if (userDataLen > 0) {
            userData = new byte[userDataLen];
            in.readByteArray(userData);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DeviceInfoV2 getDeviceInfo() {
        return deviceInfo;
    }

    public int getFlag() {
        return flag;
    }

    public byte[] getUserData() {
        return userData;
    }

    @NonNull
    @Override
    public String toString() {
        return "EventNfcReadInfo{"
                + "mFlag=" + flag
                + ", mDeviceInfo=" + deviceInfo
                + ", mUserData=" + Arrays.toString(userData)
                + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (Parcel sub, int subFlag) -> {
            dest.writeInt(localVer);
            dest.writeInt(flag);
            dest.writeParcelable(deviceInfo, flags);
            if (userData == null || userData.length == 0) {
                dest.writeInt(0);
            } else {
                dest.writeInt(userData.length);
                dest.writeByteArray(userData);
            }
        });
    }

    /** builder. */
    public static class EventNfcReadInfoBuilder {
        private final EventNfcReadInfo info = new EventNfcReadInfo();

        /** build info. */
        public EventNfcReadInfo build() {
            return info;
        }

        /** set device info. */
        public EventNfcReadInfoBuilder setDeviceInfo(DeviceInfoV2 deviceInfo) {
            info.deviceInfo = deviceInfo;
            return this;
        }

        /** set flag. */
        public EventNfcReadInfoBuilder setFlag(int flag) {
            info.flag = flag;
            return this;
        }

        /** set user data. */
        public EventNfcReadInfoBuilder setUserData(byte[] userData) {
            info.userData = userData;
            return this;
        }
    }
}
