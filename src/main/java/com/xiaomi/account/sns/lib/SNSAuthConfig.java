package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;

import xiaomi.sns.auth.SnsPlatform;

/**
 * Which third-party platform an authorization runs against and the app id registered there
 * (ActivityAuthHandler, SNSAuthResult).
 */
public class SNSAuthConfig implements Parcelable {
    public final SnsPlatform platform;
    public final String appId;

    public SNSAuthConfig(SnsPlatform platform, String appId) {
        this.platform = platform;
        this.appId = appId;
    }

    /** The read order must match writeToParcel: platform name, then app id. */
    public SNSAuthConfig(Parcel in) {
        String name = in.readString();
        platform = name == null ? null : SnsPlatform.valueOf(name);
        appId = in.readString();
    }

    public static final Creator<SNSAuthConfig> CREATOR = new Creator<SNSAuthConfig>() {
        @Override
        public SNSAuthConfig createFromParcel(Parcel in) {
            return new SNSAuthConfig(in);
        }

        @Override
        public SNSAuthConfig[] newArray(int size) {
            return new SNSAuthConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform == null ? null : platform.name());
        dest.writeString(appId);
    }
}
