/*
 * Wraps a bound Android service interface of type T so callers can run actions against it, binding
 * on demand and binding again after the connection is lost. Calls go through executeInternal,
 * which queues a task on the shared single-thread EXECUTOR. That task takes the cached service, or
 * binds and waits when none is cached, then applies the action. Binding results arrive through the
 * ServiceConnection on a dedicated HandlerThread; the callback stores the converted interface and
 * signals the waiting thread under the ConnectionState lock. A binder death, a disconnection or an
 * action failure clears the cached service and, if one was held, notifies the supplied death
 * callback, so the next call binds afresh.
 */
package com.xiaomi.continuity.networking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.UserHandle;

import com.xiaomi.continuity.weltara.WeltaraConfig;
import com.xiaomi.continuity.weltara.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.function.Supplier;

import androidx.annotation.NonNull;
import appinfo.ServiceAvailability;
import app.continuity.ContinuityIntents;
import util.LooperHandler;

/**
 * binderConverter produces T, and the service field and the bound flag are read and written under
 * connectionState's lock.
 */
public final class ReconnectingServiceClient<T extends IInterface> {
    /**
     * One worker thread runs all queued calls, binds and unbinds in order. The fair queue holds
     * 128 tasks; when it is full, the oldest waiting task is dropped, so a dropped FutureTask
     * never runs and its caller's get gives up after 3 seconds.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(1, 1,
            10L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(128, true),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * This bind wait is longer than the 3-second wait in executeInternal, so a slow bind can
     * outlast the caller, who falls back while the worker keeps waiting up to 4 seconds.
     */
    public static final Long timeoutSeconds = 4L;
    public ServiceConnection serviceConnection;
    public final Context context;
    public final Intent bindIntent;
    public final String logTag;
    public T service;
    public final BinderConverter<T> binderConverter;
    public final IBinder.DeathRecipient deathCallback;
    public LooperHandler looperHandler = null;
    public Handler handler = null;
    public final ConnectionState connectionState;
    /**
     * checked and available cache the service-enabled check between calls.
     */
    public boolean checked = false;
    public boolean available = true;

