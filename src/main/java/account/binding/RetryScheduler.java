/*
 * Receives a retry delay from ResponseHandler when a 503 response supplies a positive one.
 */
package account.binding;

import android.content.Context;

public interface RetryScheduler {
    void notifyRetry(Context context, int retryTime);
}
