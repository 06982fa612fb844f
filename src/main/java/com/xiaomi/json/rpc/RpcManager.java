/*
 * Keeps one process-wide registry that binds callers to remote services as clients and runs local
 * service objects as servers, each over a transport chosen per service definition. Client bindings
 * are shared per name and service definition. The first bind builds the transport, invoker, proxy
 * and a RetryingConnector inside a ClientHolder, and later binds only add listeners. The last
 * unbind, or a failure or disconnect, removes the holder and releases it. Servers are keyed by
 * their definition alone and are wrapped in a ServerHolder that wires the transport's events to
 * the caller's callbacks. Nested callbacks reach the registry maps and the per-thread session slot
 * through the singleton, and they skip that step when it is unset.
 */
package com.xiaomi.json.rpc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.xiaomi.json.rpc.RpcCore.Executor;
import com.xiaomi.json.rpc.RpcCore.Invoker;
import com.xiaomi.json.rpc.RpcCore.RpcExecutor;
import com.xiaomi.json.rpc.RpcCore.RpcExecutorFactory;
import com.xiaomi.json.rpc.RpcCore.RpcInvoker;
import com.xiaomi.json.rpc.RpcCore.RpcInvokerFactory;
import com.xiaomi.json.rpc.RpcCore.ServiceComponent;
import com.xiaomi.json.rpc.RpcCore.ServiceName;
import com.xiaomi.json.rpc.RpcCore.Transport;
import com.xiaomi.json.rpc.RpcOptions.ClientOptions;
import com.xiaomi.json.rpc.RpcOptions.DefaultRpcOptions;
import com.xiaomi.json.rpc.RpcOptions.RetryPolicy;
import com.xiaomi.json.rpc.RpcOptions.ServerOptions;
import com.xiaomi.json.rpc.RpcOptions.ServiceVersion;
import com.xiaomi.json.rpc.RpcSession.StateListener;
import com.xiaomi.json.rpc.Transport.ClientTransport;
import com.xiaomi.json.rpc.Transport.ServerTransport;
import com.xiaomi.json.rpc.Transport.TransportException;
import com.xiaomi.json.rpc.Transport.TransportFactory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rpc.RpcRuntimeException;

public final class RpcManager {
    /**
     * Log tag shared by the manager and every nested holder and connector.
     */
    public static final String TAG = "RpcManager";
    /**
     * Only the application context is stored, so keeping the singleton in a static field does not
     * hold on to an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile RpcManager instance;

    /**
     * Application context passed to every transport factory when it creates a client or server.
     */
    public final Context context;
    /**
     * Client holders, one per (binding name, service definition) pair. Single calls lock the map
     * itself, and compound check-then-act steps lock the same monitor explicitly.
     */
    public final Map<ServiceKey<?>, ClientHolder<?>> clientHolders;
    /**
     * Server holders, keyed with the fixed name "local", so each service definition can have only
     * one running server.
     */
    public final Map<ServiceKey<?>, ServerHolder<?>> serverHolders;
    /**
     * Session of the RPC call that the current thread is serving or making. ContextHolderCallback
     * sets and clears it, and getCurrentContext reads it.
     */
    public final ThreadLocal<RpcSession> contextHolder;

    /**
     * The constructor is public, but the nested callbacks only see the instance that initialize
     * stores.
     */
    public RpcManager(Context context) {
        this.context = context.getApplicationContext();

        // A synchronized wrapper is used so a plain get/remove from a holder callback and a
        // synchronized(clientHolders) block exclude each other.
        this.clientHolders = Collections.synchronizedMap(new HashMap<>());
        this.serverHolders = Collections.synchronizedMap(new HashMap<>());
        this.contextHolder = new ThreadLocal<>();
    }

