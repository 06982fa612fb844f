/*
 * Keeps one JSON-RPC session: the attributes its transport supplies plus free-form properties,
 * which JsonRequestReader exposes to request handling. JsonResponseWriter turns each RpcResult
 * into a JSON-RPC 2.0 response and sends it over the Transport stored in those attributes. Both
 * inner classes reach the outer session's fields through the static accessors at the bottom. So a
 * property set with setProperty, such as "request_id", or a Gson set with setGson, is seen by
 * every reader and writer the session hands out.
 */
package com.xiaomi.json.rpc;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import rpc.RpcJsonCodec;

public final class JsonRpcSession implements RpcSession, RpcSession.PropertyStore {

    @NonNull
    public final Transport.SessionAttributes transport;

    @NonNull
    public final Map<String, Object> attributes;

    /**
     * Serializer for success results; while it stays null, each response uses the one
     * RpcJsonCodec.createDateGson() builds.
     */
    public Gson gson;

    public JsonRpcSession(@NonNull Transport.SessionAttributes transport) {
        this.transport = transport;
        Objects.requireNonNull(transport);
        this.attributes = new HashMap<>();
    }

    @NonNull
    @Override
    public MessageFields getMessageFields() {
        return new JsonRequestReader();
    }

    @NonNull
    @Override
    public ResultHandler getResultHandler() {
        return new JsonResponseWriter();
    }

    @Override
    public <V> void setProperty(@NonNull String key, @Nullable V value) {
        Objects.requireNonNull(key);
        this.attributes.put(key, value);
    }

    @Nullable
    @Override
    public <V> V getProperty(@NonNull String key) {
        Objects.requireNonNull(key);
        // The cast is unchecked, so a value of another type fails only where the caller assigns
        // it.
        return (V) this.attributes.get(key);
    }

    @NonNull
    public Transport getTransport() {
        return (Transport) transport.getValue(Transport.SessionAttributes.TRANSPORT_KEY);
    }

    @NonNull
    public Transport.SessionAttributes getSessionInfo() {
        return transport;
    }

    public void setGson(@NonNull Gson gson) {
        this.gson = gson;
        Objects.requireNonNull(gson);
    }

    public final class JsonRequestReader implements RpcSession.MessageFields {

        @Nullable
        @Override
        @SuppressWarnings("unchecked")
        public <T> T getValue(@NonNull String key) {

            // Five transport keys are answered by the session attributes and every other key by
            // the session properties; a null key makes the String switch throw
            // NullPointerException.
            switch (key) {
                case Transport.SessionAttributes.DEVICE_ID_KEY:
                case Transport.SessionAttributes.CHANNEL_KEY:
                case Transport.SessionAttributes.CLIENT_ID_KEY:
                case Transport.SessionAttributes.USER_DATA_KEY:
                case Transport.SessionAttributes.VERSION_KEY:
                    return transportOf(JsonRpcSession.this).getValue(key);
                default:
                    return (T) attributesOf(JsonRpcSession.this).get(key);
            }
        }
    }

    public final class JsonResponseWriter implements RpcSession.ResultHandler {

        public static final String LOG_TAG = "JsonRpcResponse";

        @Override
        public <T> void onResult(@NonNull RpcResult<T> result) {
            JsonObject response = new JsonObject();
            response.addProperty("jsonrpc", "2.0");
            // Must be stored as an Integer, because a Long here throws ClassCastException outside
            // the try below; when absent, the response has no id member.
            Integer id = getProperty("request_id");
            if (id != null) {
                response.addProperty("id", id);
            }
            // Success writes "result" as a JSON tree, so data 5 with id 7 gives
            // {"jsonrpc":"2.0","id":7,"result":5}; failure writes "error" instead.
            if (result.isSuccess()) {
                Gson g = gsonOf(JsonRpcSession.this);
                if (g == null) {
                    g = RpcJsonCodec.createDateGson();
                }
                response.add("result", g.toJsonTree(result.getData()));
            } else {
                JsonObject errorInfo = new JsonObject();
                errorInfo.addProperty("code", result.getCode());
                if (result.getMessage() != null) {
                    errorInfo.addProperty("message", result.getMessage());
                }
                // Only String data is copied into the error object; data of any other type is left
                // out of the response.
                if (result.getData() != null && result.getData() instanceof String) {
                    errorInfo.addProperty("data", (String) result.getData());
                }
                response.add("error", errorInfo);
            }
            // Transport lookup and send failures are logged here rather than thrown, including a
            // missing transport (null) or a stored value that is not a Transport
            // (ClassCastException).
            try {
                String responseString = response.toString();
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, String.format("JSON-RPC << %s", responseString));
                }
                getTransport().send(responseString.getBytes(), transportOf(JsonRpcSession.this));
            } catch (Exception ex) {
                Log.e(LOG_TAG, "unable to write response : " + response, ex);
            }
        }
    }

    public static Transport.SessionAttributes transportOf(JsonRpcSession session) {
        return session.transport;
    }

    public static Map attributesOf(JsonRpcSession session) {
        return session.attributes;
    }

    public static Gson gsonOf(JsonRpcSession session) {
        return session.gson;
    }
}
