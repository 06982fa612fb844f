package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result data for register service.
 */
public class RegisterServiceResultData implements Parcelable {
    /**
     * Unparcelling goes through the private Parcel constructor, so a null service id survives the
     * round trip.
     */
    public static final Creator<RegisterServiceResultData> CREATOR = new Creator<RegisterServiceResultData>() {
        @Override
        public RegisterServiceResultData createFromParcel(Parcel in) {
            return new RegisterServiceResultData(in);
        }

        @Override
        public RegisterServiceResultData[] newArray(int size) {
            return new RegisterServiceResultData[size];
        }
    };

    private String mServiceId;

    private RegisterServiceResultData() {
    }

    /**
     * get the service id
     *
     * @return service id
     */
    @Nullable
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * 默认实现描述此对象中包含的特殊对象的类型。
     *
     * @return 表示存在的描述内容的位掩码
     * @see #CONTENTS_FILE_DESCRIPTOR
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public @NonNull String toString() {
        return "RegisterServiceResultData{"
                + "mServiceId=" + mServiceId
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses writeString, which allows null, so an unset id is sent as null rather than as an
        // empty string.
        dest.writeString(this.mServiceId);
    }

    private RegisterServiceResultData(Parcel in) {
        this.mServiceId = in.readString();
    }

    /**
     * registerService Result Data Builder
     */
    public static class Builder {

        /**
         * build() hands out this one instance; later setter calls on the builder mutate the built
         * result.
         */
        private final RegisterServiceResultData mResult = new RegisterServiceResultData();

        /**
         * set the service id
         *
         * @param serviceId the service id
         */
        public Builder setServiceId(@Nullable String serviceId) {
            mResult.mServiceId = serviceId;
            return this;
        }

        /**
         * build the register service result data
         *
         * @return {@link RegisterServiceResultData}
         */
        public RegisterServiceResultData build() {
            return this.mResult;
        }
    }
}