    /**
     * 初始化
     *
     * @param context {@link Context}
     */
    public static RpcManager initialize(@NonNull Context context) {
        // The null check comes before the singleton check, so a null context fails even when an
        // instance already exists.
        Objects.requireNonNull(context);
        // Double-checked locking: the unlocked read skips the monitor once the instance is set,
        // and the second read stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (RpcManager.class) {
                if (instance == null) {
                    instance = new RpcManager(context);
                }
            }
        }
        // Contexts passed after the first successful call are ignored, and the first instance is
        // returned.
        return instance;
    }

    /**
     * 获取 sdk
     */
    public static RpcManager getInstance() {
        // Returns null until initialize has run.
        return instance;
    }

    /**
     * Static accessors let the nested holders and callbacks reach the singleton's maps and
     * thread-local.
     */
    public static Map<ServiceKey<?>, ClientHolder<?>> getClientHolders(RpcManager manager) {
        return manager.clientHolders;
    }

    public static Map<ServiceKey<?>, ServerHolder<?>> getServerHolders(RpcManager manager) {
        return manager.serverHolders;
    }

    public static ThreadLocal<RpcSession> getContextHolder(RpcManager manager) {
        return manager.contextHolder;
    }

    /**
     * 获取当前请求的上下文
     */
    @Nullable
    public static RpcSession getCurrentContext() {
        // Null either when no manager has been initialized or when no session has been set on the
        // calling thread.
        return instance == null ? null : instance.contextHolder.get();
    }

    /**
     * 获取RPC服务定义
     *
     * @param serviceInterface 服务接口定义
     * @return 服务定义
     */
    @NonNull
    public static <T> ServiceComponent<T> getComponent(@NonNull Class<T> serviceInterface) {
        return RpcCore.getServiceComponent(serviceInterface);
    }

    /**
     * 通过服务对象获取其服务定义
     *
     * @param serviceObject 服务对象
     * @return 服务定义
     */
    @NonNull
    public static <T> ServiceComponent<T> getComponentOf(@NonNull T serviceObject) {
        // Class.getInterfaces lists only interfaces the runtime class declares directly, in
        // declaration order. The first of them is taken as the service interface, and a class with
        // none throws ArrayIndexOutOfBoundsException here.
        return RpcCore.getServiceComponent((Class<T>) serviceObject.getClass().getInterfaces()[0]);
    }

    /**
     * 根据服务接口及配置注解类型创建对应的工厂实例
     *
     * @param component         服务定义
     * @param annotationClass   配置类
     * @param <T>               服务接口
     * @param <A>               配置注解
     * @param <F>               服务工厂
     * @return 工厂实例
     */
    @NonNull
    public static <T, A extends Annotation, F> F createService(@NonNull ServiceComponent<T> component, @NonNull Class<A> annotationClass) throws Exception {
        // The result is cast to the caller's F without a check, so a factory of the wrong type
        // surfaces as a ClassCastException where the caller assigns it. Only the first service
        // interface of the definition is consulted.
        return (F) RpcFactory.createWithFallback(component.getServiceInterfaces()[0], annotationClass);
    }

    /**
     * 绑定生命周期监听
     *
     * @param name               服务名称，不同名称绑定的服务端实例可能是不同的
     * @param component          服务定义
     * @param serviceConnection  生命周期监听
     */
    @RequiresPermission(anyOf = Manifest.permission.INTERNET)
    public <T> void bindService(@NonNull String name, @NonNull ServiceComponent<T> component, @NonNull ServiceConnection2<T> serviceConnection) throws Exception {
        // The transport factory is resolved from the Transport annotation on the service
        // definition.
        final TransportFactory factory = createService(component, Transport.class);

        // A new options object is used per call, because bindWithOptions writes the annotation
        // entries into it.
        bindWithOptions(name, component, serviceConnection, factory, new DefaultRpcOptions());
    }

    /**
     * @param name              服务名称，不同名称绑定的服务端实例可能是不同的
     * @param component         服务定义
     * @param serviceConnection 生命周期监听
     * @param factory           传输层实现
     * @param <T>               服务类型
     */
    @RequiresPermission(anyOf = Manifest.permission.INTERNET)
    public <T> void bindWithOptions(@NonNull String name, @NonNull ServiceComponent<T> component, @NonNull ServiceConnection2<T> serviceConnection, @NonNull TransportFactory factory, @NonNull RpcOptions options) throws Exception {
        // Fails fast with NullPointerException on the first null argument.
        requireNonNulls(name, component, serviceConnection, factory, options);
        // Throws when called on the main thread, since creating transports and holders may block.
        checkNotMainThread();

        ClientHolder<T> holder;
        // Holding the map's monitor makes lookup, creation and insertion one step, so two
        // concurrent binds with the same name and definition end up sharing one holder.
        synchronized (clientHolders) {
            final ServiceKey<T> key = new ServiceKey<>(name, component);
            holder = (ClientHolder<T>) clientHolders.get(key);
            if (holder == null) {
                final ServiceName serviceName = component.getServiceName();
                // 处理服务注解参数
                ClientOptions clientAnnotation = RpcCore.getServiceAnnotation(component, ClientOptions.class);
                // The caller's options object is modified. The client annotation and the version
                // annotation are stored under these keys before the factory reads them.
                options.putOption("annotation_options", clientAnnotation);
                // 处理SDK指定的参数
                ServiceVersion versionAnnotation = RpcCore.getServiceAnnotation(component, ServiceVersion.class);
                options.putOption("service_version", versionAnnotation);
                // 创建 client
                final ClientTransport client = factory.newClient(name, serviceName, context, options);
                // The invoker factory comes from the Invoker annotation, and a new invoker is
                // created for each holder.
                final RpcInvoker invoker = ((RpcInvokerFactory) createService(component, Invoker.class)).newInvoker();
                final T remoteService = invoker.getService(component, client);

                // The invoker reports session start and end to this callback, which keeps the
                // singleton's per-thread session slot in step.
                invoker.setRpcContextHolder(new ContextHolderCallback());

                holder = new ClientHolder<>(name, component, client, invoker, remoteService);
                // The holder is inserted only after every creation step has succeeded, so an
                // exception above leaves the map unchanged.
                clientHolders.put(key, holder);

                Log.d(TAG, "bindService, create rpc client holder");
            } else {
                // Registering the same listener object (by equals) twice on one binding is
                // rejected, while the holder and its other listeners stay as they are.
                if (holder.listeners.contains(serviceConnection)) {
                    throw new RpcRuntimeException("repeat binding.");
                }
            }

            // If the holder already has a connect outcome, the new listener is called back at
            // once, while both the map lock and the holder lock are held.
            holder.addListener(serviceConnection);
        }

        // Runs outside the map lock. It starts a connect only for a fresh holder, so later binds
        // to an existing holder do not trigger a second attempt.
        holder.connectIfNeeded();
    }

    /**
     * 绑定生命周期监听
     *
     * @param name               服务名称，不同名称绑定的服务端实例可能是不同的
     * @param serviceInterface   服务接口
     * @param serviceConnection  生命周期监听
     */
    @RequiresPermission(anyOf = Manifest.permission.INTERNET)
    public <T> void bindServiceByClass(@NonNull String name, @NonNull Class<T> serviceInterface, @NonNull ServiceConnection2<T> serviceConnection) throws Exception {
        // getComponent is static, and calling it through this does not depend on the instance.
        bindService(name, this.getComponent(serviceInterface), serviceConnection);
    }

    /**
     * 绑定生命周期监听
     *
     * @param name               服务名称，不同名称绑定的服务端实例可能是不同的
     * @param serviceInterface   服务接口
     * @param serviceConnection  生命周期监听
     */
    @RequiresPermission(anyOf = Manifest.permission.INTERNET)
    public <T> void bindServiceByClassWithOptions(@NonNull String name, @NonNull Class<T> serviceInterface, @NonNull ServiceConnection2<T> serviceConnection, @NonNull RpcOptions options) throws Exception {
        // The component is resolved once and used for both the factory lookup and the bind.
        final ServiceComponent<T> component = this.getComponent(serviceInterface);
        final TransportFactory factory = createService(component, Transport.class);
        bindWithOptions(name, component, serviceConnection, factory, options);
    }

    /**
     * 绑定生命周期监听
     *
     * @param name              服务名称，不同名称绑定的服务端实例可能是不同的
     * @param serviceInterface  服务接口
     * @param serviceConnection 生命周期监听
     * @param factory           传输层实现
     * @param <T>               服务类型
     */
    @RequiresPermission(anyOf = Manifest.permission.INTERNET)
    public <T> void bindWithTransport(@NonNull String name, @NonNull Class<T> serviceInterface, @NonNull ServiceConnection2<T> serviceConnection, @NonNull TransportFactory factory) throws Exception {
        // Uses an explicit transport factory together with default options.
        bindWithOptions(name, this.getComponent(serviceInterface), serviceConnection, factory, new DefaultRpcOptions());
    }

    /**
     * 启动服务端
     *
     * @param component                  服务定义
     * @param serviceObject             服务实现
     * @param onClose                   关闭回调，服务端主动关闭时调用
     * @param clientStateListener       客户端状态监听，用于观测客户端连接状态
     */
    public <T> void startService(@NonNull ServiceComponent<T> component, @NonNull T serviceObject, @NonNull ServiceCallback<T> onClose, @Nullable ClientStateListener clientStateListener) throws Exception {
        // The transport factory for the server side is resolved the same way as for clients.
        final TransportFactory factory = createService(component, Transport.class);
        this.startServiceWithOptions(component, serviceObject, factory, onClose, clientStateListener, new DefaultRpcOptions());
    }

    /**
     * 启动服务端
     *
     * @param component                  服务定义
     * @param serviceObject              服务实现
     * @param factory                    传输层实现
     * @param onClose                    关闭回调，服务端主动关闭时调用
     * @param clientStateListener        客户端状态监听，用于观测客户端连接状态
     */
    public <T> void startServiceWithOptions(@NonNull ServiceComponent<T> component, @NonNull T serviceObject, @NonNull TransportFactory factory, @NonNull ServiceCallback<T> onClose, @Nullable ClientStateListener clientStateListener, @NonNull RpcOptions options) throws Exception {
        // clientStateListener is left out of the null check because it is optional.
        requireNonNulls(component, serviceObject, factory, onClose, options);
        // Server start-up also must not run on the main thread.
        checkNotMainThread();

        ServerHolder<T> holder;
        // The map's monitor makes the already-started check, the creation and the insertion
        // atomic.
        synchronized (serverHolders) {
            // Every server uses the name "local", so the key depends only on the service
            // definition.
            final ServiceKey<T> key = new ServiceKey<>("local", component);
            holder = (ServerHolder<T>) serverHolders.get(key);
            // A holder whose server reports closed does not block a restart, and the put below
            // replaces it.
            if (holder != null && !holder.server.isClosed()) {
                throw new RpcRuntimeException("service has already started");
            }

            ServiceName name = component.getServiceName();
            component.getHandleName();
            component.getServiceInterfaces();

            // The server annotation and the version annotation go into the caller's options under
            // the same keys the client side uses.
            ServerOptions serverOptions = RpcCore.getServiceAnnotation(component, ServerOptions.class);
            options.putOption("annotation_options", serverOptions);
            ServiceVersion versionAnnotation = RpcCore.getServiceAnnotation(component, ServiceVersion.class);
            options.putOption("service_version", versionAnnotation);

            // The server transport is built from the service name, the application context and the
            // options.
            final ServerTransport server = factory.newServer(name, context, options);
            // The executor factory is resolved from the Executor annotation on the service
            // definition.
            final RpcExecutor executor = ((RpcExecutorFactory) createService(component, Executor.class)).newExecutor();

            // Registers the implementation so the executor can dispatch calls for this definition
            // to it.
            executor.addHandler(component, serviceObject);

            // The executor is attached to the server with a session callback, so a handler thread
            // can read its session through getCurrentContext.
            executor.execute(server, new ContextHolderCallback());

            holder = new ServerHolder<>(component, serviceObject, server, executor, onClose, clientStateListener);
            // The holder is published before start registers listeners, so a concurrent
            // stopService can already find it.
            serverHolders.put(key, holder);
        }

        // Runs outside the map lock. If listener registration fails, start removes and shuts down
        // this holder and then rethrows.
        holder.start();
    }

    /**
     * 启动服务端
     *
     * @param serviceObject             服务实现
     * @param onClose                   关闭回调，服务端断开连接时调用
     * @param clientStateListener       客户端状态监听，用于观测客户端连接状态
     */
    public <T> void startServiceByObject(@NonNull T serviceObject, @NonNull ServiceCallback<T> onClose, @Nullable ClientStateListener clientStateListener) throws Exception {
        final ServiceComponent<T> component = this.getComponentOf(serviceObject);
        this.startService(component, serviceObject, onClose, clientStateListener);
    }

    /**
     * 启动服务端
     *
     * @param serviceObject              服务实现
     * @param onClose                    关闭回调，服务端断开连接时调用
     * @param clientStateListener        客户端状态监听，用于观测客户端连接状态
     */
    public <T> void startServiceByObjectWithOptions(@NonNull T serviceObject, @NonNull ServiceCallback<T> onClose, @Nullable ClientStateListener clientStateListener, @NonNull RpcOptions options) throws Exception {
        final ServiceComponent<T> component = this.getComponentOf(serviceObject);
        final TransportFactory factory = createService(component, Transport.class);
        this.startServiceWithOptions(component, serviceObject, factory, onClose, clientStateListener, options);
    }

    /**
     * 停止服务端。
     * 调用此方法映射服务端主动关闭
     *
     * @param component 服务定义
     */
    public <T> void stopService(@NonNull ServiceComponent<T> component) throws Exception {
        // Null checks and the main-thread check come before any state changes.
        Objects.requireNonNull(component);
        checkNotMainThread();

        ServerHolder<T> holder;
        final ServiceKey<T> key = new ServiceKey<>("local", component);
        // The map removal is atomic on its own. It is not wrapped in the map lock, so a holder
        // that is removing itself on close may win, and then this call reports "not started".
        holder = (ServerHolder<T>) serverHolders.remove(key); // 与清理线程存在竞争
        if (holder == null) {
            throw new RpcRuntimeException("service not started");
        }

        // The server is shut down only after the holder has left the map, so a new startService
        // for the same definition is not blocked.
        holder.shutdownServer();
    }

    /**
     * 停止服务端。
     * 调用此方法映射服务端主动关闭
     *
     * @param serviceInterface 服务对象类型
     */
    public <T> void stopServiceByClass(@NonNull Class<T> serviceInterface) throws Exception {
        // Looks up the definition from the interface class and stops the matching server.
        final ServiceComponent<T> component = this.getComponent(serviceInterface);
        this.stopService(component);
    }

    /**
     * 停止服务端。
     * 调用此方法映射服务端主动关闭
     *
     * @param serviceObject 服务实例
     */
    public <T> void stopServiceByObject(@NonNull T serviceObject) throws Exception {
        // Uses the first interface the object's class declares directly, the same rule
        // getComponentOf applies on start.
        final ServiceComponent<T> component = this.getComponentOf(serviceObject);
        this.stopService(component);
    }

    /**
     * 取消绑定生命周期监听
     *
     * @param name               服务名称，不同名称绑定的服务端实例可能是不同的
     * @param component          服务定义
     * @param serviceConnection  生命周期监听
     */
    public <T> void unbindService(@NonNull String name, @NonNull ServiceComponent<T> component, @NonNull ServiceConnection2<T> serviceConnection) throws Exception {
        // Unbinding needs the exact listener object that was bound, checked with equals.
        requireNonNulls(name, component, serviceConnection);
        checkNotMainThread();

        ClientHolder<T> holder;
        final boolean releaseImmediately;
        // The lookup, listener removal and emptiness check happen under the map lock, so a
        // concurrent bind cannot join a holder that is being dropped.
        synchronized (clientHolders) {
            final ServiceKey<T> key = new ServiceKey<>(name, component);
            holder = (ClientHolder<T>) clientHolders.get(key);
            if (holder == null) {
                Log.w(TAG, "unbindService, holder not exist");
                throw new RpcRuntimeException("unbind failed, service is not bound");
            }
            if (!holder.listeners.contains(serviceConnection)) {
                Log.w(TAG, "unbindService, serviceConnection not exist");

                throw new RpcRuntimeException("unbind failed, service connection is not found");
            }

            // Takes the holder's own lock inside the map lock, the same nesting order
            // bindWithOptions uses.
            holder.removeListener(serviceConnection);
            if (holder.listeners.isEmpty()) {
                // The two-argument remove deletes the entry only if it still maps to this holder,
                // so a holder created later under the same key is left alone.
                clientHolders.remove(key, holder); // 与清理线程存在竞争
                releaseImmediately = true;
            } else {
                releaseImmediately = false;
            }
        }

        // The transport is disconnected outside the map lock, so other bindings are not held up by
        // it.
        if (releaseImmediately) {
            holder.release();
        }
    }

    /**
     * 取消绑定生命周期监听
     *
     * @param name               服务名称，不同名称绑定的服务端实例可能是不同的
     * @param serviceInterface   服务接口
     * @param serviceConnection  生命周期监听
     */
    public <T> void unbindServiceByClass(@NonNull String name, @NonNull Class<T> serviceInterface, @NonNull ServiceConnection2<T> serviceConnection) throws Exception {
        final ServiceComponent<T> component = this.getComponent(serviceInterface);
        // Same contract as unbindService, with the definition derived from the interface class.
        this.unbindService(name, component, serviceConnection);
    }

    /** @noinspection AnonymousSynchronizedMethod */
    public static final class ClientHolder<T> implements ClientTransport.ClientEventListener {
        @NonNull
        public final String serviceName;
        @NonNull
        public final ServiceComponent<T> component;
        @NonNull
        public final ClientTransport client;
        @NonNull
        public final RpcInvoker invoker;
        @NonNull
        public final T service;
        @NonNull
        public final List<ServiceConnection2<T>> listeners;
        @NonNull
        public final RetryingConnector<T> retryer;
        /**
         * Only ever set to true. A holder that has had an outcome is never reconnected, because on
         * failure or disconnect it takes itself out of the map and a later bind builds a fresh
         * one.
         */
        public boolean connected; // 已收到连接结果（成功或失败）
        /**
         * One wrapper per holder, filled on connect and handed to every listener, so listeners all
         * see the same session.
         */
        public final SessionAttributes session;

        public ClientHolder(
                @NonNull String name,
                @NonNull ServiceComponent<T> component,
                @NonNull ClientTransport client,
                @NonNull RpcInvoker invoker,
                @NonNull T service) {
            this.serviceName = name;
            this.component = component;
            this.client = client;
            this.invoker = invoker;
            this.service = service;

            // Synchronized list, so forEach over it locks the list against concurrent add and
            // remove.
            this.listeners = Collections.synchronizedList(new ArrayList<>());
            // The connector reports back to this holder, and its retry count and delay come from
            // the RetryPolicy annotation on the definition.
            this.retryer = new RetryingConnector<>(client, RpcCore.getServiceAnnotation(component, RetryPolicy.class), this);
            this.session = new SessionAttributes();
        }

        @Override
        public synchronized void onConnected(com.xiaomi.json.rpc.Transport.SessionAttributes rpcSession) {
            this.connected = true;
            SessionAttributes.setSession(session, rpcSession);
            listeners.forEach(this::notifyConnected);
        }

        @Override
        public void onFailure(final int errorCode, @Nullable final String reason) {
            // The flag is set under the holder lock so addListener sees the outcome. The
            // unregister step runs without the lock, and listeners are notified only after the
            // holder is out of the map.
            synchronized (this) {
                this.connected = true;
            }
            // The holder leaves the registry and its transport is released before listeners hear
            // of the failure, so a listener that rebinds gets a new holder.
            unregisterAndRelease();

            synchronized (this) {
                listeners.forEach(l -> notifyConnectFailed(errorCode, reason, l));
            }
        }

        @Override
        public void onDisconnected() {
            // The same order as on failure: unregister and release first, then notify each
            // listener.
            unregisterAndRelease();
            synchronized (this) {
                listeners.forEach(this::notifyDisconnected);
            }
        }

        /**
         * Replays the stored outcome only while the connector is in CONNECTED or CONNECT_FAILED.
         * After a disconnect the state is DISCONNECTED, and the new listener gets no callback.
         */
        public synchronized void addListener(@NonNull ServiceConnection2<T> serviceConnection) {
            this.listeners.add(serviceConnection);
            if (this.connected) {
                final RetryingConnector<T> retryer = this.retryer;
                final RetryingConnector.ConnectState state = retryer.state;
                if (state == RetryingConnector.ConnectState.CONNECTED) {
                    serviceConnection.onConnected(serviceName, component, service, session);
                } else if (state == RetryingConnector.ConnectState.CONNECT_FAILED) {
                    serviceConnection.onConnectFailed2(serviceName, component, retryer.getLastErrorCode(), retryer.getLastErrorReason());
                }
            }
        }

        public synchronized void removeListener(@NonNull ServiceConnection2<T> serviceConnection) {
            listeners.remove(serviceConnection);
        }

        /**
         * Starts a connect only for a holder that has no outcome yet and whose connector is idle.
         * Repeated calls while connecting or after an outcome do nothing.
         */
        public synchronized void connectIfNeeded() {
            if (!this.connected && this.retryer.state == RetryingConnector.ConnectState.DISCONNECTED) {
                this.retryer.connect2();
            }
        }

        /**
         * Disconnects the transport before releasing the invoker that uses it.
         */
        public synchronized void release() throws TransportException {
            this.client.disconnect();
            invoker.release();
        }

        /**
         * The helpers supply this holder's name, definition, proxy and session so callers pass
         * only the listener.
         */
        public final void notifyConnectFailed(int errorCode, String errorReason, ServiceConnection2<T> l) {
            l.onConnectFailed2(serviceName, component, errorCode, errorReason);
        }

        public final void notifyConnected(ServiceConnection2<T> l) {
            l.onConnected(serviceName, component, service, session);
        }

        public final void notifyDisconnected(ServiceConnection2<T> l) {
            l.onDisconnected(serviceName, component);
        }

        /**
         * Removes this holder by key and value, so a newer holder under the same key stays. Errors
         * are only logged, because this runs inside transport callbacks that have no caller to
         * throw to.
         */
        public void unregisterAndRelease() {
            try {
                if (getInstance() != null) {
                    getClientHolders(getInstance()).remove(new ServiceKey<>(serviceName, component), this);
                }
                release();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /** @noinspection AnonymousSynchronizedMethod*/
    public static final class ServerHolder<T> implements ServerTransport.ServerEventListener, ServerTransport.ConnectionListener {
        @NonNull
        public final ServiceComponent<T> serviceComponent;
        @NonNull
        public final T serviceObject;
        @NonNull
        public final ServerTransport server;
        @NonNull
        public final RpcExecutor executor;
        @NonNull
        public final ServiceCallback<T> callback;
        @Nullable
        public final ClientStateListener listener;

        public ServerHolder(@NonNull ServiceComponent<T> serviceComponent, @NonNull T serviceObject, @NonNull ServerTransport server, @NonNull RpcExecutor executor, @NonNull ServiceCallback<T> callback, @Nullable ClientStateListener listener) {
            this.serviceComponent = serviceComponent;
            this.serviceObject = serviceObject;
            this.server = server;
            this.executor = executor;
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public void onRequest(@NonNull String msg, @NonNull String remoteAddress) {
            // The request is forwarded to the executor only when the executor itself implements
            // the server event interface.
            if (executor instanceof ServerTransport.ServerEventListener) {
                ((ServerTransport.ServerEventListener) executor).onRequest(msg, remoteAddress);
            }

            ClientStateListener listener = this.listener;
            if (listener != null) {
                listener.onClientDisconnected(msg, remoteAddress);
            }
        }

        @Override
        public void onResponse(@NonNull String msg, @NonNull String remoteAddress) {
            ClientStateListener listener = this.listener;
            if (listener != null) {
                listener.onClientConnected(msg, remoteAddress);
            }
        }

        @Override
        public void onClose() {
            releaseQuietly();
            callback.accept(serviceObject);
        }

        @Override
        public void onError(@NonNull String msg, @NonNull String remoteAddress, int errorCode) {
            ClientStateListener listener = this.listener;
            if (listener != null) {
                listener.onClientError(msg, remoteAddress, errorCode);
            }
        }

        /**
         * Removes this holder by key and value, so a server started again under the same key keeps
         * its entry. Failures are logged rather than thrown.
         */
        public void releaseQuietly() {
            try {
                if (getInstance() != null) {
                    getServerHolders(getInstance()).remove(new ServiceKey<>("local", this.serviceComponent), this);
                }
                shutdownServer();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        /**
         * Registers this holder for server and connection events. If either registration throws,
         * the holder is unregistered and shut down, and the original exception is rethrown to
         * startService.
         */
        public synchronized void start() throws TransportException {
            try {
                this.server.setServerEventListener(this);
                this.server.addConnectionListener(this);
            } catch (Exception e) {
                releaseQuietly();
                throw e;
            }
        }

        /**
         * Synchronized with start, so a shutdown cannot interleave with listener registration.
         * stopService and releaseQuietly both call it.
         */
        public synchronized void shutdownServer() throws TransportException {
            server.listen();
            executor.shutdown();
        }
    }

    /**
     * Value key for the registry maps. Two keys are equal when their names and their service
     * definitions are both equal.
     */
    public static final class ServiceKey<T> {
        @NonNull
        public final String name;
        @NonNull
        public final ServiceComponent<T> component;

        public ServiceKey(@NonNull String name, @NonNull ServiceComponent<T> component) {
            this.name = name;
            // The fields are checked right after assignment, so a null name or definition fails
            // the constructor before the key can be used.
            Objects.requireNonNull(this.name);
            this.component = component;
            Objects.requireNonNull(this.component);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Exact class comparison. Together with Objects.hash over the same two fields, this
            // keeps equals and hashCode consistent.
            if (o == null || ServiceKey.class != o.getClass()) {
                return false;
            }

            final ServiceKey<?> that = (ServiceKey<?>) o;
            return this.name.equals(that.name)
                    && this.component.equals(that.component);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.name, this.component);
        }
    }

    /**
     * Drives connect attempts for one client transport. Each attempt registers this connector as
     * the transport's event listener, failures are re-run on a single scheduler thread until the
     * attempt budget is spent, and only the final success, failure or disconnect is passed to the
     * holder.
     */
    public static final class RetryingConnector<T> implements ClientTransport.ClientEventListener {
        /**
         * The last failure reported, replayed by ClientHolder.addListener to late listeners. The
         * same fallback code is used when registering with the transport throws.
         */
        public final AtomicInteger lastErrorCode = new AtomicInteger(-31900);
        public final AtomicReference<String> lastErrorReason = new AtomicReference<>();

        @NonNull
        public final ClientTransport transport;
        /**
         * Total number of attempts, at least 1.
         */
        public final int maxAttempts;
        public final long retryDelayMillis;
        @NonNull
        public final ClientTransport.ClientEventListener listener;
        /**
         * Counts attempts in the current connect cycle. connect2 resets it, and retry increments
         * it.
         */
        public int retryCount;
        /**
         * Created lazily on the first failure that is retried, and shut down and cleared once an
         * outcome is final.
         */
        @Nullable
        public ScheduledExecutorService scheduler;
        /**
         * Starts as DISCONNECTED. It becomes CONNECTING on connect2 and then CONNECTED,
         * CONNECT_FAILED or DISCONNECTED from the transport callbacks.
         */
        public ConnectState state;

        public RetryingConnector(@NonNull ClientTransport transport, @NonNull RetryPolicy policy, @NonNull ClientTransport.ClientEventListener listener) {
            this.transport = transport;
            // With retries disabled there is exactly one attempt. With retries enabled and
            // maxAttempts 0 the value is clamped to 1, and with maxAttempts 3 it stays 3.
            this.maxAttempts = policy.flag() ? Math.max(1, policy.maxAttempts()) : 1;
            long delay;
            // Negative and zero delays both become 0, meaning retry immediately. A delay of 2 with
            // unit SECONDS gives 2000 ms.
            if (policy.delay() > 0) {
                delay = policy.delay();
            } else {
                delay = 0;
            }
            this.retryDelayMillis = policy.unit().toMillis(delay);
            this.listener = listener;
            this.state = ConnectState.DISCONNECTED;
        }

        /**
         * Thread factory for the retry scheduler, so its thread is named "rpc-retry".
         */
        public static Thread newRetryThread(Runnable r) {
            return new Thread(r, "rpc-retry");
        }

        @Override
        public void onConnected(com.xiaomi.json.rpc.Transport.SessionAttributes session) {
            // The state is set before the holder is notified, so a listener added during that
            // callback has CONNECTED replayed to it. Pending retries are then stopped.
            this.state = ConnectState.CONNECTED;
            this.listener.onConnected(session);
            this.shutdownScheduler();
        }

        @Override
        public void onFailure(final int errorCode, @Nullable final String reason) {
            Log.w(TAG, "onConnectFailed(), code: " + errorCode + ", reason: " + reason);

            // Each failure is recorded, even one that will be retried, so the replayed error is
            // always the most recent.
            this.lastErrorCode.set(errorCode);
            this.lastErrorReason.set(reason);

            // With maxAttempts 3: connect2 makes attempt 1, a failure with 1<3 schedules attempt
            // 2, and a failure with 2<3 schedules attempt 3. When attempt 3 fails, 3<3 is false
            // and the failure is final. A closed transport ends retrying at once.
            if (this.retryCount < this.maxAttempts && !this.transport.isClosed()) {
                // One scheduler is reused across all retries of a cycle.
                if (this.scheduler == null) {
                    this.scheduler = Executors.newSingleThreadScheduledExecutor(RetryingConnector::newRetryThread);
                }
                this.scheduler.schedule(this::retry, this.retryDelayMillis, TimeUnit.MILLISECONDS);
            } else {
                // Final failure: the state is set, the holder is notified, and the scheduler is
                // released.
                this.state = ConnectState.CONNECT_FAILED;
                this.listener.onFailure(errorCode, reason);
                this.shutdownScheduler();
            }
        }

        @Override
        public void onDisconnected() {
            // A disconnect is passed straight to the holder, with no retry.
            this.state = ConnectState.DISCONNECTED;
            this.listener.onDisconnected();
        }

        public void connect2() {
            Log.d(TAG, "connect()");

            // Resets the count, so attempt numbering starts from 1 on every connect cycle.
            this.state = ConnectState.CONNECTING;
            this.retryCount = 0;
            this.retry();
        }

        public int getLastErrorCode() {
            return lastErrorCode.get();
        }

        @Nullable
        public String getLastErrorReason() {
            return lastErrorReason.get();
        }

        public void retry() {
            // The attempt counter is incremented inside this log expression, so removing the log
            // statement would also remove the increment.
            Log.d(TAG, "retry times: " + (++this.retryCount));
            try {
                // Registering this connector is the only transport call made per attempt. Its
                // outcome arrives through onConnected or onFailure.
                this.transport.setClientEventListener(this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                // An exception during registration counts as a failed attempt, so it is subject to
                // the same retry budget.
                this.onFailure(-31900, "transport connect failed." + e.getMessage());
            }
        }

        public void shutdownScheduler() {
            // Read and clear, so a second call finds null and returns without touching the
            // scheduler again.
            final ExecutorService scheduler = this.scheduler;
            this.scheduler = null;
            if (scheduler == null) {
                return;
            }

            scheduler.shutdown();
        }

        /**
         * Connect lifecycle, read by ClientHolder to decide whether to connect and what to replay.
         */
        public enum ConnectState {
            DISCONNECTED,
            CONNECTING,
            CONNECTED,
            CONNECT_FAILED
        }
    }

    /**
     * RPC Session 生命周期监听
     */
    public static final class ContextHolderCallback implements StateListener {
        @Override
        public void onConnected(@NonNull RpcSession session) {
            if (getInstance() != null) {
                getContextHolder(getInstance()).set(session);
            }
        }

        @Override
        public void onDisconnected(@NonNull RpcSession session) {
            if (getInstance() != null) {
                getContextHolder(getInstance()).remove();
            }
        }
    }

    /**
     * Session view handed to client listeners. It wraps the transport's session and exposes only
     * the "version" attribute.
     */
    public static final class SessionAttributes {

        public static final String VERSION = "version";

        public com.xiaomi.json.rpc.Transport.SessionAttributes session;

        public SessionAttributes() {
        }

        /**
         * Assigns the transport session to the wrapper and returns it.
         */
        public static com.xiaomi.json.rpc.Transport.SessionAttributes setSession(SessionAttributes attributes, com.xiaomi.json.rpc.Transport.SessionAttributes session) {
            return attributes.session = session;
        }

        @Nullable
        public <V> V getAttribute(
                @NonNull String key) {
            Objects.requireNonNull(key);
            // Only the "version" key is looked up, and any other key returns null. Before the
            // first connect the wrapped session is null, and this lookup throws
            // NullPointerException.
            if (VERSION.equals(key)) {
                return this.session.getValue(key);
            }
            return null;
        }
    }

    /**
     * Adapter that lets callers set individual lambdas instead of implementing ServiceConnection2.
     * Each volatile field is read once into a local, so a setter running concurrently cannot null
     * it between the check and the call.
     */
    public static final class CompositeServiceListener<T> implements ServiceConnection2<T> {
        @Nullable
        public volatile OnConnectedListener<T> connectedListener;
        @Nullable
        public volatile OnConnectedWithSessionListener<T> connectedWithSessionListener;
        @Nullable
        public volatile OnDisconnectedListener<T> disconnectedListener;
        @Nullable
        public volatile OnConnectFailedListener<T> connectFailedListener;

        /**
         * When both connected callbacks are set, the legacy one runs first and then the one with
         * the session.
         */
        @Override
        public void onConnected(@NonNull String serviceName, @NonNull ServiceComponent<T> component, @NonNull T service, @NonNull SessionAttributes session) {
            OnConnectedListener<T> connectedListener = this.connectedListener;
            if (connectedListener != null) {
                connectedListener.accept(serviceName, component, service);
            }

            OnConnectedWithSessionListener<T> connectedWithSessionListener = this.connectedWithSessionListener;
            if (connectedWithSessionListener != null) {
                connectedWithSessionListener.accept(serviceName, component, service, session);
            }
        }

        @Override
        public void onConnectFailed2(@NonNull String serviceName, @NonNull ServiceComponent<T> component, int errorCode, @Nullable String errorReason) {
            OnConnectFailedListener<T> connectFailedListener = this.connectFailedListener;
            if (connectFailedListener != null) {
                connectFailedListener.accept(serviceName, component, errorCode, errorReason);
            }
        }

        @Override
        public void onDisconnected(@NonNull String serviceName, @NonNull ServiceComponent<T> component) {
            OnDisconnectedListener<T> disconnectedListener = this.disconnectedListener;
            if (disconnectedListener != null) {
                disconnectedListener.accept(serviceName, component);
            }
        }

        /**
         * The setters return this so they can be chained, and passing null turns that callback
         * off.
         */
        public CompositeServiceListener<T> setOnConnectFailed(@Nullable OnConnectFailedListener<T> callback) {
            this.connectFailedListener = callback;
            return this;
        }

        /** @deprecated Use {@link #setOnConnectedWithSession(OnConnectedWithSessionListener)} instead*/
        @Deprecated
        public CompositeServiceListener<T> setOnConnectedLegacy(@Nullable OnConnectedListener<T> callback) {
            this.connectedListener = callback;
            return this;
        }

        public CompositeServiceListener<T> setOnConnectedWithSession(@Nullable OnConnectedWithSessionListener<T> callback) {
            this.connectedWithSessionListener = callback;
            return this;
        }

        public CompositeServiceListener<T> setOnDisconnected(@Nullable OnDisconnectedListener<T> callback) {
            this.disconnectedListener = callback;
            return this;
        }

        @FunctionalInterface
        public interface OnConnectedListener<T> {
            void accept(@NonNull String serviceName, @NonNull ServiceComponent<T> component, @NonNull T service);
        }

        @FunctionalInterface
        public interface OnConnectedWithSessionListener<T> {
            void accept(@NonNull String serviceName, @NonNull ServiceComponent<T> component, @NonNull T service, @NonNull SessionAttributes session);
        }

        @FunctionalInterface
        public interface OnDisconnectedListener<T> {
            void accept(@NonNull String serviceName, @NonNull ServiceComponent<T> component);
        }

        @FunctionalInterface
        public interface OnConnectFailedListener<T> {
            void accept(@NonNull String serviceName, @NonNull ServiceComponent<T> component, int errorCode, @Nullable String errorReason);
        }
    }

    /**
     * Lambda-based ClientStateListener. Each callback is copied to a local before the null check,
     * as in CompositeServiceListener.
     */
    public static final class CompositeClientListener implements ClientStateListener {
        @Nullable
        public volatile ConnectedCallback connectedCallback;
        @Nullable
        public volatile ErrorCallback errorCallback;
        @Nullable
        public volatile DisconnectedCallback disconnectedCallback;

        @Override
        public void onClientConnected(@NonNull String msg, @NonNull String remoteAddress) {
            ConnectedCallback connectedCallback = this.connectedCallback;
            if (connectedCallback != null) {
                connectedCallback.accept(msg, remoteAddress);
            }
        }

        @Override
        public void onClientError(@NonNull String msg, @NonNull String remoteAddress, int errorCode) {
            ErrorCallback errorCallback = this.errorCallback;
            if (errorCallback != null) {
                errorCallback.accept(msg, remoteAddress, errorCode);
            }
        }

        @Override
        public void onClientDisconnected(@NonNull String msg, @NonNull String remoteAddress) {
            DisconnectedCallback disconnectedCallback = this.disconnectedCallback;
            if (disconnectedCallback != null) {
                disconnectedCallback.accept(msg, remoteAddress);
            }
        }

        /**
         * The setters are chainable, and null turns a callback off.
         */
        public CompositeClientListener setOnError(@Nullable ErrorCallback callback) {
            this.errorCallback = callback;
            return this;
        }

        public CompositeClientListener setOnConnected(@Nullable ConnectedCallback callback) {
            this.connectedCallback = callback;
            return this;
        }

        public CompositeClientListener setOnDisconnected(@Nullable DisconnectedCallback callback) {
            this.disconnectedCallback = callback;
            return this;
        }

        @FunctionalInterface
        public interface ErrorCallback {
            void accept(@NonNull String msg, @NonNull String remoteAddress, int errorCode);
        }

        @FunctionalInterface
        public interface ConnectedCallback {
            void accept(@NonNull String msg, @NonNull String remoteAddress);
        }

        @FunctionalInterface
        public interface DisconnectedCallback {
            void accept(@NonNull String msg, @NonNull String remoteAddress);
        }
    }

    /**
     * All methods are default no-ops, so implementers override only the events they need.
     */
    public interface ClientStateListener {

        /**
         * 连接成功回调
         *
         * @param msg 连接消息
         * @param remoteAddress 连接地址
         */
        default void onClientConnected(@NonNull String msg, @NonNull String remoteAddress) {

        }

        /**
         * 连接异常回调
         *
         * @param msg 连接消息
         * @param remoteAddress 连接地址
         */
        default void onClientError(@NonNull String msg, @NonNull String remoteAddress, int errorCode) {

        }

        /**
         * 连接关闭回调
         *
         * @param msg 连接消息
         * @param remoteAddress 连接地址
         */
        default void onClientDisconnected(@NonNull String msg, @NonNull String remoteAddress) {

        }
    }

    /**
     * 服务生命周期监听
     */
    public interface ServiceConnection2<T> {

        /**
         * 客户端连接创建成功
         *
         * @param service {@link T} 远程代理对象
         */
        default void onConnected(@NonNull String serviceName, @NonNull ServiceComponent<T> component, @NonNull T service, @NonNull SessionAttributes info) {
            // By default the call is forwarded to the legacy method, so implementations that
            // override only onConnectedLegacy still see connects.
            onConnectedLegacy(serviceName, component, service);
        }

        /**
         * @deprecated 改用带会话信息的 onConnected，其默认实现会转调此方法
         */
        @Deprecated
        default void onConnectedLegacy(@NonNull String serviceName, @NonNull ServiceComponent<T> component, @NonNull T service) {

        }

        /**
         * 客户端连接创建失败
         *
         * @param errorCode   错误码
         * @param errorReason 错误原因
         */
        default void onConnectFailed2(@NonNull String serviceName, @NonNull ServiceComponent<T> component, int errorCode, @Nullable String errorReason) {

        }

        /**
         * 客户端已断开连接
         */
        default void onDisconnected(@NonNull String serviceName, @NonNull ServiceComponent<T> component) {

        }

    }

    /**
     * Called with the service object after its server has closed and the holder has been released.
     */
    @FunctionalInterface
    public interface ServiceCallback<T> {
        void accept(@NonNull T service);
    }

    public static void checkNotMainThread() {
        // Compares looper identity. A background thread without a looper gets null from myLooper
        // and passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("must not call this method in main thread");
        }
    }

    /**
     * Throws NullPointerException at the first null, without naming which argument it was.
     */
    public static void requireNonNulls(@NonNull Object... args) {
        for (Object arg : args) {
            Objects.requireNonNull(arg);
        }
    }
}
