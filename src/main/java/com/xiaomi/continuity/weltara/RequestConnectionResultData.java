/*
 * Carries a single connection id, set through the nested Builder and sent between processes as a
 * Parcelable. The id may be null, both when built and after a round trip.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * RequestConnectionResultData
 */
public class RequestConnectionResultData implements Parcelable {
    /**
     * Used to unparcel; each call makes a new object from the next string in the parcel.
     */
    public static final Creator<RequestConnectionResultData> CREATOR = new Creator<RequestConnectionResultData>() {
        @Override
        public RequestConnectionResultData createFromParcel(Parcel in) {
            return new RequestConnectionResultData(in);
        }

        @Override
        public RequestConnectionResultData[] newArray(int size) {
            return new RequestConnectionResultData[size];
        }
    };

    /**
     * Stays null unless the builder sets it. Parcel writeString and readString carry a null value
     * through as null.
     */
    private String mConnectionId;

    private RequestConnectionResultData() {
    }

    /**
     * get the connection id.
     *
     * @return connection id
     */
    @Nullable
    public String getConnectionId() {
        return mConnectionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public @NonNull String toString() {
        return "RequestConnectionResultData{"
                + "mConnectionId=" + mConnectionId
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mConnectionId);
    }

    private RequestConnectionResultData(Parcel in) {
        // Reads back the single string written by writeToParcel; nothing else belongs to this
        // object's part of the parcel.
        this.mConnectionId = in.readString();
    }

    /**
     * Builder for RequestConnectionResultData
     */
    public static class Builder {
        private final RequestConnectionResultData mResult = new RequestConnectionResultData();

        /**
         * Set the connection id
         *
         * @param connectionId the connectionId
         */
        public Builder setConnectionId(@Nullable String connectionId) {
            mResult.mConnectionId = connectionId;
            return this;
        }

        /**
         * build the RequestConnectionResultData
         *
         * @return {@link RequestConnectionResultData}
         */
        public RequestConnectionResultData build() {
            // Returns the builder's own instance rather than a copy, so a later setConnectionId
            // also changes objects already built.
            return mResult;
        }
    }
}
