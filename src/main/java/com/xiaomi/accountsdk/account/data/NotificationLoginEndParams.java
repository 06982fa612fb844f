/*
 * Parcelable holder of the three strings that end a notification login. The parcel layout is just
 * userId, serviceId and passToken, written and read in that order, and null strings come back as
 * null.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What ends a login that went through the notification (web) step: the user, the service, and
 * the pass token the notification page handed back.
 */
public class NotificationLoginEndParams implements Parcelable {
    public final String userId;
    public final String serviceId;
    public final String passToken;

    public NotificationLoginEndParams(String userId, String serviceId, String passToken) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.passToken = passToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(serviceId);
        dest.writeString(passToken);
    }

    public static final Creator<NotificationLoginEndParams> CREATOR = new Creator<NotificationLoginEndParams>() {
        @Override
        public NotificationLoginEndParams createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the three reads line up with the three
            // writes. Adding a field means changing both sides at the same position.
            return new NotificationLoginEndParams(in.readString(), in.readString(), in.readString());
        }

        @Override
        public NotificationLoginEndParams[] newArray(int size) {
            return new NotificationLoginEndParams[size];
        }
    };
}
