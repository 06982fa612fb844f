/*
 * Server channel options holding a trust level and optional extra values. They can be built from
 * ServerChannelOptions and turned back into it, but that type keeps only the trust level. They
 * parcel as a length-prefixed record of version, trust level and bundle. After reading, the
 * creator skips to the record's end, so bytes it does not read are passed over.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.ParcelableUtil;

public class ServerChannelOptionsV2 implements Parcelable {
    public static final Creator<ServerChannelOptionsV2> CREATOR = new Creator<>() {
        @Override
        public ServerChannelOptionsV2 createFromParcel(Parcel in) {
            int size = in.readInt();
            int position = in.dataPosition();
            int ver = in.readInt();
            ServerChannelOptionsV2 ret = new ServerChannelOptionsV2(in, ver);
            in.setDataPosition(position + size);
            return ret;
        }

        @Override
        public ServerChannelOptionsV2[] newArray(int size) {
            return new ServerChannelOptionsV2[size];
        }
    };
    private final static int localVer = 0;
    private final int trustLevel;
    private Bundle optionalValues;

    public ServerChannelOptionsV2(int trustLevel) {
        this.trustLevel = trustLevel;
        this.optionalValues = null;
    }

    public ServerChannelOptionsV2(ServerChannelOptions options) {
        // A null options object gives trust level 16; otherwise the trust level is copied and no
        // optional values are set.
        this(options == null ? 16 : options.getTrustLevel());
    }

    public ServerChannelOptionsV2(Parcel in, int ver) {
        this.trustLevel = in.readInt();
        this.optionalValues = in.readBundle(getClass().getClassLoader());
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    public Bundle getOptionalValues() {
        // Creates and keeps an empty bundle on first call, so values put into the returned bundle
        // are parceled. After this, writeToParcel writes an empty bundle instead of a null one.
        if (optionalValues == null) {
            optionalValues = new Bundle();
        }
        return optionalValues;
    }

    public ServerChannelOptionsV2 setOptionalValues(Bundle optionalValues) {
        this.optionalValues = optionalValues;
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        // Shows only the number of optional values, e.g. trust level 16 with two values prints
        // ChannelOptions{trustLevel=16, optionalValues=2}.
        return "ChannelOptions{" +
                "trustLevel=" + trustLevel +
                (optionalValues != null ? ", optionalValues=" + optionalValues.size() : "") +
                '}';
    }

    public ServerChannelOptions toServerChannelOptions() {
        return new ServerChannelOptions(trustLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (src, f) -> {
            dest.writeInt(localVer);
            dest.writeInt(trustLevel);
            dest.writeBundle(optionalValues);
        });
    }
}
