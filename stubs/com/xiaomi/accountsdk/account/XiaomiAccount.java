// Stand-in for com.xiaomi.accountsdk.account.XiaomiAccount of the maker's account SDK (sign-in; outside
// code the tree lacks): the profile of a signed-in account as the account service hands it over.
package com.xiaomi.accountsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

public class XiaomiAccount implements Parcelable {
    public final String userId;
    public final String nickName;
    public final String avatarAddress;

    public XiaomiAccount(String userId, String nickName, String avatarAddress) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatarAddress = avatarAddress;
    }

    protected XiaomiAccount(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatarAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XiaomiAccount> CREATOR = new Creator<XiaomiAccount>() {
        @Override
        public XiaomiAccount createFromParcel(Parcel in) {
            return new XiaomiAccount(in);
        }

        @Override
        public XiaomiAccount[] newArray(int size) {
            return new XiaomiAccount[size];
        }
    };
}
