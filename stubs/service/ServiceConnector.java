// Stand-in for the service-connector helper of the continuity client SDK (package "service",
// outside code): binds one remote service on demand, runs submitted calls against its interface
// on the connector's handler thread, and tells listeners about connect, disconnect and reconnect.
package service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface ServiceConnector<T extends IInterface> {

    void addListener(@NonNull ConnectionListener<T> listener);

    <R> Future<R> submit(@NonNull Call<T, R> call);

    void unbind();

    interface Call<T, R> {
        R run(T service) throws Exception;
    }

    interface ConnectionListener<T> {
        void onConnected(@NonNull T service);

        void onDisconnected();

        void onReconnected(@NonNull T service);
    }

    abstract class BaseConnector<T extends IInterface> implements ServiceConnector<T> {
        private static final long DEFAULT_BIND_WAIT_MS = 20000L;

        private final Context context;
        private final Intent intent;
        private final int bindFlags;
        private final Executor callbackExecutor;
        private final CopyOnWriteArrayList<ConnectionListener<T>> listeners = new CopyOnWriteArrayList<>();
        private final Object lock = new Object();
        private T service;
        private boolean bound;
        private boolean connectedBefore;
        private Handler handler;

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder == null) {
                    // no such service on this phone (the host answers a bind without one): not bound, as
                    // when bindService fails; the next call binds again
                    synchronized (lock) {
                        bound = false;
                        lock.notifyAll();
                    }
                    return;
                }
                T connected = toInterface(binder);
                boolean reconnect;
                synchronized (lock) {
                    service = connected;
                    reconnect = connectedBefore;
                    connectedBefore = true;
                    lock.notifyAll();
                }
                try {
                    binder.linkToDeath(() -> onServiceDisconnected(name), 0);
                } catch (Exception e) {
                    onServiceDisconnected(name);
                    return;
                }
                for (ConnectionListener<T> listener : listeners) {
                    dispatch(() -> {
                        if (reconnect) {
                            listener.onReconnected(connected);
                        } else {
                            listener.onConnected(connected);
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (lock) {
                    if (service == null) {
                        return;
                    }
                    service = null;
                }
                for (ConnectionListener<T> listener : listeners) {
                    dispatch(listener::onDisconnected);
                }
            }
        };

        public BaseConnector(@NonNull Context context, @NonNull Intent intent, int bindFlags, Executor callbackExecutor) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.intent = intent;
            this.bindFlags = bindFlags;
            this.callbackExecutor = callbackExecutor;
        }

        public abstract T toInterface(IBinder binder);

        /** How long a call waits for the bind; zero or less means the default wait. */
        public abstract long getTimeoutMs();

        @NonNull
        public abstract Handler getHandler();

        private Handler handler() {
            synchronized (lock) {
                if (handler == null) {
                    handler = getHandler();
                }
                return handler;
            }
        }

        private void dispatch(Runnable runnable) {
            if (callbackExecutor != null) {
                callbackExecutor.execute(runnable);
            } else {
                handler().post(runnable);
            }
        }

        @Override
        public void addListener(@NonNull ConnectionListener<T> listener) {
            listeners.add(listener);
        }

        @Override
        public <R> Future<R> submit(@NonNull Call<T, R> call) {
            CompletableFuture<R> future = new CompletableFuture<>();
            handler().post(() -> {
                try {
                    future.complete(call.run(awaitService()));
                } catch (Throwable e) {
                    future.completeExceptionally(e);
                }
            });
            return future;
        }

        private T awaitService() throws Exception {
            long waitMs = getTimeoutMs() > 0 ? getTimeoutMs() : DEFAULT_BIND_WAIT_MS;
            synchronized (lock) {
                if (service == null && !bound) {
                    bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE | bindFlags);
                    if (!bound) {
                        throw new IllegalStateException("bind failed: " + intent);
                    }
                }
                long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(waitMs);
                while (service == null) {
                    if (!bound) {
                        throw new IllegalStateException("service not available: " + intent);
                    }
                    long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                    if (left <= 0) {
                        throw new IllegalStateException("service not connected: " + intent);
                    }
                    lock.wait(left);
                }
                return service;
            }
        }

        @Override
        public void unbind() {
            synchronized (lock) {
                if (bound) {
                    bound = false;
                    service = null;
                    try {
                        context.unbindService(connection);
                    } catch (IllegalArgumentException e) {
                        // not bound any more
                    }
                }
            }
        }
    }
}