    public ReconnectingServiceClient(
            @NonNull Context context,
            @NonNull Intent bindIntent,
            @NonNull String logTag,
            @NonNull BinderConverter<T> binderConverter,
            @NonNull IBinder.DeathRecipient deathCallback) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(bindIntent);
        Objects.requireNonNull(logTag);
        Objects.requireNonNull(binderConverter);
        Objects.requireNonNull(deathCallback);
        // initHandler runs before the assignments below and uses only handler and looperHandler,
        // which their field initializers have already set to null.
        initHandler();
        this.context = context.getApplicationContext();
        this.bindIntent = bindIntent;
        this.logTag = logTag;
        this.binderConverter = binderConverter;
        this.deathCallback = deathCallback;
        this.connectionState = new ConnectionState();
        // A disconnect is handled the same way as a binder death.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(logTag, "onServiceConnected()");
                onBinderConnected(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(logTag, "onServiceDisconnected()");
                handleBinderDied();
            }
        };
    }

    /**
     * Used below Android Q. It invokes a Context method taking (Intent, ServiceConnection, int,
     * Handler, UserHandle) for the current process user and returns its Boolean result. It returns
     * false after printing the trace when the method is missing, inaccessible or throws.
     */
    public final boolean bindServiceInner2(@NonNull Context ctx,
                                      @NonNull Intent intent, @NonNull ServiceConnection conn, int flags, @NonNull Handler handler) {
        Log.d(logTag, "bindServiceInner()");
        UserHandle user = Process.myUserHandle();
        // The Context method is looked up reflectively; its name is assembled from stored pieces.
        String methodName;
        methodName  = new String(ContinuityIntents.BIND_SERVICE_METHOD_NAME);
        methodName  += new String(ContinuityIntents.ASCII_CHARSET_NAME, 0, 2);
        methodName  += new String(ContinuityIntents.USERS_NAME, 0, 4);
        try {
                    Class<?>[] params = { Intent.class, ServiceConnection.class, int.class, Handler.class,
                            UserHandle.class };
                    Method m = Context.class.getMethod(methodName, params);
                    return (Boolean) m
                            .invoke(ctx, intent, conn, flags, handler, user);
        } catch (NoSuchMethodException | IllegalAccessException  | InvocationTargetException  e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads and clears the cached service under the lock, unlinking the death recipient first so
     * it cannot fire again for this binder. deathCallback runs after unlocking and only when a
     * service was held, so repeated deaths, disconnects or errors notify it once per connection.
     */
    public final void handleBinderDied() {
        T service;
        connectionState.getLock().lock();
        try {
            service = this.service;
            if (service != null) {
                try {
                    service.asBinder().unlinkToDeath(deathRecipient, 0);
                } catch (NoSuchElementException e) {
                    Log.w(logTag, "death recipient already released"); // ignore the exception
                }
                // The lock is reentrant, so onBinderConnected can take it again; it nulls service
                // and wakes any thread waiting in bindService.
                onBinderConnected(null);
            }
        } finally {
            connectionState.getLock().unlock();
        }
        if (service != null) {
            deathCallback.binderDied();
        }
    }

    /**
     * Starts a bind only when none is in flight, then waits on the condition. await releases the
     * lock so the connection callback can take it, store the service and signal. A timeout is only
     * logged, and callers see it as getService returning null.
     */
    public final void bindService() throws InterruptedException {
        Log.i(logTag, "binderService()");
        connectionState.getLock().lock();
        try {
            if (!connectionState.isBound()) {
                connectionState.setBound(true);
                int flag = Context.BIND_AUTO_CREATE | WeltaraConfig.getDefaultMode();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    context.bindService(bindIntent, flag, looperHandler, serviceConnection);
                } else {
                    bindServiceInner2(context, bindIntent,
                            serviceConnection, flag, handler);
                }
            }
            boolean bound = connectionState.getCondition().await(timeoutSeconds, TimeUnit.SECONDS);
            if (!bound) {
                Log.d(logTag, "bind service timeout");
            }
        } finally {
            // bound is reset on every exit, including a timeout or an interrupt, so the next call
            // sends a new bind request.
            connectionState.setBound(false);
            connectionState.getLock().unlock();
        }
    }

    /**
     * With handleError as the error path, a failure drops the cached binder so the next call binds
     * again; the result is then null.
     */
    public <R> R execute(@NonNull Function<T, R> action) {
        return executeInternal(action, this::handleError, null);
    }

    public <R> R executeInternal(@NonNull Function<T, R> action,
                                  @NonNull ErrorCallback errorCallback,
                                  Supplier<R> supplier) {
        Objects.requireNonNull(action);
        Objects.requireNonNull(errorCallback);
        // The check runs on the first call and again after any call that found the service
        // disabled, because checked is reset below; a positive result stays cached.
        if (!checked) {
            available = ServiceAvailability.isServiceEnabled(context, "com.xiaomi.mi_connect_service",
                    "com.xiaomi.continuity.networking.service.NetworkingService");
            checked = true;
        }
        if (!available) {
            Log.e(logTag, "networking service is not available");
            checked = false;
            return null;
        }
        // The action runs on EXECUTOR while the caller blocks for at most 3 seconds. On a timeout,
        // an interrupt or an exception escaping the task, the caller gets supplier's value or
        // null, and the task is not cancelled.
        FutureTask<R> future = new FutureTask<>(() -> invokeService(errorCallback, action,
                supplier));
        EXECUTOR.execute(future);
        try {
            return future.get(3, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // get cleared the interrupt status when it threw, so it is set again for callers
            // further up.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        if (supplier != null) {
            return supplier.get();
        } else {
            return null;
        }
    }

    /**
     * supplier gives the result when binding fails, the action throws or the wait times out. When
     * the service is disabled, the result is still null.
     */
    public <R> R executeOrDefault(@NonNull Function<T, R> action, Supplier<R> supplier) {
        return executeInternal(action, this::handleError, supplier);
    }

    /**
     * Reading under the lock returns the reference from the latest onBinderConnected or
     * handleBinderDied update.
     */
    public final T getService() {
        connectionState.getLock().lock();
        try {
            return service;
        } finally {
            connectionState.getLock().unlock();
        }
    }

    public final void handleError(Exception e) {
        Log.e(logTag, e.getMessage(), e);
        handleBinderDied();
    }

    /**
     * Runs on the EXECUTOR thread. With no cached service it binds, waits and reads once more. A
     * still-null service, or any exception from binding or the action, goes to errorCallback, and
     * the result falls back to supplier or null.
     */
    public final <R> R invokeService(ErrorCallback errorCallback, Function<T, R> action, Supplier<R> supplier) throws Exception {
        T svc = getService();
        try {
            if (svc == null) {
                bindService();
                svc = getService();
            }
            if (svc != null) {
                return action.apply(svc);
            } else {
                errorCallback.onError(new RuntimeException("service is null,bind failed"));
            }
        } catch (Exception e) {
            errorCallback.onError(e);
        }
        if (supplier != null) {
            return supplier.get();
        }
        return null;
    }

    /**
     * Follows the same bind-and-check path as invokeService without an action; failures go to
     * handleError.
     */
    public final void ensureConnected() {
        T svc = getService();
        try {
            if (svc == null) {
                bindService();
                svc = getService();
            }
            if (svc == null) {
                handleError(new RuntimeException("service is null,bind failed"));
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Runs in order with other queued calls and can be dropped if the queue overflows.
     */
    public void ensureConnectedAsync() {
        Runnable r = () -> ensureConnected();
        EXECUTOR.execute(r);
    }

    /**
     * Called with a binder on connect and with null to clear. If linkToDeath throws, the interface
     * is not stored and handleError runs. signalAll in finally wakes bindService waiters on
     * success, failure or clear alike.
     */
    public void onBinderConnected(IBinder socket) {
        connectionState.getLock().lock();
        try {
            if (socket != null) {
                socket.linkToDeath(deathRecipient, 0);
                service = binderConverter.asInterface(socket);
            } else {
                service = null;
            }
        } catch (Exception e) {
            handleError(e);
        } finally {
            connectionState.getCondition().signalAll();
            connectionState.getLock().unlock();
        }
    }

    /**
     * Starts one HandlerThread per client. From Q on, the same looper is wrapped in the
     * LooperHandler that bindService passes to the Q overload.
     */
    public final void initHandler() {
        if (handler == null) {
            HandlerThread serviceExecutor = new HandlerThread("ServiceExecutorHandler");
            serviceExecutor.start();
            handler = new Handler(serviceExecutor.getLooper());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            looperHandler = new LooperHandler(handler.getLooper());
        }
    }

    /**
     * The same recipient instance is linked in onBinderConnected and unlinked in handleBinderDied,
     * so the unlink matches the earlier link.
     */
    public final IBinder.DeathRecipient deathRecipient = () -> handleBinderDied();

    /**
     * Queued on EXECUTOR, so it runs after calls already waiting there.
     */
    public void unbindService2() {
        Log.i(logTag, "unbindService()");
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                doUnbind();
            }
        });
    }

    /**
     * Unbinds only when a service is cached. Clearing through onBinderConnected(null) wakes
     * waiters but does not call deathCallback.
     */
    public final void doUnbind() {
        connectionState.getLock().lock();
        try {
            if (getService() != null) {
                context.unbindService(serviceConnection);
                onBinderConnected(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connectionState.getLock().unlock();
        }
    }

    /**
     * Shared by the bind waiter and the connection callbacks; bound marks that a bind request is
     * in flight.
     */
    public static class ConnectionState {
        public final ReentrantLock lock = new ReentrantLock();
        public final Condition condition = lock.newCondition();
        public boolean bound = false;

        public Condition getCondition() {
            return condition;
        }

        public boolean isBound() {
            return bound;
        }

        public ReentrantLock getLock() {
            return lock;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }
    }

    @FunctionalInterface
    public interface ErrorCallback {
        void onError(Exception e);
    }

    /**
     * Turns the raw IBinder from the connection into the T stored as service.
     */
    public interface BinderConverter<T> {
        T asInterface(IBinder binder);
    }
}
