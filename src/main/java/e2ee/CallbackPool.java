/*
 * Recycles callbacks through a lock-free shared queue: obtain reuses a released callback or
 * creates a new one, and release makes it available again.
 */
package e2ee;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CallbackPool {
    public static final Queue<GetAppKeyCallback> pool = new ConcurrentLinkedQueue<>();

    public static GetAppKeyCallback obtain() {
        GetAppKeyCallback callback = pool.poll();

        return callback == null ? new GetAppKeyCallback() : callback;
    }

    public static void release(GetAppKeyCallback callback) {
        pool.offer(callback);
    }
}
