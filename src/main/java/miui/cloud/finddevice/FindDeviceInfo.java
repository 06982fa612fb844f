/*
 * Mutable holder for device-finding state: open and locked switches plus several identity and
 * token strings. Instances can be copied field by field, printed through a null-tolerant debug
 * string and moved across a Parcel. writeToParcel and readFromParcel use the same field order,
 * with each boolean stored as an int. A new field therefore needs the same slot in both methods,
 * and it must also be added to copyFrom and toDebugString.
 */
package miui.cloud.finddevice;

import android.os.Parcel;
import android.os.Parcelable;

public class FindDeviceInfo implements Parcelable {
    public boolean isOpen;
    public boolean isLocked;
    public String sessionUserId;
    public String displayId;
    public String fid;
    public String email;
    public String phone;
    public String findToken;

    public FindDeviceInfo() {

    }

    /**
     * Copies through copyFrom, so a null source throws NullPointerException.
     */
    public FindDeviceInfo(FindDeviceInfo info) {
        copyFrom(info);
    }

    /**
     * A null info gives the text "NULL" instead of throwing.
     */
    public static String getDebugString(FindDeviceInfo info) {
        return info == null ? "NULL" : info.toDebugString();
    }

    private String toDebugString() {
        return "FindDeviceInfo{" +
                "isOpen=" + isOpen +
                ", isLocked=" + isLocked +
                ", sessionUserId='" + sessionUserId + '\'' +
                ", displayId='" + displayId + '\'' +
                ", fid='" + fid + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", findToken='" + findToken + '\'' +
                '}';
    }

    /**
     * Shallow copy: the string references are shared with other, which must be non-null.
     */
    public void copyFrom(FindDeviceInfo other) {
        isOpen = other.isOpen;
        isLocked = other.isLocked;
        sessionUserId = other.sessionUserId;
        displayId = other.displayId;
        fid = other.fid;
        email = other.email;
        phone = other.phone;
        findToken = other.findToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        // Any nonzero int reads as true; the writer only ever emits 1 or 0.
        isOpen = source.readInt() != 0;
        isLocked = source.readInt() != 0;
        sessionUserId = source.readString();
        displayId = source.readString();
        fid = source.readString();
        email = source.readString();
        phone = source.readString();
        findToken = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isOpen ? 1 : 0);
        dest.writeInt(isLocked ? 1 : 0);
        dest.writeString(sessionUserId);
        dest.writeString(displayId);
        dest.writeString(fid);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(findToken);
    }

    /**
     * Private, so parcel input comes in only through CREATOR.
     */
    private FindDeviceInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<FindDeviceInfo> CREATOR = new Creator<FindDeviceInfo>() {
        @Override
        public FindDeviceInfo[] newArray(int size) {
            return new FindDeviceInfo[size];
        }

        @Override
        public FindDeviceInfo createFromParcel(Parcel in) {
            return new FindDeviceInfo(in);
        }
    };
}
