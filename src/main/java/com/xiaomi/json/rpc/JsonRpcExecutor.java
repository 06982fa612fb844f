/*
 * Receives JSON-RPC messages from a transport, dispatches requests by reflection to registered
 * service objects, and reports results or error codes through the session's result handler.
 * execute installs a BottomSheetUtils receiver that routes responses to the invoker and requests
 * to the NotificationForwarder, which calls handleRequest. handleRequest resolves the target with
 * METHOD_PATTERN and the handlers map, binds parameters from the message, then hands
 * invokeAndRespond to the binding's own executor. sendResult reports synchronous results, chains
 * futures, or registers returned service objects as new handlers. ensureInvoker creates the
 * invoker lazily, and shutdown releases it and the handler executors once.
 */
package com.xiaomi.json.rpc;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rpc.JsonRpcErrors;
import rpc.JsonRpcException;
import rpc.RpcJsonCodec;
import rpc.RpcServiceException;
import rpc.TypeValidator;

/**
 * 使用JSON传输RPC消息的执行器
 */
public final class JsonRpcExecutor implements RpcCore.RpcExecutor, BottomSheetUtils.MessageHandler,
        Transport.ServerTransport.ServerEventListener {
    public static final String TAG = "JsonRpcExecutor";
    /**
     * Group 1 is the handle name, which may carry an '@', an optional '-' and digits; group 2 is
     * the method name. For example "calc@-12.add" yields "calc@-12" and "add". Because the caller
     * uses find(), the match may sit inside a longer string.
     */
    public final static Pattern METHOD_PATTERN = Pattern.compile("([_a-zA-Z][_a-zA-Z0-9]*@?-?\\d*)\\.([_a-zA-Z][_a-zA-Z0-9]*)");

    @NonNull
    public final Gson gson;
    @Nullable
    public RpcCore.RpcInvoker invoker;
    @Nullable
    public RpcSession.StateListener listener;
    @NonNull
    public final Map<String, ServiceBinding<?>> handlers;
    @NonNull
    public final NotificationForwarder notifier;
    /**
     * Set once by shutdown and checked by ensureInvoker, both under this object's monitor.
     */
    public boolean released = false;

    /**
     * Per-request state: resolveMethod fills serviceName, handler and method, then bindParams
     * fills params.
     */
    public static class RequestContext {
        public String serviceName;
        public ServiceBinding<?> handler;
        public Method method;
        public Object[] params;
        public Integer requestId;
    }

    public JsonRpcExecutor(@NonNull Gson gson) {
        this.gson = gson;
        Objects.requireNonNull(gson);
        handlers = new HashMap<>();
        notifier = new NotificationForwarder();
    }

    // 将消息转发给executor
    public final class NotificationForwarder implements BottomSheetUtils.MessageHandler {
        @Override
        public void onMessage(@NonNull JsonObject message, @NonNull RpcSession session) {
            // Reads the outer listener field at message time, so it sees whatever execute or
            // create stored most recently.
            JsonRpcExecutor.this.handleRequest(message, listener, session);
        }
    }

    public JsonRpcExecutor() {
        this(RpcJsonCodec.createDateGson());
    }

    @NonNull
    public static RpcCore.RpcExecutor create(@NonNull RpcCore.RpcInvoker invoker,
                                             @NonNull RpcSession.StateListener listener) {
        Objects.requireNonNull(invoker);
        Objects.requireNonNull(listener);
        // create assigns the invoker and listener directly, so ensureInvoker will not build a
        // default invoker.
        JsonRpcExecutor executor = new JsonRpcExecutor();
        executor.invoker = invoker;
        executor.listener = listener;
        return executor;
    }

    @Override
    public void onRequest(@NonNull String method, @NonNull String path) {
        // Drops cached proxies that belong to the client identified by these two strings; the cast
        // requires the invoker to be a JsonRpcInvoker.
        JsonRpcInvoker invoker = (JsonRpcInvoker) this.invoker;
        if (invoker != null) {
            invoker.getProxyCache().removeByClientDevice(method, path);
        }
    }

    @Override
    public void onResponse(@NonNull String method, @NonNull String path) {

    }

    @Override
    public <T> void addHandler(@NonNull RpcCore.ServiceComponent<T> component, @NonNull T handler) {
        Objects.requireNonNull(component);
        Objects.requireNonNull(handler);
        for (var iface : component.getServiceInterfaces()) {
            TypeValidator.validateInterface(iface);
        }
        ServiceBinding<T> serviceBinding =
                new ServiceBinding<>(handler, component.getServiceInterfaces());

        String name = component.getHandleName();
        synchronized (handlers) {
            if (!handlers.containsKey(name)) {
                handlers.put(name, serviceBinding);
                return;
            }
            ServiceBinding<?> binding = handlers.get(name);
            if (binding == null || !Objects.equals(binding.getTarget(), handler)) {
                throw new IllegalArgumentException("handler already exists");
            }
        }
    }

    @Override
    public void onMessage(@NonNull JsonObject message, @NonNull RpcSession session) {
        notifier.onMessage(message, session);
    }

    @Override
    public void execute(@NonNull Transport transport, @NonNull RpcSession.StateListener listener) {
        Objects.requireNonNull(transport);
        this.listener = listener;
        Objects.requireNonNull(listener);
        // A new receiver is built on each call. The handlers are passed as method references, so
        // the invoker and notifier fields are read when the receiver calls them, not captured now.
        var receiver = new BottomSheetUtils(gson);
        receiver.setResponseHandler(this::invokerAsHandler);
        receiver.setRequestHandler(this::notifierAsHandler);
        transport.setMessageListener(receiver);
    }

    public final BottomSheetUtils.MessageHandler invokerAsHandler() {
        // Requires the invoker to implement MessageHandler as well.
        return (BottomSheetUtils.MessageHandler) invoker;
    }

    public final BottomSheetUtils.MessageHandler notifierAsHandler() {
        return notifier;
    }

    public final void handleRequest(@NonNull JsonObject message, @NonNull RpcSession.StateListener listener,
                                    @NonNull RpcSession session) {
        RequestContext context = new RequestContext();
        try {
            // A request id is recorded only when present and not JSON null; a request without one
            // skips this step.
            if (message.has("id") && !message.get("id").isJsonNull()) {
                int id = message.get("id").getAsInt();
                ((RpcSession.PropertyStore) session).setProperty("request_id", id);
            }
            // resolveMethod must run first because bindParams reads context.method.
            resolveMethod(message, context);
            bindParams(context.method, message, context, session);
            ((RpcSession.PropertyStore) session).setProperty("method", context.method.getName());
            ((RpcSession.PropertyStore) session).setProperty("params", context.params);
        } catch (Throwable e) {
            Log.w(TAG, e.getMessage(), e);
            // Any failure while resolving or binding stops the request before invocation: a
            // JsonRpcException is reported with its own code, anything else as -32600 with the
            // stack trace.
            if (trySendKnownError(e, session)) {
                return;
            }
            sendError(-32600, "The JSON sent is not a valid Request object",
                    stackTraceOf(e), session);
            return;
        }
        // The service method runs on the binding's executor, not on the thread that delivered the
        // message.
        context.handler.getExecutor().execute(() -> invokeAndRespond(listener, session, context));
    }

    public final void invokeAndRespond(RpcSession.StateListener listener, RpcSession session, RequestContext context) {
        // The finally block guarantees onDisconnected after onConnected even if sending the result
        // throws. Exceptions from the service method arrive wrapped in InvocationTargetException
        // and are unwrapped in sendResult.
        listener.onConnected(session);
        try {
            sendResult(session, context,
                    context.method.invoke(context.handler.getTarget(), context.params), null);
        } catch (Throwable e) {
            Log.w(TAG, "exception occur while executing : " + context.method.getName(), e);
            sendResult(session, context, null, e);
        } finally {
            listener.onDisconnected(session);
        }
    }

    @NonNull
    public final synchronized RpcCore.RpcInvoker ensureInvoker() {
        if (released) {
            throw new RpcServiceException("rpc executor has shutdown");
        }
        if (invoker == null) {
            invoker = JsonRpcInvoker.create(this);
        }
        return invoker;
    }

    public static String stackTraceOf(@NonNull Throwable e) {
        StringWriter out = new StringWriter();
        // Closing the PrintWriter flushes the trace into the StringWriter before toString reads
        // it.
        try (PrintWriter writer = new PrintWriter(out)) {
            e.printStackTrace(writer);
        }
        return out.toString();
    }


    /**
     * Serves as the handleAsync callback for asynchronous results; the null return only satisfies
     * handle's function type.
     */
    public static Object completeResponse(RpcSession session, Object result, Throwable e) {
        // Future failures can arrive wrapped in CompletionException; unwrapping lets a
        // JsonRpcException inside be reported with its own code.
        if (e instanceof CompletionException && e.getCause() != null) {
            e = e.getCause();
        }
        if (e == null) {
            session.getResultHandler().onResult(new RpcResult<>(result));
        } else if (!trySendKnownError(e, session)) {
            sendError(-32603, e.getMessage(), stackTraceOf(e), session);
        }
        return null;
    }

    public static void sendError(int code, @Nullable String message,
                                 @Nullable String details, @NonNull RpcSession session) {
        session.getResultHandler().onResult(new RpcResult<>(code, message, details));
    }

    public static boolean trySendKnownError(@NonNull Throwable e, @NonNull RpcSession session) {
        if (e instanceof JsonRpcException) {
            var ex = (JsonRpcException) e;
            session.getResultHandler().onResult(new RpcResult<>(ex.getCode(), ex.getErrorMessage(), ex.getDetails()));
            return true;
        }
        return false;
    }

    public final void resolveMethod(@NonNull JsonObject message, @NonNull RequestContext context) {
        // A missing or non-string "method" member throws here and is reported by handleRequest as
        // an invalid request.
        String name = message.getAsJsonPrimitive("method").getAsString();
        Matcher matcher = METHOD_PATTERN.matcher(name);
        if (!matcher.find()) {
            JsonRpcErrors.throwInvalidRequest();
        }
        String serviceName = matcher.group(1);
        String methodName = matcher.group(2);
        ServiceBinding<?> handler;
        synchronized (handlers) {
            handler = handlers.get(serviceName);
        }
        if (handler == null) {
            JsonRpcErrors.throwMethodNotFound();
        }
        Method method = null;
        // The first method whose name matches wins, so overloads are not told apart by parameter
        // count or types.
        for (Method candidate : handler.getMethods()) {
            if (candidate.getName().equals(methodName)) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            JsonRpcErrors.throwMethodNotFound();
        }
        context.serviceName = serviceName;
        context.handler = handler;
        context.method = method;
    }

    public final void bindParams(@NonNull Method method, @NonNull JsonObject message,
                                 @NonNull RequestContext context, @NonNull RpcSession session) {
        JsonElement paramsNode = message.get("params");
        var parameterTypes = method.getGenericParameterTypes();
        Object[] params = new Object[parameterTypes.length];
        context.params = params;
        // Defaults are prefilled so primitive parameters missing from the message get zero or
        // false; Method.invoke rejects null for a primitive parameter with
        // IllegalArgumentException.
        for (int i = 0; i < parameterTypes.length; i++) {
            params[i] = defaultValue(parameterTypes[i]);
        }
        // Absent or null params, or a method with no parameters, leave every argument at its
        // default.
        if (paramsNode == null || paramsNode.isJsonNull() || parameterTypes.length == 0) {
            return;
        }

        if (paramsNode.isJsonArray()) {
            JsonArray paramsArray = paramsNode.getAsJsonArray();
            // With a first parameter of List<Integer> and params [1,2,3], the whole array becomes
            // that list; [] gives an empty list. With [[1,2],[3]] the first element is an array,
            // so binding is positional and the list gets [1,2].
            if ((method.getParameterTypes()[0] == List.class || method.getParameterTypes()[0].isArray()) &&
                    (paramsArray.size() == 0 || !paramsArray.get(0).isJsonArray())) {
                // the whole params array is the value of the first (list or array) parameter
                params[0] = deserializeParam(parameterTypes[0], paramsNode, session);
            } else {
                // Extra array elements are ignored and missing ones keep their defaults: for (int
                // a, int b) and [5], a is 5 and b is 0.
                int count = Math.min(parameterTypes.length, paramsArray.size());
                for (int i = 0; i < count; i++) {
                    params[i] = deserializeParam(parameterTypes[i], paramsArray.get(i), session);
                }
            }
        } else {
            // A non-array params value, such as an object, binds to the first parameter only.
            params[0] = deserializeParam(parameterTypes[0], paramsNode, session);
        }
    }

    public final <T> Object deserializeParam(@NonNull Type type, @NonNull JsonElement value,
                                             @NonNull RpcSession session) {
        // Only plain classes are checked for a service component; for generic types such as
        // List<Foo>, Gson decodes directly. A component becomes a proxy bound to this session's
        // transport, letting the service call back to the client.
        if (type instanceof Class<?>) {
            RpcCore.ServiceComponent component =
                    RpcJsonCodec.fromJsonElement((Class<?>) type, value);
            if (component != null) {
                JsonRpcInvoker invoker = (JsonRpcInvoker) ensureInvoker();
                JsonRpcSession jsonSession = (JsonRpcSession) session;
                return invoker.createProxy(component, jsonSession.getTransport(),
                        jsonSession.getSessionInfo());
            }
        }
        return gson.fromJson(value, type);
    }

     public final <T> void sendResult(@NonNull RpcSession session, @NonNull RequestContext context,
                                      @Nullable Object result, @Nullable Throwable e) {
         RpcCore.InvokeType.Type invokeType = RpcCore.getInvokeType(context.method);
         // One-way calls send nothing, not even an error.
         if (invokeType == RpcCore.InvokeType.Type.ONE_WAY) {
             return;
         }
         if (e != null) {
             if (e instanceof InvocationTargetException) {
                 e = ((InvocationTargetException) e).getTargetException();
             }
             if (!trySendKnownError(e, session)) {
                 sendError(-32603, e.getMessage(), stackTraceOf(e), session);
             }
             return;
         }
         if (result instanceof CompletableFuture<?>) {
             // async response
             ((CompletableFuture<?>) result)
                     .handleAsync((r, t) -> completeResponse(session, r, t));
             return;
         } else if (result != null) {
             // A result whose first interface is a service type is registered as a new handler
             // under the handle name suffixed with its hashCode (hash 12345 gives suffix "12345"),
             // and the client receives the component's JSON instead of the object. Returning the
             // same object again finds it already registered.
             Class<?>[] interfaces = result.getClass().getInterfaces();
             if (interfaces.length > 0) {
                 var type = RpcCore.getServiceType(interfaces[0]);
                 if (type != null) {
                     String guid = String.valueOf(result.hashCode());
                     RpcCore.ServiceComponent component =
                             RpcJsonCodec.appendHandleSuffix(RpcCore.getServiceComponent(interfaces[0]), type, guid);
                     addHandler(component, result);
                     result = RpcJsonCodec.toJsonObject(component);
                 }
             }
         }
         // sync message response
         if (invokeType == RpcCore.InvokeType.Type.SYNC) {
             // Only SYNC calls send a plain result; other non-one-way invoke types send nothing
             // for it.
             session.getResultHandler().onResult(new RpcResult<>(result));
         }
    }

    /**
     * Returns Java's zero value for each primitive type and null for boxed, reference and generic
     * types.
     */
    public static Object defaultValue(@NonNull Type type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return (char) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0.0f;
        } else if (type == double.class) {
            return 0.0d;
        } else {
            return null;
        }
    }

    @Override
    public synchronized void shutdown() {
        if (released) {
            Log.w(TAG, "JsonRpcExecutor is already released.");
            return;
        }
        released = true;
        RpcCore.RpcInvoker invoker = this.invoker;
        this.invoker = null;
        if (invoker != null) {
            invoker.release();
        }
        synchronized (handlers) {
            handlers.values().forEach(ServiceBinding::shutdownExecutor);
        }
    }
}
