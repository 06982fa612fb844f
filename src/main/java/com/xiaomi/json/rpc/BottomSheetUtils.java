/*
 * Decodes each incoming transport message as JSON and routes it by shape. Objects with a non-null
 * "method" go to the request handler. Objects carrying "result" or "error" go to the response
 * handler. Anything else gets a -32700 error reply. Handlers come from volatile suppliers that are
 * read on every dispatch, so they can be replaced while messages keep arriving. A session is built
 * for each message before parsing, because a parse-error reply is sent through that session's
 * result handler.
 */
package com.xiaomi.json.rpc;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.StringReader;
import java.util.Objects;
import java.util.function.Supplier;

import rpc.RpcRuntimeException;

/**
 * Receive JSON-RPC request or response.
 */
public final class BottomSheetUtils implements Transport.MessageListener {
    public final static String TAG = "JsonRpcReceiver";

    @NonNull
    public final Gson gson;

    @Nullable
    public volatile Supplier<MessageHandler> requestHandlerSupplier;

    @Nullable
    public volatile Supplier<MessageHandler> responseHandlerSupplier;

    @Nullable
    public volatile RpcCore.RpcContextFactory contextFactory;

    public interface MessageHandler {
        void onMessage(@NonNull JsonObject object, @NonNull RpcSession rpcContext);
    }

    public BottomSheetUtils(@NonNull Gson gson) {
        this.gson = Objects.requireNonNull(gson);
    }

    @Override
    public void onMessage(@NonNull byte[] bytes, @NonNull Transport.SessionAttributes sessionAttributes) {
        String message = new String(bytes);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.format("receive: %s", message));
        }
        RpcSession rpcContext;
        try {
            // The session must exist before parsing. If building it fails, the message is logged
            // and dropped, since there is no session to reply through.
            rpcContext = getContextFactory().newContext(sessionAttributes);
            ((JsonRpcSession) rpcContext).setGson(gson);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        JsonObject object;
        try {
            // The cast throws for a top-level array or primitive, so such input takes the same
            // parse-error path as malformed text.
            object = (JsonObject) JsonParser.parseReader(new StringReader(message));
        } catch (Exception e) {
            sendParseError(rpcContext, e);
            return;
        }
        // A "method" member that holds JSON null does not mark a request, and the message falls
        // through to the response check.
        if (object.has("method") && !object.get("method").isJsonNull()) {
            dispatchRequest(object, rpcContext);
        } else if (object.has("result") || object.has("error")) {
            dispatchResponse(object, rpcContext);
        } else {
            sendParseError(rpcContext, new RpcRuntimeException("invalid json"));
        }
    }

    @NonNull
    public final RpcCore.RpcContextFactory getContextFactory() throws Exception {
        if (contextFactory == null) {
            contextFactory = (RpcCore.RpcContextFactory) RpcFactory
                    .createFromAnnotation(RpcCore.Context.class);
        }
        return Objects.requireNonNull(contextFactory);
    }

    public final void sendParseError(@NonNull RpcSession context, @NonNull Exception e) {
        Log.w(TAG, e.getMessage(), e);
        String errorData = e.getMessage();
        RpcSession.ResultHandler resultHandler = context.getResultHandler();
        // -32700 is the JSON-RPC parse-error code. The exception message travels as the error
        // data, and the reply goes out through the session's result handler.
        RpcResult<Object> rpcResult = new RpcResult<>(-32700, "Invalid JSON was received", errorData);
        resultHandler.onResult(rpcResult);
    }

    public final void dispatchRequest(@NonNull JsonObject object, @NonNull RpcSession rpcContext) {
        Supplier<MessageHandler> handlerSupplier = requestHandlerSupplier;
        MessageHandler requestHandler = handlerSupplier != null ? handlerSupplier.get() : null;
        if (requestHandler != null) {
            requestHandler.onMessage(object, rpcContext);
        }
    }

    public final void dispatchResponse(@NonNull JsonObject object, @NonNull RpcSession rpcContext) {
        Supplier<MessageHandler> handlerSupplier = responseHandlerSupplier;
        MessageHandler responseHandler = handlerSupplier != null ? handlerSupplier.get() : null;
        if (responseHandler != null) {
            responseHandler.onMessage(object, rpcContext);
        }
    }

    public void setRequestHandler(@Nullable Supplier<MessageHandler> handlerSupplier) {
        requestHandlerSupplier = handlerSupplier;
    }

    public void setResponseHandler(@Nullable Supplier<MessageHandler> handlerSupplier) {
        this.responseHandlerSupplier = handlerSupplier;
    }
}
