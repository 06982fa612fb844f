/*
 * Carries an ISNSAuthResponse callback across a Parcel by its binder. writeToParcel writes the
 * callback as a strong binder, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads that binder back.
 */
package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;

import xiaomi.sns.auth.ISNSAuthResponse;

public class SNSAuthResponse implements Parcelable {

    public final ISNSAuthResponse callback;

    public SNSAuthResponse(ISNSAuthResponse callback) {
        this.callback = callback;
    }

    /**
     * Must read exactly what writeToParcel writes: one strong binder.
     */
    public SNSAuthResponse(Parcel in) {
        // asInterface returns the local object in-process, or a proxy for a remote binder
        callback = ISNSAuthResponse.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<SNSAuthResponse> CREATOR = new Creator<SNSAuthResponse>() {
        @Override
        public SNSAuthResponse createFromParcel(Parcel in) {
            return new SNSAuthResponse(in);
        }

        @Override
        public SNSAuthResponse[] newArray(int size) {
            return new SNSAuthResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the callback's binder, so the receiving side gets a reference to the
        // sender's callback object rather than a copy.
        dest.writeStrongInterface(callback);
    }
}
