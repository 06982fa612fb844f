// Stand-in for retry.Retrier, a small retry helper the app takes from a library outside this tree:
// runs a task until it returns, sleeping between attempts, and gives up with TimeoutException once
// the time budget is spent.
package retry;

import android.os.SystemClock;

import java.util.concurrent.TimeoutException;

public final class Retrier {
    private Retrier() {
    }

    public interface RetryTask<T> {
        /** Throws RetryTimeoutException to ask for another attempt. */
        T attempt(long uptimeMillisStart, long retryCount) throws RetryTimeoutException;
    }

    public static class RetryTimeoutException extends Exception {
        public RetryTimeoutException() {
        }
    }

    public static <T> T retry(RetryTask<T> task, long timeoutMillis, long intervalMillis)
            throws TimeoutException, InterruptedException {
        long start = SystemClock.uptimeMillis();
        long retryCount = 0;
        while (true) {
            try {
                return task.attempt(start, retryCount);
            } catch (RetryTimeoutException e) {
                if (SystemClock.uptimeMillis() - start + intervalMillis > timeoutMillis) {
                    throw new TimeoutException("Retry timed out after " + (retryCount + 1) + " attempts. ");
                }
                Thread.sleep(intervalMillis);
                retryCount++;
            }
        }
    }
}
