// Stand-in for the base error entity of the smart-home SDK (com.xiaomi.smarthome.core.entity,
// outside code): a code, a detail message and an optional extra, parcelable; NetError and
// PluginError extend it.
package com.xiaomi.smarthome.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Error implements Parcelable {
    private final int code;
    private final String detail;
    private final String extra;

    public Error(int code, String detail) {
        this(code, detail, null);
    }

    public Error(int code, String detail, String extra) {
        this.code = code;
        this.detail = detail;
        this.extra = extra;
    }

    public Error(Parcel parcel) {
        this.code = parcel.readInt();
        this.detail = parcel.readString();
        this.extra = parcel.readString();
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(detail);
        out.writeString(extra);
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", detail=" + detail + ", extra=" + extra + "}";
    }
}
