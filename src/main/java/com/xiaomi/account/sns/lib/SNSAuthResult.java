/*
 * Holds an SNSAuthConfig and a sid string as the payload of a successful authorization. It parcels
 * the config first and the sid second, and it reads them back in that same order.
 */
package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSAuthResult implements Parcelable {

    /**
     * 授权Config配置信息.
     */
    public final SNSAuthConfig config;
    public final String sid;

    public SNSAuthResult(SNSAuthConfig config, String sid) {
        this.config = config;
        this.sid = sid;
    }

    public SNSAuthResult(Parcel in) {
        // The SNSAuthConfig class loader lets the nested Parcelable be found; the config must be
        // read before the sid.
        config = in.readParcelable(SNSAuthConfig.class.getClassLoader());
        sid = in.readString();
    }

    public static final Creator<SNSAuthResult> CREATOR = new Creator<SNSAuthResult>() {
        @Override
        public SNSAuthResult createFromParcel(Parcel in) {
            return new SNSAuthResult(in);
        }

        @Override
        public SNSAuthResult[] newArray(int size) {
            return new SNSAuthResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The caller's flags are passed on to the nested config.
        dest.writeParcelable(config, flags);
        dest.writeString(sid);
    }
}
