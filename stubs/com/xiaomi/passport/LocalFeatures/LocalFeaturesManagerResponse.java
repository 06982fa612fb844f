// Stand-in for com.xiaomi.passport.LocalFeatures.LocalFeaturesManagerResponse of the sign-in
// (account) SDK (outside code): the parcelable answer channel a caller of the account's local
// features hands over; the SDK answers through it once. Here it keeps the answer it was given.
package com.xiaomi.passport.LocalFeatures;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LocalFeaturesManagerResponse implements Parcelable {
    private Bundle result;
    private int errorCode;
    private String errorMessage;

    public LocalFeaturesManagerResponse() {
    }

    protected LocalFeaturesManagerResponse(Parcel in) {
        result = in.readBundle(getClass().getClassLoader());
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    public void onResult(Bundle result) {
        this.result = result;
    }

    public void onError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Bundle getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(result);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalFeaturesManagerResponse> CREATOR = new Creator<LocalFeaturesManagerResponse>() {
        @Override
        public LocalFeaturesManagerResponse createFromParcel(Parcel in) {
            return new LocalFeaturesManagerResponse(in);
        }

        @Override
        public LocalFeaturesManagerResponse[] newArray(int size) {
            return new LocalFeaturesManagerResponse[size];
        }
    };
}
