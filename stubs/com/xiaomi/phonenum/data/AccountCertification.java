// Stand-in for com.xiaomi.phonenum.data.AccountCertification of the phone-number SDK of the sign-in
// service (outside code): a certificate that a phone number belongs to a SIM slot, sent to the
// phone-number service for checking. Keeps the slot, the number and the certificate token.
package com.xiaomi.phonenum.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountCertification implements Parcelable {
    public final int slotId;
    public final String hashedPhoneNumber;
    public final String activatorToken;

    public AccountCertification(int slotId, String hashedPhoneNumber, String activatorToken) {
        this.slotId = slotId;
        this.hashedPhoneNumber = hashedPhoneNumber;
        this.activatorToken = activatorToken;
    }

    protected AccountCertification(Parcel in) {
        this.slotId = in.readInt();
        this.hashedPhoneNumber = in.readString();
        this.activatorToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slotId);
        dest.writeString(hashedPhoneNumber);
        dest.writeString(activatorToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountCertification> CREATOR = new Creator<AccountCertification>() {
        @Override
        public AccountCertification createFromParcel(Parcel in) {
            return new AccountCertification(in);
        }

        @Override
        public AccountCertification[] newArray(int size) {
            return new AccountCertification[size];
        }
    };
}
