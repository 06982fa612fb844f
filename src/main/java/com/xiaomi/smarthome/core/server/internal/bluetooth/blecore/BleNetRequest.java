/*
 * Describes a network request as a method, a URL and a list of key-value query pairs, built
 * through the nested Builder and passed across Parcels. Builder collects the fields through
 * setters that reject null, and build hands the builder to the constructor, which pulls each field
 * out through Builder's static getters. writeToParcel and the Parcel constructor must agree on the
 * order: method, URL, then the typed list of pairs.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BleNetRequest implements Parcelable {
    public static final Parcelable.Creator<BleNetRequest> CREATOR = new Parcelable.Creator<BleNetRequest>() {
        @Override
        public BleNetRequest createFromParcel(Parcel parcel) {
            return new BleNetRequest(parcel);
        }

        @Override
        public BleNetRequest[] newArray(int size) {
            return new BleNetRequest[size];
        }
    };
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public String method;
    public List<BleKeyValuePair> queries;
    public String url;

    /**
     * Keeps the same list object the builder holds rather than a copy, so adding to that list
     * after build also changes this request.
     */
    public BleNetRequest(Builder builder) {
        this.method = Builder.getMethod(builder);
        this.url = Builder.getUrl(builder);
        this.queries = Builder.getQueries(builder);
    }

    /**
     * The read order must match writeToParcel; the pairs are rebuilt through
     * BleKeyValuePair.CREATOR.
     */
    public BleNetRequest(Parcel parcel) {
        this.method = parcel.readString();
        this.url = parcel.readString();
        this.queries = parcel.createTypedArrayList(BleKeyValuePair.CREATOR);
    }

    public String getMethod() {
        return this.method;
    }

    public String getUrl() {
        return this.url;
    }

    public List<BleKeyValuePair> getQueries() {
        return this.queries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "path:" + this.url + " method:" + this.method + " params:" + this.queries;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.method);
        dest.writeString(this.url);
        dest.writeTypedList(this.queries);
    }

    public static class Builder {
        public String method;
        /**
         * Starts as an empty list, so a request built without setQueries has no pairs rather than
         * a null list; method and url stay null unless they are set.
         */
        public List<BleKeyValuePair> queries = new ArrayList<>(8);
        public String url;

        public static String getMethod(Builder builder) {
            return builder.method;
        }

        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static List getQueries(Builder builder) {
            return builder.queries;
        }

        public Builder setMethod(String method) {
            if (method != null) {
                this.method = method;
                return this;
            }
            throw new IllegalArgumentException("method == null");
        }

        public Builder setUrl(String url) {
            if (url != null) {
                this.url = url;
                return this;
            }
            throw new IllegalArgumentException("url == null");
        }

        /**
         * Stores the caller's list itself, not a copy.
         */
        public Builder setQueries(List<BleKeyValuePair> queries) {
            if (queries != null) {
                this.queries = queries;
                return this;
            }
            throw new IllegalArgumentException("queries == null");
        }

        /**
         * Makes no checks of its own, so build can run before setMethod or setUrl.
         */
        public BleNetRequest build() {
            return new BleNetRequest(this);
        }
    }
}
