/*
 * Passes one value between threads: setValue stores it then opens the one-count latch; awaitValue
 * blocks until that happens.
 */
package brivator;

import java.util.concurrent.CountDownLatch;

public class BlockingResult<DataType> {
    public final CountDownLatch ready = new CountDownLatch(1);
    public DataType value;

    public DataType awaitValue() throws InterruptedException {
        ready.await();
        return value;
    }
    public void setValue(DataType newValue) {
        value = newValue;
        ready.countDown();
    }
}
