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

    public void setResult(ServiceTokenResult result) {
        this.result = result;
        done.countDown();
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
