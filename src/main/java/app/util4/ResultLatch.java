/*
 * One-shot latch that carries a value. The first setValue stores the value and releases await();
 * later calls replace the value without blocking again.
 */
package app.util4;

import java.util.concurrent.CountDownLatch;

/**
 * CountDownLatch的包装锁
 */
public class ResultLatch<T> extends CountDownLatch {

    public static final int INITIAL_COUNT = 1;

    public T value;

    public ResultLatch(T value) {
        super(INITIAL_COUNT);
        this.value = value;
    }

    public void setValue(T value) {
        this.value = value;
        countDown();
    }

    public T getValue() {
        return value;
    }
}
