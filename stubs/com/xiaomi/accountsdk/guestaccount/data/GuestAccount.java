// Stand-in for com.xiaomi.accountsdk.guestaccount.data.GuestAccount of the maker's account SDK (sign-in;
// outside code the tree lacks): a guest (not signed-in) account's ids and tokens.
package com.xiaomi.accountsdk.guestaccount.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels the four strings in field order, and the Parcel constructor reads them back in that same
 * order.
 */
public class GuestAccount implements Parcelable {
    public final String userId;
    public final String sid;
    public final String serviceToken;
    public final String security;

    public GuestAccount(String userId, String sid, String serviceToken, String security) {
        this.userId = userId;
        this.sid = sid;
        this.serviceToken = serviceToken;
        this.security = security;
    }

    protected GuestAccount(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(sid);
        dest.writeString(serviceToken);
        dest.writeString(security);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuestAccount> CREATOR = new Creator<GuestAccount>() {
        @Override
        public GuestAccount createFromParcel(Parcel in) {
            return new GuestAccount(in);
        }

        @Override
        public GuestAccount[] newArray(int size) {
            return new GuestAccount[size];
        }
    };
}
