package com.xiaomi.smarthome.core.entity.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One call to the smart-home API: HTTP method, path under the API root and the query (or form)
 * parameters. pathPrefix is the API root the app was set up with, put in front of every path.
 */
public class NetRequest {
    public static volatile String pathPrefix = "";

    public final String method;
    public final String path;
    public final List<KeyValuePair> queryParams;
    public final List<KeyValuePair> headers;

    private NetRequest(Builder builder) {
        this.method = builder.method == null ? "GET" : builder.method;
        this.path = builder.path;
        this.queryParams = Collections.unmodifiableList(new ArrayList<>(builder.queryParams));
        this.headers = builder.headers == null ? null : Collections.unmodifiableList(new ArrayList<>(builder.headers));
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public List<KeyValuePair> getQueryParams() {
        return queryParams;
    }

    /** Extra request headers; null when none were set. */
    public List<KeyValuePair> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "NetRequest{" + method + " " + path + " " + queryParams + "}";
    }

    public static class Builder {
        private String method;
        private String path;
        private final List<KeyValuePair> queryParams = new ArrayList<>();
        private List<KeyValuePair> headers;

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Replaces the parameters; null leaves none.
         */
        public Builder setQueryParams(List<KeyValuePair> params) {
            this.queryParams.clear();
            if (params != null) {
                this.queryParams.addAll(params);
            }
            return this;
        }

        public Builder setHeaders(List<KeyValuePair> headers) {
            this.headers = headers == null ? null : new ArrayList<>(headers);
            return this;
        }

        public NetRequest build() {
            return new NetRequest(this);
        }
    }
}
