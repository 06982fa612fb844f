/*
 * Binds a service object to the interfaces it serves, collecting their public methods into one
 * read-only set. Server options are read from the annotations found through the first interface,
 * which decides the executor factory. The executor is created lazily on first request, and it is
 * shut down and cleared only when it came from the default factory.
 */
package com.xiaomi.json.rpc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ServiceBinding<T> {
    @NonNull
    public final T target;
    @NonNull
    public final Set<Method> methods;
    @Nullable
    public Executor executor;
    @NonNull
    private final Class<T> serviceInterface;

    @SafeVarargs
    public ServiceBinding(@NonNull T target, @NonNull Class<T>... interfaces) {
        this.target = target;
        Objects.requireNonNull(target);
        Objects.requireNonNull(interfaces);
        if (interfaces.length == 0) {
            throw new IllegalArgumentException("at least one interface has to be mentioned");
        }
        this.serviceInterface = interfaces[0];
        final Set<Method> methodSet = new HashSet<>();
        // Method equality collapses a method reached through several interfaces into one entry,
        // including methods the interfaces inherit.
        for (Class<T> anInterface : interfaces) {
            methodSet.addAll(Arrays.asList(anInterface.getMethods()));
        }
        this.methods = Collections.unmodifiableSet(methodSet);
    }

    @NonNull
    public static <T> RpcOptions.ServerOptions getServerOptions(T target) {
        Class<?> type = target.getClass();
        // getInterfaces reports only directly declared interfaces, so the walk climbs to the first
        // class that declares one; if none does, it stops at Object and indexing [0] throws.
        while (type.getInterfaces().length == 0 && type.getSuperclass() != null) {
            type = type.getSuperclass();
        }
        return getServerOptionsFor(type.getInterfaces()[0]);
    }

    @NonNull
    private static RpcOptions.ServerOptions getServerOptionsFor(Class<?> serviceInterface) {
        return RpcCore.getServiceAnnotation(RpcCore.getServiceComponent(serviceInterface), RpcOptions.ServerOptions.class);
    }

    @NonNull
    public synchronized Executor getExecutor() {
        if (executor == null) {
            RpcOptions.ServerOptions serverOptions = getServerOptionsFor(serviceInterface);
            try {
                // The factory class is instantiated on every lazy creation and needs an accessible
                // no-argument constructor; reflective failures are rethrown unchecked.
                executor = serverOptions.executor().newInstance().newExecutor(this.target);
            } catch (IllegalAccessException | InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
        return executor;
    }

    @NonNull
    public T getTarget() {
        return target;
    }

    @NonNull
    public Set<Method> getMethods() {
        return methods;
    }

    public final boolean isDefaultExecutor() {
        RpcOptions.ServerOptions serverOptions = getServerOptionsFor(serviceInterface);
        return serverOptions.executor() == RpcOptions.DefaultThreadExecutorFactory.class;
    }

    public synchronized void shutdownExecutor() {
        if (executor == null || !isDefaultExecutor()) {
            return;
        }
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
            // Clearing the field lets a later getExecutor call build a new executor instead of
            // returning the shut-down one.
            this.executor = null;
        }
    }
}
