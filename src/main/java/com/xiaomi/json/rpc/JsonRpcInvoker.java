/*
 * Turns service interfaces into dynamic proxies whose calls become JSON-RPC 2.0 requests, sent
 * over a Transport and matched to their responses by request id. A two-way call registers a
 * PendingRequest before sending, then either blocks on its future or hands the future back.
 * PendingRequests.dispatchResponse later removes the entry and completes the future with a decoded
 * value or a JsonRpcException. Proxies bound to session attributes are cached weakly by device id,
 * client id and component, and callback objects passed as arguments are registered on a lazily
 * created executor. release() runs once: it clears the cache, shuts down the executor and fails
 * every outstanding future.
 */
package com.xiaomi.json.rpc;

import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rpc.JsonRpcException;
import rpc.RpcJsonCodec;
import rpc.RpcRuntimeException;
import rpc.RpcServiceException;
import rpc.TypeValidator;

/**
 * Handle RPC messages: sends JSON-RPC requests through service proxies and completes
 * the pending requests when their responses arrive.
 */
public final class JsonRpcInvoker implements RpcCore.RpcInvoker, BottomSheetUtils.MessageHandler {
    public final static String TAG = "JsonRpcInvoker";

    /**
     * Holds proxies only for calls that carry session attributes. It is emptied by release().
     */
    @NonNull
    public final ProxyCache proxyCache;

    @NonNull
    public final Gson gson;

    @Nullable
    public RpcCore.RpcExecutor executor;

    /**
     * Shared by caller threads, which add entries in invokeRemote, and by the receive path, which
     * removes and completes them in dispatchResponse.
     */
    @NonNull
    public final PendingRequests pendingRequests;

    /**
     * Source of request ids. nextInt(Integer.MAX_VALUE) yields values from 0 to Integer.MAX_VALUE
     * - 1, so ids are never negative.
     */
    @NonNull
    public final SecureRandom random = new SecureRandom();

    /**
     * Set once by release(). invokeRemote and getOrCreateExecutor read it and refuse to work after
     * it is set.
     */
    public boolean released = false;

    /**
     * Passed to JsonRpcExecutor.create only when the executor is first built. A holder set after
     * that point does not reach an existing executor.
     */
    @Nullable
    public RpcSession.StateListener contextHolder;

    public JsonRpcInvoker() {
        // Uses the codec's date-aware Gson. The same instance is shared with pendingRequests for
        // decoding.
        this(RpcJsonCodec.createDateGson());
    }

    public JsonRpcInvoker(@NonNull Gson gson) {
        this.gson = Objects.requireNonNull(gson);
        this.pendingRequests = new PendingRequests(gson);
        this.proxyCache = new ProxyCache();
    }

    @Nullable
    public final <T> T findCachedProxy(@NonNull RpcCore.ServiceComponent<T> rpcService, @Nullable Transport.SessionAttributes sessionAttributes) {
        if (sessionAttributes == null) return null;
        return proxyCache.getProxy(cacheKey(rpcService, sessionAttributes));
    }

    @NonNull
    public static <T> ProxyCache.CacheKey<T> cacheKey(@NonNull RpcCore.ServiceComponent<T> component, @NonNull Transport.SessionAttributes sessionAttributes) {
        String clientId = (String) sessionAttributes.getValue("client_id");
        String deviceId = (String) sessionAttributes.getValue("device_id");
        return new ProxyCache.CacheKey<>(deviceId, clientId, component);
    }

    @NonNull
    public static RpcCore.RpcInvoker create(@NonNull RpcCore.RpcExecutor executor) {
        JsonRpcInvoker invoker = new JsonRpcInvoker();
        invoker.executor = Objects.requireNonNull(executor);
        return invoker;
    }

    @Override
    public <T> T getService(@NonNull RpcCore.ServiceComponent<T> rpcService, @NonNull Transport transport) {
        BottomSheetUtils receiver = new BottomSheetUtils(gson);
        receiver.setResponseHandler(this::getPendingHandler);
        receiver.setRequestHandler(this::getExecutorHandler);
        transport.setMessageListener(receiver);
        return createProxy(rpcService, transport, null);
    }

