/*
 * Carries the result of a passport login between processes as a Parcelable. The constructor fills
 * six final fields. writeToParcel flattens them in a fixed order, and CREATOR reads them back in
 * that same order. isSuccess combines the result code with the presence of an account.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a login made through the passport UI controller service: a result code and, on
 * success, the account; when more steps are needed, what the next step needs (captcha url,
 * notification url, step-1 token and meta login data).
 */
public class MiLoginResult implements Parcelable {
    public static final int RESULT_SUCCESS = 0;

    public final int resultCode;
    public final AccountInfo accountInfo;
    public final String captchaUrl;
    public final String notificationUrl;
    public final String step1Token;
    public final MetaLoginData metaLoginData;

    public MiLoginResult(int resultCode, AccountInfo accountInfo, String captchaUrl,
            String notificationUrl, String step1Token, MetaLoginData metaLoginData) {
        this.resultCode = resultCode;
        this.accountInfo = accountInfo;
        this.captchaUrl = captchaUrl;
        this.notificationUrl = notificationUrl;
        this.step1Token = step1Token;
        this.metaLoginData = metaLoginData;
    }

    public boolean isSuccess() {
        // Both checks are needed: a zero code with a null account still counts as failure, so a
        // caller that reads accountInfo after isSuccess returns true never gets null.
        return resultCode == RESULT_SUCCESS && accountInfo != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // writeParcelable also records the class name of the object, and a null object is written
        // as null, which is why reading it back needs a class loader.
        dest.writeParcelable(accountInfo, flags);
        dest.writeString(captchaUrl);
        dest.writeString(notificationUrl);
        dest.writeString(step1Token);
        dest.writeParcelable(metaLoginData, flags);
    }

    public static final Creator<MiLoginResult> CREATOR = new Creator<MiLoginResult>() {
        @Override
        public MiLoginResult createFromParcel(Parcel in) {
            // The class's own loader is used so that AccountInfo and MetaLoginData, which sit in
            // the same package, can be found. A null written for either reads back as null.
            ClassLoader loader = MiLoginResult.class.getClassLoader();
            return new MiLoginResult(in.readInt(), (AccountInfo) in.readParcelable(loader),
                    in.readString(), in.readString(), in.readString(),
                    (MetaLoginData) in.readParcelable(loader));
        }

        @Override
        public MiLoginResult[] newArray(int size) {
            return new MiLoginResult[size];
        }
    };
}
