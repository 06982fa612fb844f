package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the second login step sends: the user and service, the step-1 token and meta login data
 * from the first answer, the verification code and whether to trust this device.
 */
public class Step2LoginParams implements Parcelable {
    public final String userId;
    public final String serviceId;
    public final String step1Token;
    public final MetaLoginData metaLoginData;
    public final boolean trust;
    public final String step2code;

    private Step2LoginParams(Builder builder) {
        userId = builder.userId;
        serviceId = builder.serviceId;
        step1Token = builder.step1Token;
        metaLoginData = builder.metaLoginData;
        trust = builder.trust;
        step2code = builder.step2code;
    }

    public static class Builder {
        private String userId;
        private String serviceId;
        private String step1Token;
        private MetaLoginData metaLoginData;
        private boolean trust;
        private String step2code;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setStep1Token(String step1Token) {
            this.step1Token = step1Token;
            return this;
        }

        public Builder setMetaLoginData(MetaLoginData metaLoginData) {
            this.metaLoginData = metaLoginData;
            return this;
        }

        public Builder setTrust(boolean trust) {
            this.trust = trust;
            return this;
        }

        public Builder setStep2code(String step2code) {
            this.step2code = step2code;
            return this;
        }

        public Step2LoginParams build() {
            return new Step2LoginParams(this);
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
        dest.writeString(step1Token);
        dest.writeParcelable(metaLoginData, flags);
        dest.writeInt(trust ? 1 : 0);
        dest.writeString(step2code);
    }

    public static final Creator<Step2LoginParams> CREATOR = new Creator<Step2LoginParams>() {
        @Override
        public Step2LoginParams createFromParcel(Parcel in) {
            return new Builder().setUserId(in.readString()).setServiceId(in.readString())
                    .setStep1Token(in.readString())
                    .setMetaLoginData((MetaLoginData) in.readParcelable(MetaLoginData.class.getClassLoader()))
                    .setTrust(in.readInt() != 0).setStep2code(in.readString()).build();
        }

        @Override
        public Step2LoginParams[] newArray(int size) {
            return new Step2LoginParams[size];
        }
    };
}
