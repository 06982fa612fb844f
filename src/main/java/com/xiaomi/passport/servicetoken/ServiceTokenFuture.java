package com.xiaomi.passport.servicetoken;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The pending answer to a service-token request. get waits for it (up to the timeout) and gives
 * null when there is none by then.
 */
public class ServiceTokenFuture {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile ServiceTokenResult result;
    private volatile Throwable exception;
    private final Callback callback;

    /** Told once the answer (a result or an exception) is in. */
    public interface Callback {
        void call(ServiceTokenFuture future);
    }

    public ServiceTokenFuture() {
        this(null);
    }

    public ServiceTokenFuture(Callback callback) {
        this.callback = callback;
    }

    public void setResult(ServiceTokenResult result) {
        this.result = result;
        done.countDown();
        if (callback != null) {
            callback.call(this);
        }
    }

    /** Ends the request with a failure: get then gives null, getException the cause. */
    public void setException(Throwable exception) {
        this.exception = exception;
        done.countDown();
        if (callback != null) {
            callback.call(this);
        }
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public ServiceTokenResult get() throws InterruptedException {
        done.await();
        return result;
    }

    public ServiceTokenResult get(long timeout, TimeUnit unit) throws InterruptedException {
        done.await(timeout, unit);
        return result;
    }
}
