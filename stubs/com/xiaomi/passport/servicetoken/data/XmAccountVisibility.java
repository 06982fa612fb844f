// Stand-in for com.xiaomi.passport.servicetoken.data.XmAccountVisibility of the sign-in (account)
// SDK (outside code): whether the system account is visible to a calling package, as the account
// service answers it over the binder. Keeps an error code, the visibility and the account.
package com.xiaomi.passport.servicetoken.data;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

public class XmAccountVisibility implements Parcelable {
    public static final int ERROR_NONE = 0;

    public final int errorCode;
    public final boolean visible;
    public final Account account;

    public XmAccountVisibility(int errorCode, boolean visible, Account account) {
        this.errorCode = errorCode;
        this.visible = visible;
        this.account = account;
    }

    protected XmAccountVisibility(Parcel in) {
        this.errorCode = in.readInt();
        this.visible = in.readInt() != 0;
        this.account = in.readParcelable(Account.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeInt(visible ? 1 : 0);
        dest.writeParcelable(account, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XmAccountVisibility> CREATOR = new Creator<XmAccountVisibility>() {
        @Override
        public XmAccountVisibility createFromParcel(Parcel in) {
            return new XmAccountVisibility(in);
        }

        @Override
        public XmAccountVisibility[] newArray(int size) {
            return new XmAccountVisibility[size];
        }
    };
}
