/*
 * Default retry scheduler that discards every retry notification it receives.
 */
package account.binding;

import android.content.Context;

public class NoOpRetryScheduler implements RetryScheduler {
    @Override
    public void notifyRetry(Context context, int retryTime) {

    }
}
