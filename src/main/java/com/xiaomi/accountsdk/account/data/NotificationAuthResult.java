/*
 * Parcelable holder for the user id and pass token of a notification-auth answer. writeToParcel
 * and CREATOR must keep the same field order, userId then passToken, or the two strings swap
 * without any error when read back.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a notification-auth request: the user id and the pass token it authorised.
 */
public class NotificationAuthResult implements Parcelable {
    public final String userId;
    public final String passToken;

    public NotificationAuthResult(String userId, String passToken) {
        this.userId = userId;
        this.passToken = passToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(passToken);
    }

    public static final Creator<NotificationAuthResult> CREATOR = new Creator<NotificationAuthResult>() {
        @Override
        public NotificationAuthResult createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes userId,
            // matching the write order.
            return new NotificationAuthResult(in.readString(), in.readString());
        }

        @Override
        public NotificationAuthResult[] newArray(int size) {
            return new NotificationAuthResult[size];
        }
    };
}
