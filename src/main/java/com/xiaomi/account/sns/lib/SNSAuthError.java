/*
 * Turns a Throwable into two strings, its message and the full stack trace text, so a failure can
 * be sent across processes in a Parcel. writeToParcel and the Parcel constructor handle the fields
 * in the same order, message first and then trace.
 */
package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SNSAuthError implements Parcelable {
    public final String errorMessage;
    //参考Log.getStackTraceString
    public final String stackTrace;

    public SNSAuthError(Throwable throwable) {
        // getMessage may return null; Parcel's writeString and readString carry a null through, so
        // errorMessage can still be null after a round trip.
        this.errorMessage = throwable.getMessage();
        this.stackTrace = Log.getStackTraceString(throwable);
    }

    public SNSAuthError(Parcel in) {
        // The read order must match writeToParcel, or the two fields come out swapped.
        errorMessage = in.readString();
        stackTrace = in.readString();
    }

    public static final Creator<SNSAuthError> CREATOR = new Creator<SNSAuthError>() {
        @Override
        public SNSAuthError createFromParcel(Parcel in) {
            return new SNSAuthError(in);
        }

        @Override
        public SNSAuthError[] newArray(int size) {
            return new SNSAuthError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorMessage);
        dest.writeString(stackTrace);
    }

    @Override
    public String toString() {
        return "SNSAuthError{" +
                "errorMessage='" + errorMessage + '\'' +
                ", stackTrace='" + stackTrace + '\'' +
                '}';
    }
}
