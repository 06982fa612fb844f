/*
 * Carries one service-token answer between processes as a Parcelable. PassportAccountManager
 * builds it from the system's stored auth token and puts the same value in both ssecurity and
 * security. j_2 hands it back to PassportAccountManager to drop the token from the system's cache.
 */
package com.xiaomi.passport.servicetoken;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service token of the signed-in account: the service id, the token, its security values and the
 * user id.
 */
public class ServiceTokenResult implements Parcelable {
    public final String sid;
    public final String serviceToken;
    public final String ssecurity;
    public final String security;
    public final String userId;

    public ServiceTokenResult(String sid, String serviceToken, String ssecurity, String security, String userId) {
        this.sid = sid;
        this.serviceToken = serviceToken;
        this.ssecurity = ssecurity;
        this.security = security;
        this.userId = userId;
    }

    /**
     * Must read the five strings in the same order writeToParcel writes them. Swapping two would
     * quietly move, say, the token into ssecurity on the receiving side.
     */
    protected ServiceTokenResult(Parcel in) {
        this.sid = in.readString();
        this.serviceToken = in.readString();
        this.ssecurity = in.readString();
        this.security = in.readString();
        this.userId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(serviceToken);
        dest.writeString(ssecurity);
        dest.writeString(security);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceTokenResult> CREATOR = new Creator<ServiceTokenResult>() {
        @Override
        public ServiceTokenResult createFromParcel(Parcel in) {
            return new ServiceTokenResult(in);
        }

        @Override
        public ServiceTokenResult[] newArray(int size) {
            return new ServiceTokenResult[size];
        }
    };

    /**
     * Prints only sid and userId, so logging a result does not show the token or either security
     * value.
     */
    @Override
    public String toString() {
        return "ServiceTokenResult{sid=" + sid + ", userId=" + userId + "}";
    }
}
