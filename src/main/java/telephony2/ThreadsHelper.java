/*
 * Passes the context and recipient straight to the platform's
 * Telephony.Threads.getOrCreateThreadId and returns the thread ID it reports.
 */
package telephony2;

import android.content.Context;

public final class ThreadsHelper {
    public static final class Threads {
        public static long getOrCreateThreadId(Context context, String recipient) {
            return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipient);
        }
    }
}