    /**
     * Each interface is validated before the cache is checked, so an invalid interface throws even
     * when a cached proxy exists.
     */
    public <T> T createProxy(@NonNull RpcCore.ServiceComponent<T> rpcService, @NonNull Transport transport, @Nullable Transport.SessionAttributes sessionAttributes) {
        Objects.requireNonNull(rpcService);
        Objects.requireNonNull(transport);
        Class<T>[] serviceInterfaces = rpcService.getServiceInterfaces();
        for (Class<T> cls : serviceInterfaces) {
            TypeValidator.validateInterface(cls);
        }
        T cachedProxy = findCachedProxy(rpcService, sessionAttributes);
        if (cachedProxy != null) {
            Log.d(TAG, "return cached proxy:" + cachedProxy.hashCode());
            return cachedProxy;
        }
        // Object methods are not sent remotely. equals compares proxy identity, while hashCode and
        // toString run on this InvocationHandler instance rather than on the proxy. Every other
        // method goes to invokeRemote under the component's handle name.
        T proxy = (T) Proxy.newProxyInstance(JsonRpcInvoker.class.getClassLoader(), rpcService.getServiceInterfaces(), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    return method.invoke(this, args);
                }
                return invokeRemote(rpcService.getHandleName(), method, args, transport, sessionAttributes);
            }
        });
        cacheProxy(rpcService, sessionAttributes, proxy);
        return proxy;
    }

    public final <T> void cacheProxy(@NonNull RpcCore.ServiceComponent<T> rpcService, @Nullable Transport.SessionAttributes sessionAttributes, @NonNull T proxy) {
        if (sessionAttributes != null)
            proxyCache.putProxy(cacheKey(rpcService, sessionAttributes), proxy);
    }

    @NonNull
    public ProxyCache getProxyCache() {
        return proxyCache;
    }

    public final Object invokeRemote(@NonNull String handleName, @NonNull Method method, @Nullable Object[] args, @NonNull Transport transport, @Nullable Transport.SessionAttributes sessionAttributes) throws Throwable {
        // Preconditions: the invoker is not released, and the caller is not on the main looper,
        // because a two-way call may block until its timeout.
        if (released) {
            throw new RpcServiceException("rpc invoker has released");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RpcServiceException("invoke remote service must not in main thread");
        }
        // One-way calls carry no id and do not wait for a response.
        boolean isOneWay = RpcCore.InvokeType.Type.ONE_WAY == RpcCore.getInvokeType(method);
        // For two-way calls, the id written here is the key the response must echo back.
        Integer requestId = isOneWay ? null : random.nextInt(Integer.MAX_VALUE);
        JsonObject object = new JsonObject();
        object.addProperty("jsonrpc", "2.0");
        if (requestId != null) {
            object.addProperty("id", requestId);
        }
        // The method name is "handle.method". For example, handle "calc" with add(1, 2) gives
        // {"jsonrpc":"2.0","id":N,"method":"calc.add","params":[1,2]}.
        object.addProperty("method", handleName + "." + method.getName());
        // A proxy receives null args for a zero-argument method, so "params" is omitted in that
        // case.
        if (args != null) {
            // A single non-primitive argument is sent as the params object itself.
            if (args.length == 1) {
                // A single primitive argument is still wrapped in an array. For example, f(5)
                // sends [5], while f(user) sends user's fields as an object.
                JsonElement paramsElement = toJsonElement(args[0]);
                if (paramsElement.isJsonPrimitive()) {
                    JsonArray params = new JsonArray();
                    params.add(paramsElement);
                    object.add("params", params);
                } else {
                    object.add("params", paramsElement);
                }
            } else {
                JsonArray params = new JsonArray();
                for (Object o : args) {
                    params.add(toJsonElement(o));
                }
                object.add("params", params);
            }
        }

        String message = object.toString();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.format("JSON-RPC >>  %s", message));
        }

        // Two-way calls are registered before sending so a fast response finds its entry.
        PendingRequest<Object> pending = isOneWay ? null : new PendingRequest<>(requestId, new CompletableFuture<>(), method);
        if (pending != null) {
            pendingRequests.add(pending);
        }

        try {
            // With session attributes, the message goes to that session. Otherwise it is sent on
            // the transport as a whole.
            if (sessionAttributes != null) {
                transport.send(message.getBytes(), sessionAttributes);
            } else {
                transport.sendBytes(message.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // The entry is dropped on a failed send so it does not wait for a response that will
            // never come. The cause is then wrapped in RpcServiceException.
            if (pending != null) {
                pendingRequests.remove(pending);
            }
            throw new RpcServiceException("send rpc request failed", e);
        }

        if (isOneWay) {
            return null;
        }
        // Blocks, or returns the future, depending on the method's return type.
        return awaitPending(pending, pendingRequests);
    }

    /**
     * Ties a request id to the future that dispatchResponse completes. It also holds the method
     * whose return type decides both how awaitPending waits and how parseResult decodes the
     * result.
     */
    public final static class PendingRequest<R> {
        @NonNull
        public final Integer requestId;

        @NonNull
        public final CompletableFuture<R> future;

        @NonNull
        public final Method method;

        public PendingRequest(@NonNull Integer requestId, @NonNull CompletableFuture<R> future, @NonNull Method method) {
            this.requestId = Objects.requireNonNull(requestId);
            this.future = Objects.requireNonNull(future);
            this.method = Objects.requireNonNull(method);
        }
    }

    /**
     * Only registers the entry and waits; nothing is sent here. The response for requestId must be
     * produced elsewhere.
     */
    public static Object sendAndAwait(@NonNull Integer requestId, @NonNull Method method, @NonNull PendingRequests pendingRequests) throws ExecutionException, InterruptedException {
        CompletableFuture<Object> future = new CompletableFuture<>();
        PendingRequest<Object> request = new PendingRequest<>(requestId, future, method);
        pendingRequests.add(request);
        return awaitPending(request, pendingRequests);
    }

    /**
     * If the return type is exactly CompletableFuture, the live future is returned at once and the
     * entry stays registered until a response or release(). Any other return type blocks for up to
     * RpcCore.getInvokeTimeout(method) milliseconds.
     */
    private static Object awaitPending(@NonNull PendingRequest<Object> request, @NonNull PendingRequests pendingRequests) throws ExecutionException, InterruptedException {
        Method method = request.method;
        CompletableFuture<Object> future = request.future;
        Class<?> returnType = method.getReturnType();
        if (CompletableFuture.class == returnType) {
            return future;
        } else {
            try {
                return future.get(RpcCore.getInvokeTimeout(method), TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // RpcRuntimeException causes are rethrown unwrapped. Other causes stay inside the
                // ExecutionException.
                if (cause instanceof RpcRuntimeException) {
                    throw (RpcRuntimeException) cause;
                } else throw e;
            } catch (TimeoutException e) {
                throw new RpcServiceException("invoke timeout, method: " + method, e);
            } finally {
                // Removing the entry here means a response that arrives after a timeout finds no
                // entry and is ignored.
                pendingRequests.remove(request);
            }
        }
    }

    public final BottomSheetUtils.MessageHandler getPendingHandler() {
        return pendingRequests;
    }

    public final BottomSheetUtils.MessageHandler getExecutorHandler() {
        // Casts the current executor. The result is null when no executor exists.
        return (BottomSheetUtils.MessageHandler) executor;
    }

    @NonNull
    public final <T> JsonElement toJsonElement(Object object) {
        if (object != null) {
            // getInterfaces lists only interfaces declared on the runtime class itself, not those
            // inherited from superclasses.
            Class<?>[] interfaces = object.getClass().getInterfaces();
            if (interfaces.length > 0) {
                RpcCore.ServiceType.Type serviceType = RpcCore.getServiceType(interfaces[0]);
                if (serviceType != null) {
                    RpcCore.ServiceComponent<?> serviceComponent = RpcCore.getServiceComponent(interfaces[0]);
                    serviceComponent = RpcJsonCodec.appendHandleSuffix(serviceComponent, serviceType, String.valueOf(object.hashCode()));
                    // Registering can create the executor, and it throws once the invoker is
                    // released.
                    getOrCreateExecutor().addHandler((RpcCore.ServiceComponent<Object>) serviceComponent, object);
                    return RpcJsonCodec.toJsonObject((RpcCore.ServiceComponent<Object>) serviceComponent);
                }
            }
        }
        // Ordinary objects go through Gson; a null argument becomes JSON null.
        return gson.toJsonTree(object);
    }

    @Override
    public void onMessage(@NonNull JsonObject object, @NonNull RpcSession session) {
        pendingRequests.onMessage(object, session);
    }

    /**
     * Maps request id to waiting request. The map is concurrent, as adds happen on
     * caller threads and removals on the receiving thread.
     */
    public final class PendingRequests implements BottomSheetUtils.MessageHandler {
        /**
         * Concurrent, because adds, removals and release() snapshots run on different threads.
         */
        public final Map<Integer, PendingRequest<?>> requests = new ConcurrentHashMap<>();

        @NonNull
        public final Gson gson;

        public PendingRequests(@NonNull Gson gson) {
            this.gson = gson;
        }

        public <R> void add(@NonNull PendingRequest<R> request) {
            // Keyed by id, so an entry whose id is already present replaces the older one.
            requests.put(request.requestId, request);
        }

        public <R> void remove(@NonNull PendingRequest<R> request) {
            // Removes whichever entry currently holds this id.
            requests.remove(request.requestId);
        }

        @NonNull
        public List<PendingRequest<?>> snapshot() {
            return new ArrayList<>(requests.values());
        }

        @Override
        public void onMessage(@NonNull JsonObject object, @NonNull RpcSession session) {
            dispatchResponse(object, session);
        }

        public <R> void dispatchResponse(@NonNull JsonObject object, @NonNull RpcSession session) {
            // A message without "id" throws a NullPointerException here, which is caught and
            // logged, so the message is dropped.
            try {
                JsonElement id = object.get("id");
                Integer requestId = id.getAsInt();
                // remove() ensures only the first response for an id is applied. The isDone check
                // skips futures that release() has already failed.
                PendingRequest request = requests.remove(requestId);
                if (request != null && !request.future.isDone()) {
                    RpcResult<?> result = parseResult(object, request, gson, session);
                    if (result.isSuccess()) {
                        request.future.complete(result.getData());
                    } else {
                        request.future.completeExceptionally(
                                new JsonRpcException(result.getCode(), result.getMessage(), String.valueOf(result.getData()))
                        );
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @NonNull
    public final <R> RpcResult<?> parseResult(@NonNull JsonObject object, @NonNull PendingRequest<R> request, @NonNull Gson gson, @NonNull RpcSession rpcContext) {
        JsonElement result = object.get("result");
        JsonElement errorElement = object.get("error");
        // A non-object error, such as a string, is not read as an error, and "result" is used if
        // present.
        if (errorElement != null && !errorElement.isJsonNull() && errorElement.isJsonObject()) {
            try {
                JsonObject error = errorElement.getAsJsonObject();
                // Used when "code" is absent. For example,
                // {"error":{"code":-32601,"message":"m","data":{"k":1}}} yields code -32601 and
                // data "{\"k\":1}".
                int errorCode = -32603;
                if (error.has("code")) {
                    errorCode = error.get("code").getAsInt();
                }
                String errorMessage = null;
                if (error.has("message")) {
                    errorMessage = error.get("message").getAsString();
                }
                String errorData = null;
                if (error.has("data")) {
                    // A primitive is read as a string, null data stays null, and object or
                    // array data is kept as JSON text.
                    JsonElement data = error.get("data");
                    if (data.isJsonPrimitive())
                        errorData = data.getAsString();
                    else if (!data.isJsonNull())
                        errorData = data.toString();
                }
                return new RpcResult<>(errorCode, errorMessage, errorData);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (result != null) {
            if (result.isJsonNull()) {
                // An explicit JSON null completes the future with null.
                return new RpcResult<>(null);
            }
            // A result describing a service is turned into a proxy for that service.
            RpcCore.ServiceComponent<Object> serviceComponent = RpcJsonCodec.fromJsonElement((Class<Object>) request.method.getReturnType(), result);
            if (serviceComponent != null) {
                // This branch needs the session to be a JsonRpcSession; any other kind throws
                // ClassCastException.
                JsonRpcSession jsonRpcContext = (JsonRpcSession) rpcContext;
                Transport transport = jsonRpcContext.getTransport();
                Object proxy = createProxy(serviceComponent, transport, jsonRpcContext.getSessionInfo());
                return new RpcResult<>(proxy);
            } else {
                try {
                    Type returnType = request.method.getGenericReturnType();
                    // For Future return types, decoding uses the first type argument, so
                    // CompletableFuture<User> decodes the result as User. A raw Future fails the
                    // cast and falls through to the internal error.
                    if (Future.class.isAssignableFrom(request.method.getReturnType())) {
                        ParameterizedType parameterized = (ParameterizedType) returnType;
                        returnType = parameterized.getActualTypeArguments()[0];
                    }
                    Object data = gson.fromJson(result, returnType);
                    return new RpcResult<>(data);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return new RpcResult<>(-32603, "Internal JSON-RPC error");
    }

    @Override
    public synchronized void release() {
        if (released) {
            Log.w(TAG, "JsonRpcInvoker is already released.");
            return;
        }
        // Set first so that new calls and new executor creation are rejected while teardown
        // proceeds.
        released = true;
        proxyCache.clear();
        RpcCore.RpcExecutor executor = this.executor;
        // The field is cleared before shutdown, so getExecutorHandler returns null from this point
        // on.
        this.executor = null;
        if (executor != null) {
            executor.shutdown();
        }
        // Futures are failed but not removed here. Blocking callers remove their entries in
        // awaitPending's finally, and any later response is skipped because the future is done.
        pendingRequests.snapshot().forEach(JsonRpcInvoker::failPending);
    }

    public static void failPending(PendingRequest<?> pendingRequest) {
        // Blocked callers receive this RpcServiceException as the cause of an ExecutionException.
        pendingRequest.future.completeExceptionally(new RpcServiceException("service is released"));
    }

    @NonNull
    public final synchronized RpcCore.RpcExecutor getOrCreateExecutor() {
        if (released) {
            throw new RpcServiceException("rpc invoker has released");
        }
        if (executor == null) {
            executor = JsonRpcExecutor.create(this, contextHolder);
        }
        return executor;
    }

    @Override
    public void setRpcContextHolder(@NonNull RpcSession.StateListener contextHolder) {
        this.contextHolder = Objects.requireNonNull(contextHolder);
    }

    /**
     * Values are WeakReferences, so a cached proxy can be collected once no caller holds it. Its
     * entry stays until removed or cleared, and getProxy returns null for it.
     */
    public static final class ProxyCache {
        @NonNull
        public final Map<CacheKey<?>, WeakReference<?>> proxies = Collections
                .synchronizedMap(new HashMap<>());

        @Nullable
        public <T> T getProxy(@NonNull CacheKey<T> cacheKey) {
            WeakReference<?> reference = proxies.get(cacheKey);
            if (reference == null) return null;
            // Null when there is no entry or when the proxy has been collected.
            return (T) reference.get();
        }

        public <T> void putProxy(@NonNull CacheKey<T> cacheKey, @NonNull T proxy) {
            // Replaces any earlier proxy stored under an equal key.
            proxies.put(cacheKey, new WeakReference<>(proxy));
        }

        public void removeByClientDevice(@NonNull String clientId, @NonNull String deviceId) {
            // Drops the entries for this client and device pair across every component.
            Objects.requireNonNull(clientId);
            Objects.requireNonNull(deviceId);
            proxies.entrySet().removeIf((entry) -> matchesClientDevice(clientId, deviceId, entry));
        }

        public static boolean matchesClientDevice(String clientId, String deviceId, Map.Entry<CacheKey<?>, WeakReference<?>> entry) {
            CacheKey<?> cacheKey = entry.getKey();
            return clientId.equals(cacheKey.clientId) && deviceId.equals(cacheKey.deviceId);
        }

        public void clear() {
            proxies.clear();
        }

        /**
         * Two keys are equal when device id, client id and component all match. Component equality
         * relies on ServiceComponent's own equals and hashCode.
         */
        public static final class CacheKey<T> {
            @NonNull
            public final String deviceId;
            @NonNull
            public final String clientId;
            @NonNull
            public final RpcCore.ServiceComponent<T> component;

            public CacheKey(@NonNull String deviceId, @NonNull String clientId, @NonNull RpcCore.ServiceComponent<T> component) {
                this.deviceId = deviceId;
                this.clientId = clientId;
                this.component = component;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                CacheKey<?> cacheKey = (CacheKey<?>) o;

                if (!deviceId.equals(cacheKey.deviceId)) return false;
                return clientId.equals(cacheKey.clientId) && component.equals(cacheKey.component);
            }

            @Override
            public int hashCode() {
                // Combines the same three fields that equals compares, in the usual 31-multiplier
                // pattern, so equal keys hash alike.
                int result = deviceId.hashCode();
                result = 31 * result + clientId.hashCode();
                result = 31 * result + component.hashCode();
                return result;
            }
        }
    }
}
