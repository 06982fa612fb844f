/*
 * Annotation-driven configuration and core value types for a JSON RPC layer. getServiceComponent
 * reads a @Service declaration and turns it into ServiceComponent and ServiceName values, which
 * compare by content and so work as map keys. getInvokeType and getInvokeTimeout read per-method
 * call settings, falling back to SYNC and 30000 ms. The Context, Executor, Invoker and Transport
 * annotations each name a factory class in an element called factoryClass. getFactoryClass reads
 * that element by reflection, so one helper serves all four. The factory interfaces create the
 * sessions, executors and invokers used by the rest of the layer.
 */
package com.xiaomi.json.rpc;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

public final class RpcCore {
    // Reads the factoryClass element of the given annotation on the class, or null if it is absent
    @Nullable
    public static <T, A extends Annotation, F> Class<F> getFactoryClass(@NonNull Class<T> clazz, @NonNull Class<A> annotation)
        throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Objects.requireNonNull(clazz);
        Objects.requireNonNull(annotation);
        // Class.getAnnotation also returns @Inherited annotations found on superclasses, and all
        // four factory annotations are @Inherited.
        A ann = clazz.getAnnotation(annotation);
        if (ann == null) {
            return null;
        }

        Method getter = annotation.getMethod("factoryClass");
        return (Class<F>) getter.invoke(ann);
    }

    /**
     * A method annotation wins over one on the declaring class; e.g. timeout = 5 with unit SECONDS
     * gives 5000, and with neither present the result is 30000 ms.
     */
    public static long getInvokeTimeout(@NonNull Method method) {
        Objects.requireNonNull(method);
        InvokeTimeout timeout = method.getAnnotation(InvokeTimeout.class);
        if (timeout == null) {
            timeout = method.getDeclaringClass().getAnnotation(InvokeTimeout.class);
        }

        if (timeout == null) {
            return 30000;
        } else {
            return timeout.unit().toMillis(timeout.timeout());
        }
    }

    @NonNull
    public static InvokeType.Type getInvokeType(@NonNull Method method) {
        Objects.requireNonNull(method);
        InvokeType type = method.getAnnotation(InvokeType.class);
        if (type == null) {
            return InvokeType.Type.SYNC;
        } else {
            return type.type();
        }
    }

    @NonNull
    public static <T, A extends Annotation> A getServiceAnnotation(@NonNull ServiceComponent<T> component,
                                                                   @NonNull Class<A> annotation) {
        Objects.requireNonNull(component);
        Objects.requireNonNull(annotation);
        A ann = component.getServiceInterfaces()[0].getAnnotation(annotation);
        if (ann == null) {
            ann = RpcOptions.class.getAnnotation(annotation);
        }

        return ann;
    }

    @NonNull
    public static <T> ServiceComponent<T> getServiceComponent(@NonNull Class<?> clazz) {
        Objects.requireNonNull(clazz);
        final Service ann = clazz.getAnnotation(Service.class);
        Objects.requireNonNull(ann, "not found service annotation");

        final ServiceName serviceName = new ServiceName(ann.packageName(), ann.name());
        return new ServiceComponent<>(serviceName, ann.handleName(), (Class<T>[]) ann.interfaces());
    }

    @Nullable
    public static <T> ServiceType.Type getServiceType(@NonNull Class<T> clazz) {
        Objects.requireNonNull(clazz);
        ServiceType type = clazz.getAnnotation(ServiceType.class);
        if (type == null) {
            return null;
        } else {
            return type.type();
        }
    }

    @FunctionalInterface
    public interface RpcContextFactory {

        @NonNull
        RpcSession newContext(@NonNull com.xiaomi.json.rpc.Transport.SessionAttributes attributes);
    }

    public interface RpcExecutor {

        <T> void addHandler(@NonNull ServiceComponent<T> component, @NonNull T service);

        /**
         * Runs over the given transport and reports session state through the listener.
         */
        void execute(@NonNull com.xiaomi.json.rpc.Transport transport, @NonNull RpcSession.StateListener stateListener);

        void shutdown();
    }

    @FunctionalInterface
    public interface RpcExecutorFactory {

        @NonNull
        RpcExecutor newExecutor();
    }

    public interface RpcInvoker {

        <T> T getService(@NonNull ServiceComponent<T> component, @NonNull com.xiaomi.json.rpc.Transport transport);

        void setRpcContextHolder(@NonNull RpcSession.StateListener stateListener);

        void release();
    }

    @FunctionalInterface
    public interface RpcInvokerFactory {
        @NonNull
        RpcInvoker newInvoker();
    }

    /**
     * Immutable package-plus-name identity; a null part throws NullPointerException and an empty
     * one throws IllegalArgumentException.
     */
    public static final class ServiceName {

        @NonNull
        private final String mPackageName;
        @NonNull
        private final String mName;

        public ServiceName(@NonNull String packageName, @NonNull String name) {
            mPackageName = Objects.requireNonNull(packageName);
            mName = Objects.requireNonNull(name);

            if (packageName.isEmpty()) {
                throw new IllegalArgumentException("packageName must not be empty");
            }

            if (name.isEmpty()) {
                throw new IllegalArgumentException("service name must not be empty");
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // The exact class is compared rather than instanceof, keeping equals symmetric.
            if (obj == null || ServiceName.class != obj.getClass()) {
                return false;
            }

            final ServiceName name = (ServiceName) obj;
            return getPackageName().equals(name.getPackageName()) && getName().equals(name.getName());
        }

        @NonNull
        public String getName() {
            return mName;
        }

        @NonNull
        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public int hashCode() {
            return Objects.hash(getPackageName(), getName());
        }
    }

    public static final class ServiceComponent<T> {

        @NonNull
        private final ServiceName mServiceName;
        @NonNull
        private final String mHandleName;
        @NonNull
        private final Class<T>[] mServiceInterfaces;

        @SafeVarargs
        public ServiceComponent(@NonNull ServiceName serviceName, @NonNull String handleName,
                                @NonNull Class<T>... clazz) {
            mServiceName = Objects.requireNonNull(serviceName);
            mHandleName = Objects.requireNonNull(handleName);
            // The array is stored and returned as given, with no copy, so callers must not modify
            // it after construction.
            mServiceInterfaces = Objects.requireNonNull(clazz);

            if (handleName.isEmpty()) {
                throw new IllegalArgumentException("handle name must not be empty");
            }

            if (clazz.length == 0) {
                throw new IllegalArgumentException("service interface is empty");
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || ServiceComponent.class != obj.getClass()) {
                return false;
            }

            final ServiceComponent that = (ServiceComponent) obj;
            // Interfaces are compared in order, so the same interfaces listed in a different order
            // make a different component.
            return getServiceName().equals(that.getServiceName())
                && getHandleName().equals(that.getHandleName())
                && Arrays.equals(getServiceInterfaces(), that.getServiceInterfaces());
        }

        @NonNull
        public String getHandleName() {
            return mHandleName;
        }

        @NonNull
        public Class<T>[] getServiceInterfaces() {
            return mServiceInterfaces;
        }

        @NonNull
        public ServiceName getServiceName() {
            return mServiceName;
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(getServiceName(), getHandleName());
            result = 31 * result + Arrays.hashCode(getServiceInterfaces());
            return result;
        }
    }

    @Inherited
    @Retention(RUNTIME)
    @Target(METHOD)
    public @interface InvokeType {

        enum Type {
            SYNC, ASYNC, ONE_WAY;
        }

        @NonNull
        Type type() default Type.SYNC;
    }

    @Inherited
    @Retention(RUNTIME)
    @Target({METHOD, TYPE})
    public @interface InvokeTimeout {

        // Counted in unit(); the default of 30000 ms matches the fallback in getInvokeTimeout.
        @IntRange(from = 0L)
        long timeout() default 30000L;

        @NonNull
        TimeUnit unit() default TimeUnit.MILLISECONDS;
    }

    @Inherited
    @Retention(RUNTIME)
    @Target({TYPE, PARAMETER})
    public @interface ServiceType {

        enum Type {
            MAIN, SUB, CALLBACK
        }

        @NonNull
        Type type() default Type.MAIN;
    }

    @Inherited
    @Retention(RUNTIME)
    @Target(TYPE)
    public @interface Service {

        @NonNull
        String packageName() default "";

        @NonNull
        String name() default "";

        @NonNull
        String handleName() default "";

        @NonNull
        Class<?>[] interfaces();
    }

    /**
     * This and the three annotations below are read only through their factoryClass element, the
     * name getFactoryClass looks up.
     */
    @Inherited
    @Target(TYPE)
    @Retention(RUNTIME)
    public @interface Context {

        @NonNull
        Class<? extends RpcContextFactory> factoryClass();
    }

    @Inherited
    @Target(TYPE)
    @Retention(RUNTIME)
    public @interface Executor {
        @NonNull
        Class<? extends RpcExecutorFactory> factoryClass();
    }

    @Inherited
    @Target(TYPE)
    @Retention(RUNTIME)
    public @interface Invoker {
        @NonNull
        Class<? extends RpcInvokerFactory> factoryClass();
    }

    @Inherited
    @Target(TYPE)
    @Retention(RUNTIME)
    public @interface Transport {
        @NonNull
        Class<? extends com.xiaomi.json.rpc.Transport.TransportFactory> factoryClass();
    }
}
