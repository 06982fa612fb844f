package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a password login sends to the passport: the user, the service to sign in to, the device,
 * the password, the captcha answer and its id, the hashed environment factors, and whether the
 * answer should carry the sts url and whether a notification step may be processed.
 */
public class PasswordLoginParams implements Parcelable {
    public final String userId;
    public final String serviceId;
    public final String deviceId;
    public final String password;
    public final String captCode;
    public final String captIck;
    public final String[] hashedEnvFactors;
    public final boolean returnStsUrl;
    public final boolean needProcessNotification;

    private PasswordLoginParams(Builder builder) {
        userId = builder.userId;
        serviceId = builder.serviceId;
        deviceId = builder.deviceId;
        password = builder.password;
        captCode = builder.captCode;
        captIck = builder.captIck;
        hashedEnvFactors = builder.hashedEnvFactors;
        returnStsUrl = builder.returnStsUrl;
        needProcessNotification = builder.needProcessNotification;
    }

    public static class Builder {
        private String userId;
        private String serviceId;
        private String deviceId;
        private String password;
        private String captCode;
        private String captIck;
        private String[] hashedEnvFactors;
        private boolean returnStsUrl;
        private boolean needProcessNotification;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setCaptCode(String captCode) {
            this.captCode = captCode;
            return this;
        }

        public Builder setCaptIck(String captIck) {
            this.captIck = captIck;
            return this;
        }

        public Builder setHashedEnvFactors(String[] hashedEnvFactors) {
            this.hashedEnvFactors = hashedEnvFactors;
            return this;
        }

        public Builder setReturnStsUrl(boolean returnStsUrl) {
            this.returnStsUrl = returnStsUrl;
            return this;
        }

        public Builder setNeedProcessNotification(boolean needProcessNotification) {
            this.needProcessNotification = needProcessNotification;
            return this;
        }

        public PasswordLoginParams build() {
            return new PasswordLoginParams(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(serviceId);
        dest.writeString(deviceId);
        dest.writeString(password);
        dest.writeString(captCode);
        dest.writeString(captIck);
        dest.writeStringArray(hashedEnvFactors);
        dest.writeInt(returnStsUrl ? 1 : 0);
        dest.writeInt(needProcessNotification ? 1 : 0);
    }

    public static final Creator<PasswordLoginParams> CREATOR = new Creator<PasswordLoginParams>() {
        @Override
        public PasswordLoginParams createFromParcel(Parcel in) {
            return new Builder().setUserId(in.readString()).setServiceId(in.readString())
                    .setDeviceId(in.readString()).setPassword(in.readString())
                    .setCaptCode(in.readString()).setCaptIck(in.readString())
                    .setHashedEnvFactors(in.createStringArray()).setReturnStsUrl(in.readInt() != 0)
                    .setNeedProcessNotification(in.readInt() != 0).build();
        }

        @Override
        public PasswordLoginParams[] newArray(int size) {
            return new PasswordLoginParams[size];
        }
    };
}
