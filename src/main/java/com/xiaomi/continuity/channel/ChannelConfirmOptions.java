/*
 * Carries a user data string and an opaque system-data byte array across processes inside a
 * length-prefixed, versioned block. writeToParcel writes a version int, the string and the byte
 * array through ParcelableUtil.writeWithLength. CREATOR reads a leading size, parses the fields
 * with the private constructor and then jumps past the whole block.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ParcelableUtil;

/**
 * channel confirm option
 */
public class ChannelConfirmOptions implements Parcelable {
    public static final Parcelable.Creator<ChannelConfirmOptions> CREATOR =
            new Parcelable.Creator<ChannelConfirmOptions>() {
                @Override
                public ChannelConfirmOptions createFromParcel(Parcel in) {
                    int sizeForVersion = in.readInt();
                    // Example: if the size is 40 and this position is 100, reading resumes at 140
                    // however many bytes the constructor used. Any extra trailing fields in the
                    // block are therefore skipped.
                    int dataPositionForVersion = in.dataPosition();
                    ChannelConfirmOptions confirmOptions = new ChannelConfirmOptions(in);
                    // skip to the end of the length-prefixed block
                    in.setDataPosition(dataPositionForVersion + sizeForVersion);
                    return confirmOptions;
                }

                @Override
                public ChannelConfirmOptions[] newArray(int size) {
                    return new ChannelConfirmOptions[size];
                }
            };
    private static final int localVer = 0;
    private String mUserData;
    private byte[] mSystemData;

    public ChannelConfirmOptions() {
    }

    /**
     * Construct a {@link ChannelConfirmOptions} with user data and system data
     *
     * @param userData The user data for the channel
     * @param systemData The systemData for the channel
     */
    public ChannelConfirmOptions(@Nullable String userData, @Nullable byte[] systemData) {
        mUserData = userData;
        mSystemData = systemData;
    }

    private ChannelConfirmOptions(Parcel in) {
        // version
        in.readInt();
        // The version int just read is discarded. Fields are read in the same order writeToParcel
        // writes them after localVer.
        mUserData = in.readString();
        mSystemData = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getSystemData() {
        return mSystemData;
    }

    /**
     * Get the user data
     *
     * @return the user data
     */
    public String getUserData() {
        return mUserData;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the user data is printed; the system bytes are left out.
        return "ChannelConfirmOptions{" + "mUserData=" + mUserData + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (parcel, f) -> {
            dest.writeInt(localVer);
            dest.writeString(mUserData);
            dest.writeByteArray(mSystemData);
        });
    }
}
