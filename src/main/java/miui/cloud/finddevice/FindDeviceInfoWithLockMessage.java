/*
 * Bundles the find-device status and the owner's lock-screen message into one Parcelable so both
 * cross a binder call together. writeToParcel and the private Parcel constructor mirror each
 * other, each part behind its own presence marker, so either part can be null on both sides.
 */
package miui.cloud.finddevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The find-device status fetched from the server together with the owner's lock-screen message.
 */
public class FindDeviceInfoWithLockMessage implements Parcelable {
    /**
     * Either field may be null; a null part is written as marker 0 and is read back as null.
     */
    public FindDeviceInfo findDeviceInfo;
    public LockMessage lockMessage;

    public FindDeviceInfoWithLockMessage(FindDeviceInfo findDeviceInfo, LockMessage lockMessage) {
        this.findDeviceInfo = findDeviceInfo;
        this.lockMessage = lockMessage;
    }

    /**
     * Null-tolerant: returns "NULL" for a null info instead of throwing.
     */
    public static String getDebugString(FindDeviceInfoWithLockMessage info) {
        return info == null ? "NULL" : "FindDeviceInfoWithLockMessage{" +
                "findDeviceInfo=" + FindDeviceInfo.getDebugString(info.findDeviceInfo) +
                ", lockMessage=" + LockMessage.getDebugString(info.lockMessage) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each part is preceded by an int marker: 1 when the part follows and 0 for null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (findDeviceInfo != null) {
            dest.writeInt(1);
            findDeviceInfo.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        if (lockMessage != null) {
            dest.writeInt(1);
            lockMessage.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    private FindDeviceInfoWithLockMessage(Parcel in) {
        // Reads in the same order writeToParcel writes: the findDeviceInfo marker and body first,
        // then lockMessage. Any non-zero marker counts as present, and swapping the order on one
        // side would misread every field after it.
        findDeviceInfo = in.readInt() != 0 ? FindDeviceInfo.CREATOR.createFromParcel(in) : null;
        lockMessage = in.readInt() != 0 ? LockMessage.CREATOR.createFromParcel(in) : null;
    }

    /**
     * Parcelable requires this public static CREATOR; readers unparcel through createFromParcel,
     * which hands the parcel to the private constructor.
     */
    public static final Creator<FindDeviceInfoWithLockMessage> CREATOR = new Creator<FindDeviceInfoWithLockMessage>() {
        @Override
        public FindDeviceInfoWithLockMessage[] newArray(int size) {
            return new FindDeviceInfoWithLockMessage[size];
        }

        @Override
        public FindDeviceInfoWithLockMessage createFromParcel(Parcel in) {
            return new FindDeviceInfoWithLockMessage(in);
        }
    };
}
