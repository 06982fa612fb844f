/*
 * Builds java.lang.reflect.Proxy instances for one or more interfaces, where each call is routed
 * by a ProxyHandler to a delegate through invokeWithListener. An optional Listener is notified
 * before and after each call, can intercept the call, and can map errors. When there is no
 * delegate, when it has been collected, or when a call times out, the proxy returns the type's
 * default value instead. With a callback executor set, calls run on that executor while the
 * calling thread waits on a future, with an optional timeout. In weak mode, a daemon thread per
 * handler waits on a reference queue and triggers release once the delegate is collected.
 */
package app.dist;

import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 移植默认行为处理，支持{@link #wrap}和{@link #wrapWithCallback}，前者为代理对象持有强引用，后者为代理对象持有弱引用，
 * 并在代理对象销毁时，调用{@link ReleaseCallback#onRelease()}
 *
 * @param <T> proxy interface type
 */
public final class ProxyBuilder<T> {
    /**
     * Log tag used both by invocation failures and by the reference-queue watcher.
     */
    public static final String TAG = "Proxies";

    /**
     * Interfaces in the order they were added; the constructor adds one, so index 0 always exists
     * for createProxy's class-loader fallback.
     */
    public final List<Class<?>> interfaces = new ArrayList<>();
    public Listener listener;
    public Executor callbackExecutor;
    public long timeoutSeconds;

    public ProxyBuilder(@NonNull Class<T> clazz) {
        addInterface(clazz);
    }

    /**
     * Primitive types and their wrappers map to zero or false, so a proxy can return a value that
     * unboxes safely; every other type, including void and String, maps to null.
     */
    @Nullable
    public static Object defaultValue(Class<?> returnType) {
        if (returnType == Boolean.TYPE || returnType == Boolean.class) {
            return false;
        }
        if (returnType == Integer.TYPE || returnType == Integer.class) {
            return 0;
        }
        if (returnType == Long.TYPE || returnType == Long.class) {
            return 0L;
        }
        if (returnType == Short.TYPE || returnType == Short.class) {
            return (short) 0;
        }
        if (returnType == Character.TYPE || returnType == Character.class) {
            return (char) 0;
        }
        if (returnType == Byte.TYPE || returnType == Byte.class) {
            return (byte) 0;
        }
        if (returnType == Float.TYPE || returnType == Float.class) {
            return 0f;
        }
        if (returnType == Double.TYPE || returnType == Double.class) {
            return 0d;
        }
        // 其他类型返回null
        return null;
    }

    public static boolean isInterfaceType(Class<?> clazz) {
        return clazz != null && clazz.isInterface();
    }

    public static <T> ProxyBuilder<T> create(@NonNull Class<T> clazz) {
        return new ProxyBuilder<>(clazz);
    }

    /**
     * Rejects classes and null, because Proxy.newProxyInstance accepts only interfaces.
     */
    public final void addInterface(@NonNull Class<?> clazz) {
        if (!isInterfaceType(clazz)) {
            throw new IllegalArgumentException("only support interface, but " + clazz);
        }
        interfaces.add(clazz);
    }

    public ProxyBuilder<T> withInterface(@NonNull Class<?> clazz) {
        addInterface(clazz);
        return this;
    }

    /**
     * @param delegate 被代理对象，可为null
     * @return 包裹后的代理对象
     */
    public T wrap(@Nullable T delegate) {
        return createProxy(delegate, true, null);
    }


    /**
     * Uses the delegate's class loader when there is a delegate, otherwise the first interface's,
     * and passes the delegate, the reference mode and the release callback to the handler.
     */
    @SuppressWarnings("unchecked")
    public final T createProxy(T delegate, boolean strongRef, ReleaseCallback releaseCallback) {
        return (T) Proxy.newProxyInstance(
                delegate != null ? delegate.getClass().getClassLoader() : interfaces.get(0).getClassLoader(),
                interfaces.toArray(new Class[0]),
                new ProxyHandlerWithCallback(this, delegate, strongRef, releaseCallback)
        );
    }

    public final void notifyBefore() throws Exception {
        if (listener != null) {
            listener.onStart();
        }
    }

    public final void notifyAfter() throws Exception {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Runs notifyBefore, then either lets the listener intercept or calls the delegate, and always
     * runs notifyAfter. If interceptInvoke returns anything other than the NOT_INTERCEPTED
     * sentinel (null included), that value is the result. If it returns the sentinel after already
     * running the supplier, the default value is returned rather than calling the delegate a
     * second time. With a listener that keeps every default method, the sentinel comes back with
     * completed false, so the delegate runs exactly once.
     */
    public final Object invokeWithListener(Method method, Object[] args, Object delegate) {
        SafeCalls.runSafely(this::notifyBefore);
        try {
            final InvocationSupplier supplier = new InvocationSupplier<>(() -> invokeMethod(method, delegate, args));
            if (listener != null) {
                Object result = listener.interceptInvoke(supplier);
                //拦截
                if (result != Listener.NOT_INTERCEPTED) {
                    return result;
                } else {
                    //InvokeSupplier有可能已经执行过一次，如果执行过就跳过，否则就执行一次
                    return supplier.completed ? defaultValue(method.getReturnType()) : supplier.get();
                }
            } else {
                return supplier.get();
            }
        } catch (Throwable t) {
            // delegate is non-null here because ProxyHandler.invoke returns early when it is
            // missing.
            Log.e(TAG, String.format("%s invoke in executor fail: %s", delegate.getClass(),
                    method.toGenericString()), t);
            // Without a listener, failures are swallowed and the default value is returned. With
            // one, handleError decides; its default returns the same throwable, which is then
            // wrapped and rethrown.
            Object result = listener != null ? listener.handleError(t) : defaultValue(method.getReturnType());
            if (result == t) {
                //不吐掉错误，就由执行方主动处理
                throw new ProxyInvocationException(String.format("%s process %s exception happen",
                        delegate.getClass(), method.toGenericString()), t);
            }
            return result;
        } finally {
            SafeCalls.runSafely(this::notifyAfter);
        }
    }

    public ProxyBuilder<T> setListener(@Nullable Listener listener) {
        this.listener = listener;
        return this;
    }

    public ProxyBuilder<T> setCallbackExecutor(Executor executor) {
        setCallbackExecutorWithTimeout(executor, 0);
        return this;
    }

    /**
     * @param executor 调用被代理对象所用的线程池
     * @param timeoutSeconds 等待结果的超时秒数，0 表示不限
     */
    public ProxyBuilder<T> setCallbackExecutorWithTimeout(Executor executor, long timeoutSeconds) {
        this.callbackExecutor = executor;
        // Negative timeouts are clamped; for example, -5 becomes 0, which means wait without
        // limit.
        this.timeoutSeconds = Math.max(0, timeoutSeconds);
        return this;
    }

    /**
     * @param delegate 被代理的对象
     * @return 包裹后的代理对象
     */
    public T wrapWithCallback(
            @NonNull T delegate, @NonNull ReleaseCallback callback) {
        // Weak mode needs a real delegate to watch and a callback to receive the release.
        Objects.requireNonNull(delegate);
        Objects.requireNonNull(callback);
        return createProxy(delegate, false, callback);
    }

    public interface ReleaseCallback {
        void onRelease();
    }

    public interface ThrowingSupplier<T> {
        T get() throws Throwable;
    }

    /**
     * Wraps the real call and records whether it ran, so invokeWithListener can tell if an
     * interceptor already consumed it.
     */
    public static class InvocationSupplier<T> implements ThrowingSupplier<T> {
        public final ThrowingSupplier<T> supplier;
        public boolean completed;

        public InvocationSupplier(ThrowingSupplier<T> supplier) {
            this.supplier = Objects.requireNonNull(supplier);
        }

        @Override
        public final T get() throws Throwable {
            try {
                return supplier.get();
            } finally {
                // Set in finally, so a call that threw also counts as completed.
                completed = true;
            }
        }
    }

    public static class ProxyInvocationException extends RuntimeException {
        public ProxyInvocationException(String message, @NonNull Throwable cause) {
            super(message, cause);
            // Guarantees a cause, which ProxyHandler.invoke unwraps and rethrows.
            Objects.requireNonNull(cause);
        }
    }

    public interface Listener {
        /**
         * Compared by identity, so no value an interceptor computes can be mistaken for it.
         */
        Object NOT_INTERCEPTED = new Object();

        /**
         * 是否需要进行本地化处理 默认返回{@link #NOT_INTERCEPTED}
         *
         * @param throwingSupplier 调用封装
         */
        @Nullable
        default Object interceptInvoke(@NonNull ThrowingSupplier<?> throwingSupplier) {
            return NOT_INTERCEPTED;
        }

        default void onStart() {
        }

        default void onFinish() {
        }

        @Nullable
        default Object handleError(@NonNull Throwable throwable) {
            return throwable;
        }

    }

    public class ProxyHandler implements InvocationHandler {
        /**
         * Present in both modes whenever there is a delegate; it is registered with a queue only
         * in weak mode.
         */
        public final Reference<T> weakRef;
        public final ReferenceQueue<T> referenceQueue;
        /**
         * Holds the delegate only in strong mode, which keeps it reachable so weakRef.get() keeps
         * returning it.
         */
        public final T strongRef;
        public final AtomicBoolean released = new AtomicBoolean(false);

        public ProxyHandler(T delegate, boolean strongRef) {
            this.strongRef = strongRef ? delegate : null;
            referenceQueue = strongRef ? null : new ReferenceQueue<>();
            this.weakRef = delegate != null ? new WeakReference<>(delegate, referenceQueue) : null;
            //只有弱应用需要关注回收
            if (!strongRef) {
                startDaemonThread(delegate);
            }
        }

        public void onReleased() {
        }

        /**
         * Always completes the future. A ProxyInvocationException becomes the result itself, so
         * the waiting caller can rethrow its cause. If handleError throws something else, the
         * future still completes with null.
         */
        public final void invokeAndComplete(Method method, Object[] args, Object weakRef,
                                            CompletableFuture<Object> completableFuture) {
            Object result = null;
            try {
                result = invokeWithListener(method, args, weakRef);
            } catch (ProxyInvocationException e) {
                result = e;
            } finally {
                completableFuture.complete(result);
            }
        }

        /**
         * The compare-and-set lets only the first caller (the watcher thread or a call finding the
         * delegate gone) run onReleased. Later calls return at once.
         */
        public final void release() {
            if (!released.compareAndSet(false, true)) {
                return;
            }
            Executor executor = getCallbackExecutor(ProxyBuilder.this);
            if (executor != null) {
                // onReleased is handed to the callback executor when one is set, so release hooks
                // run where the delegate's calls run.
                SafeCalls.acceptSafely(executor, this::runOnExecutor);
            } else {
                onReleased();
            }
        }

        public final void runOnExecutor(Executor executor) throws Exception {
            executor.execute(this::onReleased);
        }

        public final void startDaemonThread(T delegate) {
            Thread daemonThread = new Thread(this::watchReferenceQueue);
            daemonThread.setName("daemon-" + delegate);
            daemonThread.setDaemon(true);
            daemonThread.start();
        }

        /**
         * The loop exists because interrupts are ignored; it keeps waiting until a reference is
         * dequeued. Only then does it call release.
         */
        public final void watchReferenceQueue() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Reference<? extends T> removedRef = null;
            try {
                while (removedRef == null) {
                    try {
                        removedRef = referenceQueue.remove();
                    } catch (InterruptedException e) {
                        // 忽略中断，继续等待
                    }
                }
                release();
            } catch (Exception e) {
                Log.e(TAG, "listen delegate released fail", e);
            }
        }


        /**
         * Without a delegate, or once it has been collected, the method's default value is
         * returned; a collected delegate also triggers release.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (weakRef == null) {
                return defaultValue(method.getReturnType());
            }
            T delegate = weakRef.get();
            if (delegate == null) {
                release();
                return defaultValue(method.getReturnType());
            }
            Executor executor = getCallbackExecutor(ProxyBuilder.this);
            if (executor != null) {
                // The future never completes exceptionally: invokeAndComplete and the
                // execute-failure path both use complete().
                CompletableFuture<Object> future = new CompletableFuture<>();
                Object result = null;
                try {
                    executor.execute(() -> invokeAndComplete(method, args, delegate, future));
                } catch (Throwable t) {
                    Log.e(TAG, "executor.execute fail ", t);
                    //执行异常
                    future.complete(null);
                }
                // Void methods do not wait; the call runs on the executor while the caller returns
                // at once.
                if (method.getReturnType() != Void.TYPE) {
                    try {
                        if (getTimeout(ProxyBuilder.this) == 0) {
                            //无限制等待
                            result = future.get();
                        } else {
                            //超时等待
                            result = future.get(getTimeout(ProxyBuilder.this), TimeUnit.SECONDS);
                        }
                    } catch (ExecutionException e) {
                        throw new IllegalArgumentException("Impossible exception", e);
                    } catch (InterruptedException e) {
                        //停止等待了
                        Thread.currentThread().interrupt();
                    } catch (TimeoutException e) {
                        //超时后不抛异常
                        Log.w(TAG, "ignore timeout for " + method, e);
                    }
                    if (result instanceof ProxyInvocationException) {
                        Throwable throwable = ((ProxyInvocationException) result).getCause();
                        // The cause is whatever invokeMethod threw, for example the
                        // InvocationTargetException that Method.invoke uses to wrap a delegate's
                        // exception.
                        throw Objects.requireNonNull(throwable);
                    } else {
                        // A timeout and a genuine null return look the same here, so a method
                        // returning Integer that yields null gives 0.
                        if (result == null) {
                            //方法并没有执行完就超时了，取默认返回值
                            return defaultValue(method.getReturnType());
                        } else {
                            return result;
                        }
                    }
                } else {
                    return null;
                }

            } else {
                // Without an executor the delegate runs on the calling thread, and exceptions
                // rethrown by invokeWithListener reach the caller directly.
                return invokeDelegate(ProxyBuilder.this, method, args, delegate);
            }
        }
    }

    /**
     * These static helpers only read builder fields or forward calls; the handler reaches the
     * builder's executor and timeout through them.
     */
    public static Executor getCallbackExecutor(ProxyBuilder proxyBuilder) {
        return proxyBuilder.callbackExecutor;
    }

    public static long getTimeout(ProxyBuilder proxyBuilder) {
        return proxyBuilder.timeoutSeconds;
    }

    public static Object invokeDelegate(ProxyBuilder proxyBuilder, Method method, Object[] args,
                                        Object delegate) {
        return proxyBuilder.invokeWithListener(method, args, delegate);
    }

    public static Object defaultValueFor(Class<?> type) {
        return defaultValue(type);
    }


    /**
     * Method.invoke wraps any exception thrown by the delegate in InvocationTargetException, which
     * is what invokeWithListener's catch receives.
     */
    public static Object invokeMethod(Method method, Object delegate, Object[] args) throws Throwable {
        return method.invoke(delegate, args);
    }

}
