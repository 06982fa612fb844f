/*
 * Keeps one binding to an Android service and hands its converted interface to callers. The
 * runWith methods queue executeOnService on an executor. That method reads the cached interface,
 * and if it is missing or does not answer a ping it calls bindService, which issues a bind request
 * and waits until setBinder signals or four seconds pass. The cached binder, the binding flag and
 * the wait all share the one reentrant lock in LockState. Disconnects and binder death go through
 * handleBinderDied, and release unbinds and turns later calls into no-ops.
 */
package app.dist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 通用的 ServiceConnection 绑定能力抽象
 *
 * @param <T> 绑定成功后的目标类型
 */
public final class ServiceBinder<T extends IInterface> {
    /**
     * Upper bound on how long bindService waits for the connection callback after a bind request.
     */
    public static final Long TIMEOUT_SECONDS = 4L; // second

    public final Context appContext;
    public final Intent bindIntent;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            DistLogger.debug(tag, "onServiceConnected()");
            setBinder(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DistLogger.debug(tag, "onServiceDisconnected()");
            handleBinderDied();
        }
    };

    /**
     * Linked to each binder that setBinder stores, so a remote death runs the same cleanup as a
     * disconnect.
     */
    public final IBinder.DeathRecipient deathRecipient = () -> handleBinderDied();

    public final String tag;
    public final BinderConverter<T> converter;
    /**
     * Caller's recipient, called outside the lock and only when a held interface was actually
     * cleared.
     */
    public final IBinder.DeathRecipient clientDeathRecipient;

    public final LockState lockState;
    /**
     * Cached converted interface; null when unbound, disconnected or released, and guarded by
     * lockState.lock.
     */
    public T binder;
    /**
     * Once set to true it is never reset, and every entry point checks it.
     */
    public boolean released;

    public ServiceBinder(@NonNull Context context, @NonNull Intent bindIntent,
                         @NonNull String tag, @NonNull BinderConverter<T> converter,
                         @NonNull IBinder.DeathRecipient deathRecipient) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(bindIntent);
        Objects.requireNonNull(tag);
        Objects.requireNonNull(converter);
        Objects.requireNonNull(deathRecipient);

        // The application context is stored so the binding is not tied to a shorter-lived
        // component passed in.
        this.appContext = context.getApplicationContext();
        this.bindIntent = bindIntent;
        this.tag = tag;
        this.converter = converter;
        this.clientDeathRecipient = deathRecipient;
        this.lockState = new LockState();
    }

    public final void handleBinderDied() {
        DistLogger.info(tag, "binderDied()");
        T toNotify;
        lockState.lock.lock();
        try {
            // Captured under the lock, so a second death callback finds null and notifies nobody.
            toNotify = binder;
            if (binder != null) {
                try {
                    // Unlinking before clearing stops this recipient from firing again for a
                    // binder that is no longer held.
                    binder.asBinder().unlinkToDeath(deathRecipient, 0);
                    setBinder(null);
                } catch (Exception e) {
                    DistLogger.errorThrowable(tag, "binderDied-exception", e);
                }
            }
        } finally {
            lockState.lock.unlock();
        }

        // Client code runs after the unlock, so it never executes while holding the lock.
        if (toNotify != null) {
            clientDeathRecipient.binderDied();
        }
    }

    public final void bindService() throws InterruptedException {
        // Reads released without the lock as a fast path; it is checked again under the lock
        // before a bind request is issued.
        if (released) return;

        DistLogger.debug(tag, "binderService()");
        // NOTE: 该方法会进行阻塞等待，禁止在 UI 线程调用
        lockState.lock.lock();
        try {
            // The body runs once; return exits early in the released and already-bound cases.
            do {
                if (released) return;
                if (binder != null && binder.asBinder().pingBinder()) {
                    DistLogger.debug(tag, "already bind"); // 已绑定
                    return;
                }

                // A second caller entering while the first waits sees true and only waits on the
                // same condition, so no second bind request is issued.
                if (!lockState.binding) {
                    lockState.binding = true;
                    // From Android Q (API 29) the overload with an Executor is used, so connection
                    // callbacks run on that executor rather than the main thread.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        appContext.bindService(bindIntent, Context.BIND_AUTO_CREATE,
                                ExecutorHelper.getExecutor(), connection);
                    } else {
                        appContext.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
                    }
                }

                // await releases the lock while waiting, so setBinder can take it and signal; with
                // no callback within 4 s, await returns false and timeout is true.
                boolean timeout = !lockState.connectedCondition.
                        await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                DistLogger.debugFormat(tag, "bind service timeout:%s", timeout);
            } while (false);
        } finally {
            lockState.binding = false;
            lockState.lock.unlock();
        }
    }

    /**
     * Do action with target service instance,
     *
     * @param consumer 具体要对{@code T}接口进行调用
     */
    public void runWithService(@NonNull ExecutorHelper.ResultCallback<T> consumer) {
        // Binding errors go to onBindError, which logs them and runs the death cleanup.
        runWithServiceAndHandler(consumer, this::onBindError, null);
    }

    /**
     * @param consumer      具体要对{@code T}接口进行调用
     * @param runnerService 执行线程，可指定在某线程中运行
     */
    public void runWithServiceExecutor(@NonNull ExecutorHelper.ResultCallback<T> consumer,
                                       @Nullable Executor runnerService) {
        runWithServiceAndHandler(consumer, this::onBindError, runnerService);
    }

    /**
     * @param consumer     具体要对{@code T}接口进行调用
     * @param errorHandler 自定义的绑定异常处理函数
     */
    public void runWithServiceHandler(@NonNull ExecutorHelper.ResultCallback<T> consumer,
                                      @NonNull ExecutorHelper.ErrorHandler errorHandler) {
        runWithServiceAndHandler(consumer, errorHandler, null);
    }

    /**
     * @param consumer      具体要对{@code T}接口进行调用
     * @param errorHandler  自定义的绑定异常处理函数
     * @param runnerService 执行线程，可指定在某线程中运行
     */
    public void runWithServiceAndHandler(@NonNull ExecutorHelper.ResultCallback<T> consumer,
                                         @NonNull ExecutorHelper.ErrorHandler errorHandler,
                                         @Nullable Executor runnerService) {
        Objects.requireNonNull(consumer);
        Objects.requireNonNull(errorHandler);
        // Work submitted after release is dropped without calling errorHandler.
        if (released) return;

        Runnable runnable = () -> executeOnService(errorHandler, consumer);
        if (runnerService != null) {
            runnerService.execute(runnable);
        } else {
            // Without an executor, the runnable is handed to ExecutorHelper.postDelayed.
            ExecutorHelper.postDelayed(runnable::run);
        }
    }

    /**
     * Reading under the lock keeps callers from seeing a value while setBinder or release is
     * changing it.
     */
    public final T getBinder() {
        lockState.lock.lock();
        try {
            return binder;
        } finally {
            lockState.lock.unlock();
        }
    }

    public final void onBindError(Throwable e) {
        DistLogger.errorThrowable(tag, e.getMessage(), e);
        handleBinderDied();
    }

    public final void executeOnService(ExecutorHelper.ErrorHandler errorHandler,
                                       ExecutorHelper.ResultCallback<T> consumer) {
        if (released) return;

        T target = getBinder();
        try {
            // A cached interface whose process no longer answers pingBinder is treated as absent
            // and triggers a rebind.
            if (target == null || !target.asBinder().pingBinder()) {
                bindService();
                target = getBinder();
            }

            // Covers a timeout, a release during the wait, and a failed link or conversion in
            // setBinder.
            if (target == null) {
                errorHandler.onError(new IllegalStateException("service is null,bind failed"));
                return;
            }

            consumer.onResult(target);
        } catch (Exception e) {
            errorHandler.onError(e);
        }
    }

    /**
     * Idempotent. Unbinds any registered connection, and all later runs become no-ops.
     */
    public void release() {
        DistLogger.debug(tag, "release");
        lockState.lock.lock();
        try {
            if (released) {
                return;
            }
            // Set before unbinding, so later calls return early.
            released = true;
            if (binder != null) {
                binder.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            DistLogger.debug(tag, "unbindService");
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, for example when release runs before any bind.
            try {
                appContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // The connection was never registered.
            }

            binder = null;
        } finally {
            lockState.lock.unlock();
        }
    }

    /**
     * Called from onServiceConnected with a new binder and from handleBinderDied with null.
     */
    public final void setBinder(IBinder binder) {
        lockState.lock.lock();
        try {
            if (binder != null) {
                // linkToDeath throws if the remote process is already dead; the catch then routes
                // to onBindError, which clears the binder through handleBinderDied.
                binder.linkToDeath(deathRecipient, 0);
                this.binder = converter.convert(binder);
            } else {
                this.binder = null;
            }
        } catch (Exception e) {
            onBindError(e);
        } finally {
            // Signals in every case, including failure, so a waiting bindService wakes when the
            // callback arrives instead of at the timeout.
            lockState.connectedCondition.signalAll();
            lockState.lock.unlock();
        }
    }

    @FunctionalInterface
    public interface BinderConverter<T> {
        /**
         * The result is cached as binder; an exception thrown here is handled in setBinder the
         * same way as a link failure.
         */
        T convert(@NonNull IBinder binder);
    }

    public static class LockState {
        public final ReentrantLock lock = new ReentrantLock();
        public final Condition connectedCondition = lock.newCondition();
        public boolean binding = false;
    }
}
