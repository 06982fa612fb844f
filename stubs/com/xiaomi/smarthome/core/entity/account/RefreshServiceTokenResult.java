// Stand-in for com.xiaomi.smarthome.core.entity.account.RefreshServiceTokenResult of the smart-home
// (IoT) SDK (outside code): a service token the SDK's account service fetched anew, handed back in a
// Bundle under "result".
package com.xiaomi.smarthome.core.entity.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a service token, user id, security value and time difference, writing them to a Parcel in
 * the order the Parcel constructor reads them.
 */
public class RefreshServiceTokenResult implements Parcelable {
    public final String serviceToken;
    public final String cUserId;
    public final String ssecurity;
    public final long timeDiff;

    public RefreshServiceTokenResult(String serviceToken, String cUserId, String ssecurity, long timeDiff) {
        this.serviceToken = serviceToken;
        this.cUserId = cUserId;
        this.ssecurity = ssecurity;
        this.timeDiff = timeDiff;
    }

    protected RefreshServiceTokenResult(Parcel in) {
        serviceToken = in.readString();
        cUserId = in.readString();
        ssecurity = in.readString();
        timeDiff = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceToken);
        dest.writeString(cUserId);
        dest.writeString(ssecurity);
        dest.writeLong(timeDiff);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RefreshServiceTokenResult> CREATOR = new Creator<RefreshServiceTokenResult>() {
        @Override
        public RefreshServiceTokenResult createFromParcel(Parcel in) {
            return new RefreshServiceTokenResult(in);
        }

        @Override
        public RefreshServiceTokenResult[] newArray(int size) {
            return new RefreshServiceTokenResult[size];
        }
    };
}
