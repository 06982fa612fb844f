package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-in account as the passport returns it: the user id, its encrypted form, the pass token
 * and the psecurity that go with it, and the service the login was made for.
 */
public class AccountInfo implements Parcelable {
    public final String userId;
    public final String encryptedUserId;
    public final String passToken;
    public final String psecurity;
    public final String serviceId;

    private AccountInfo(Builder builder) {
        userId = builder.userId;
        encryptedUserId = builder.encryptedUserId;
        passToken = builder.passToken;
        psecurity = builder.psecurity;
        serviceId = builder.serviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getPsecurity() {
        return psecurity;
    }

    public String getServiceId() {
        return serviceId;
    }

    public static class Builder {
        private String userId;
        private String encryptedUserId;
        private String passToken;
        private String psecurity;
        private String serviceId;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder encryptedUserId(String encryptedUserId) {
            this.encryptedUserId = encryptedUserId;
            return this;
        }

        public Builder passToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder psecurity(String psecurity) {
            this.psecurity = psecurity;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setUserId(String userId) {
            return userId(userId);
        }

        public Builder setEncryptedUserId(String encryptedUserId) {
            return encryptedUserId(encryptedUserId);
        }

        public Builder setPassToken(String passToken) {
            return passToken(passToken);
        }

        public Builder setPsecurity(String psecurity) {
            return psecurity(psecurity);
        }

        public AccountInfo build() {
            return new AccountInfo(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(encryptedUserId);
        dest.writeString(passToken);
        dest.writeString(psecurity);
        dest.writeString(serviceId);
    }

    private AccountInfo(Parcel in) {
        userId = in.readString();
        encryptedUserId = in.readString();
        passToken = in.readString();
        psecurity = in.readString();
        serviceId = in.readString();
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
