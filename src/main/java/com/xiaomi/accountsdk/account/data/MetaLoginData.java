package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed login state that the passport returns with a step-1 answer asking for more
 * verification; it is sent back unchanged with the step-2 login.
 */
public class MetaLoginData implements Parcelable {
    public final String sign;
    public final String qs;
    public final String callback;

    public MetaLoginData(String sign, String qs, String callback) {
        this.sign = sign;
        this.qs = qs;
        this.callback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sign);
        dest.writeString(qs);
        dest.writeString(callback);
    }

    public static final Creator<MetaLoginData> CREATOR = new Creator<MetaLoginData>() {
        @Override
        public MetaLoginData createFromParcel(Parcel in) {
            return new MetaLoginData(in.readString(), in.readString(), in.readString());
        }

        @Override
        public MetaLoginData[] newArray(int size) {
            return new MetaLoginData[size];
        }
    };
}
