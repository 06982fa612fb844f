/*
 * Carries the data delivered with a channel confirmation: the trust level, a comparison number,
 * the requesting app's package and signature, the device platform type and the medium type. Values
 * come from the six-argument constructor or from a Parcel and are only read afterwards, since no
 * setters exist. The parcel layout is the six fields in a fixed order without a version or length
 * prefix, so writeToParcel and the Parcel constructor must stay in step.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Info for service {@link Channel} creation confirm.
 */
public class ConfirmInfo implements Parcelable {
    private int mTrustLevel;
    @NonNull
    private String mComparisonNumber;
    @NonNull
    private String mAppPackage;
    @NonNull
    private String mAppSignature;
    private int mDevicePlatformType;
    private int mMediumType;
    /**
     * Leaves every field at its default: zero for the ints and null for the three strings.
     */
    public ConfirmInfo(){}
   public ConfirmInfo(int trustLevel,
              @NonNull String comparisonNumber,
              @NonNull String appPackage,
              @NonNull String appSignature,
              int devicePlatformType,
              int mediumType) {
       this.mTrustLevel = trustLevel;
        this.mComparisonNumber = comparisonNumber;
        this.mAppPackage = appPackage;
        this.mAppSignature = appSignature;
        this.mDevicePlatformType = devicePlatformType;
        this.mMediumType = mediumType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull public String getAppPackage() {
        return mAppPackage;
    }

    @NonNull public String getAppSignature() {
        return mAppSignature;
    }

    @NonNull public String getComparisonNumber() {
        return mComparisonNumber;
    }

    public int getDevicePlatformType() {
        return mDevicePlatformType;
    }

    public int getMediumType() {
        return mMediumType;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    public static final Creator<ConfirmInfo> CREATOR = new Creator<ConfirmInfo>() {
        public ConfirmInfo createFromParcel(Parcel in) {
            return new ConfirmInfo(in);
        }

        public ConfirmInfo[] newArray(int size) {
            return new ConfirmInfo[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order is int, three strings, int, int, and the Parcel constructor below reads it
        // back the same way.
        dest.writeInt(mTrustLevel);
        dest.writeString(mComparisonNumber);
        dest.writeString(mAppPackage);
        dest.writeString(mAppSignature);
        dest.writeInt(mDevicePlatformType);
        dest.writeInt(mMediumType);
    }

    public ConfirmInfo(Parcel in) {
        mTrustLevel = in.readInt();
        mComparisonNumber = in.readString();
        mAppPackage = in.readString();
        mAppSignature = in.readString();
        mDevicePlatformType = in.readInt();
        mMediumType = in.readInt();
    }
}
