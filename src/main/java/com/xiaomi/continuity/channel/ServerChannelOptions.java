/*
 * Carries a single trust level and parcels it as one int, which the creator reads back.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerChannelOptions implements Parcelable {
    public static final Creator<ServerChannelOptions> CREATOR = new Creator<ServerChannelOptions>() {
        @Override
        public ServerChannelOptions createFromParcel(Parcel in) {
            return new ServerChannelOptions(in.readInt());
        }

        @Override
        public ServerChannelOptions[] newArray(int size) {
            return new ServerChannelOptions[size];
        }
    };

    private final int mTrustLevel;

    public ServerChannelOptions(int trustLevel) {
        this.mTrustLevel = trustLevel;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The creator reads exactly this one int, so any field added here must be read back in the
        // same order there.
        dest.writeInt(mTrustLevel);
    }
}
