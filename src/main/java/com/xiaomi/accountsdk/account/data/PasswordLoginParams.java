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

    private PasswordLoginParams(b_2 builder) {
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

    /**
     * Builder: F user id, D service id, v device id, C password, s captcha code, t captcha id,
     * z hashed environment factors, A return sts url, y process notification, q build.
     */
    public static class b_2 {
        private String userId;
        private String serviceId;
        private String deviceId;
        private String password;
        private String captCode;
        private String captIck;
        private String[] hashedEnvFactors;
        private boolean returnStsUrl;
        private boolean needProcessNotification;

        public b_2 F(String userId) {
            this.userId = userId;
            return this;
        }

        public b_2 D(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public b_2 v(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public b_2 C(String password) {
            this.password = password;
            return this;
        }

        public b_2 s(String captCode) {
            this.captCode = captCode;
            return this;
        }

        public b_2 t(String captIck) {
            this.captIck = captIck;
            return this;
        }

        public b_2 z(String[] hashedEnvFactors) {
            this.hashedEnvFactors = hashedEnvFactors;
            return this;
        }

        public b_2 A(boolean returnStsUrl) {
            this.returnStsUrl = returnStsUrl;
            return this;
        }

        public b_2 y(boolean needProcessNotification) {
            this.needProcessNotification = needProcessNotification;
            return this;
        }

        public PasswordLoginParams q() {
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
            return new b_2().F(in.readString()).D(in.readString()).v(in.readString())
                    .C(in.readString()).s(in.readString()).t(in.readString())
                    .z(in.createStringArray()).A(in.readInt() != 0).y(in.readInt() != 0).q();
        }

        @Override
        public PasswordLoginParams[] newArray(int size) {
            return new PasswordLoginParams[size];
        }
    };
}
