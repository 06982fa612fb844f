// Stand-in for com.xiaomi.accountsdk.service.DeviceInfoResult of the maker's account SDK (sign-in;
// outside code the tree lacks): the device info the passport service returns.
package com.xiaomi.accountsdk.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfoResult implements Parcelable {
    public final Bundle deviceInfo;
    public final int errorCode;
    public final String errorMessage;

    public DeviceInfoResult(Bundle deviceInfo, int errorCode, String errorMessage) {
        this.deviceInfo = deviceInfo;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    protected DeviceInfoResult(Parcel in) {
        deviceInfo = in.readBundle(DeviceInfoResult.class.getClassLoader());
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(deviceInfo);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfoResult> CREATOR = new Creator<DeviceInfoResult>() {
        @Override
        public DeviceInfoResult createFromParcel(Parcel in) {
            return new DeviceInfoResult(in);
        }

        @Override
        public DeviceInfoResult[] newArray(int size) {
            return new DeviceInfoResult[size];
        }
    };
}
