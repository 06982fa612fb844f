/*
 * Declares the session contract: a session supplies the field keys and value lookup for its
 * messages, plus a handler that receives results, with nested callbacks for connection changes and
 * a keyed property store.
 */
package com.xiaomi.json.rpc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RpcSession {
    interface MessageFields {
        String REQUEST_ID = "request_id";
        String CLIENT_ID = "client_id";
        String DEVICE_ID = "device_id";
        String METHOD = "method";
        String PARAMS = "params";
        String VERSION = "version";
        String CHANNEL = "channel";
        String USER_DATA = "user_data";
        /**
         * The return type is inferred at each call, so asking for the wrong type fails only as a
         * cast error where the value is used.
         */
        @Nullable <T> T getValue(@NonNull String key);
    }

    interface ResultHandler {
        <T> void onResult(@NonNull RpcResult<T> result);
    }

    interface StateListener {
        void onConnected(@NonNull RpcSession session);
        void onDisconnected(@NonNull RpcSession session);
    }

    interface PropertyStore {
        <V> void setProperty(@NonNull String key, @Nullable V value);
        @Nullable <V> V getProperty(@NonNull String key);
    }

    @NonNull
    MessageFields getMessageFields();

    @NonNull
    ResultHandler getResultHandler();
}
