/*
 * Binds an Android service on demand and runs caller actions against its converted interface on a
 * single background thread. call and submit queue work on EXECUTOR, and dispatch binds first when
 * no binder is held, waiting on the LockState condition until setBinder signals or the timeout
 * passes. The binder field and the bound flag are shared state, guarded by the one ReentrantLock
 * in lockState. Binder death, disconnection and action failures all pass through onBinderDied,
 * which clears the binder and notifies deathListener.
 */
package com.xiaomi.continuity.weltara;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ServiceConnector<T extends IInterface> {

    /**
     * One worker runs queued actions one at a time in submission order; with 256 tasks already
     * waiting, the oldest queued task is dropped to make room for the new one.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(1, 1,
            10, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(256,true),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Longest wait, in seconds, for a connection in bindService.
     */
    public static final Long TIMEOUT_SECONDS = 20L;

    public final Context context;

    public final String tag;

    public final BinderConverter<T> converter;

    public final Intent intent;

    public ServiceConnection connection;

    /**
     * Converted interface of the connected service, or null; read and written only under the lock.
     */
    public T binder;

    public final LockState lockState;

    /**
     * Registered on each new binder in setBinder and removed again in onBinderDied or
     * unbindService3.
     */
    public final IBinder.DeathRecipient deathRecipient = () -> onBinderDied();

    public final IBinderDeathListener deathListener;

    public ServiceConnector(@NonNull Context context, @NonNull Intent intent, @NonNull String tag, @NonNull BinderConverter<T> converter, @NonNull IBinderDeathListener deathListener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(intent);
        Objects.requireNonNull(tag);
        Objects.requireNonNull(converter);
        Objects.requireNonNull(deathListener);

        // The application context is kept, so the connector does not hold the passed-in component.
        this.context = context.getApplicationContext();
        this.intent = intent;
        this.tag = tag;
        this.converter = converter;
        this.deathListener = deathListener;
        this.lockState = new LockState();

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d(getTag(ServiceConnector.this), "onServiceConnected()");
                setBinder(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(getTag(ServiceConnector.this), "onServiceDisconnected()");
                onBinderDiedAsync(ServiceConnector.this);
            }
        };
    }

    /**
     * The listener is called after the lock is released, and only when a binder was actually
     * cleared.
     */
    public final void onBinderDied() {
        Log.i(tag, "binderDied()");

        T binder;
        // The binder is read and cleared under the lock, so concurrent death and disconnect
        // reports call the listener once.
        LockState.getLock(lockState).lock();
        try {
            binder = this.binder;
            if (binder != null) {
                try {
                    binder.asBinder().unlinkToDeath(deathRecipient, 0);
                } catch ( NoSuchElementException | NullPointerException e) {
                    e.printStackTrace();
                }

                setBinder(null);
            }
        } finally {
            LockState.getLock(lockState).unlock();
        }
        if (binder != null) {
            deathListener.binderDied();
        }
    }

    /**
     * Await releases the lock while it waits, which lets setBinder take it and signal. The wait
     * ends on any signal, including a signal from setBinder(null), so callers must re-read the
     * binder afterwards. Bound is cleared on exit, so the next call made with no binder sends a
     * new bind request.
     */
    public final void bindService() throws InterruptedException {
        Log.d(tag, "binderService()");

        LockState.getLock(lockState).lock();
        try {
            if(!LockState.isBound(lockState)){
                //绑定service
                LockState.setBound(lockState, true);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE|WeltaraConfig.getDefaultMode());
            }
            // A timeout is only logged; dispatch then finds no service and reports an error.
            boolean timeout = !LockState.getCondition(lockState).await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            Log.d(tag, "bind service timeout:%s", timeout);
        } finally {
            LockState.setBound(lockState, false);
            LockState.getLock(lockState).unlock();
        }
    }

    /**
     * Uses handleError, so a failed action also unbinds and clears the binder.
     */
    public void submit(@NonNull ServiceAction<T> action) {
        call(action, this::handleError);
    }

    /**
     * The action runs later on the EXECUTOR thread; exceptions reach onError, not the caller.
     */
    public void call(@NonNull ServiceAction<T> action, @NonNull ErrorCallback onError) {
        Objects.requireNonNull(action);
        Objects.requireNonNull(onError);

        Runnable runnable = () -> dispatch(onError, action);

        // dispatch
        EXECUTOR.execute(runnable);
    }

    public final T getService() {
        LockState.getLock(lockState).lock();
        try {
            return binder;
        } finally {
            LockState.getLock(lockState).unlock();
        }
    }

    /**
     * IllegalArgumentException, which Android throws when the connection is not registered, is
     * swallowed, so onBinderDied still runs.
     */
    public final void handleError(Exception ex) {
        Log.e(tag, ex.getMessage(), ex);
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        onBinderDied();
    }

    /**
     * With no binder held, this blocks the executor thread for up to TIMEOUT_SECONDS, which delays
     * every queued action. An InterruptedException from the wait is also sent to onError.
     */
    public final void dispatch(ErrorCallback onError, ServiceAction action) {
        //get service
        T service = getService();
        try{
            if (service == null) {
                //绑定service
                bindService();
                service = getService();
            }

            if(service==null){
                onError.onError(new RuntimeException("service is null,bind failed"));
            } else {
                //执行任务
                action.accept(service);
            }
        } catch (Exception e) {
            onError.onError(e);
        }
    }

    /**
     * A non-null binder is linked to death before it is converted, so a failing link leaves the
     * field unchanged. Any exception goes to handleError, which takes the reentrant lock again on
     * this thread. The finally block signals waiters in every case, so a waiting bindService wakes
     * on failure too.
     */
    public void setBinder(IBinder service){
        LockState.getLock(lockState).lock();
        try{
            if(service!=null){
                //init
                service.linkToDeath(deathRecipient, 0);
                binder = converter.convert(service);
            } else {
                //release
                binder = null;
            }
        } catch(Exception e){
            handleError(e);
        } finally{
            //唤醒睡眠中的线程
            LockState.getCondition(lockState).signalAll();
            LockState.getLock(lockState).unlock();
        }
    }

    public void unbind(){
        Log.i(tag, "unbindService()");
        // Queued behind earlier actions, so those run before the unbind.
        EXECUTOR.execute(new Runnable(){
            @Override
            public void run(){
                unbindServiceAsync(ServiceConnector.this);
            }
        });
    }

    /**
     * The binder is cleared without calling deathListener, unlike onBinderDied. Errors are only
     * printed.
     */
    public final void unbindService3(){
        LockState.getLock(lockState).lock();
        try{
            //解绑
            context.unbindService(connection);
            if (getService()!= null){
                getService().asBinder().unlinkToDeath(deathRecipient, 0);
                setBinder(null);
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            LockState.getLock(lockState).unlock();
        }
    }

    public interface ErrorCallback {
        void onError(Exception ex);
    }

    public interface BinderConverter<T> {
        T convert(IBinder service);
    }

    /**
     * Any exception thrown here is passed to the ErrorCallback of that call.
     */
    public interface ServiceAction<T> {
        void accept(T service) throws Exception;
    }

    public static class LockState {
        public final ReentrantLock lock;
        public final Condition condition;
        /**
         * True only while bindService is running, so a bind request is not sent again during the
         * wait.
         */
        public boolean bound;

        public LockState() {
            this.lock = new ReentrantLock();
            this.condition = this.lock.newCondition();
            this.bound = false;
        }

        public static Condition getCondition(LockState lockState) {
            return lockState.condition;
        }

        public static ReentrantLock getLock(LockState lockState) {
            return lockState.lock;
        }

        public static void setBound(LockState lockState, boolean isBound) {
            lockState.bound = isBound;
        }

        public static boolean isBound(LockState lockState) {
            return lockState.bound;
        }
    }

    public static String getTag(ServiceConnector connector) {
        return connector.tag;
    }

    /**
     * Calls onBinderDied directly on the calling thread.
     */
    public static void onBinderDiedAsync(ServiceConnector connector) {
        connector.onBinderDied();
    }

    public static void unbindServiceAsync(ServiceConnector connector) {
        connector.unbindService3();
    }
}
