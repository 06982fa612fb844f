// Stand-in for com.xiaomi.micloudsdk.utils.ThreadUtil of the maker's cloud SDK (outside this tree):
// guards calls that block.
package com.xiaomi.micloudsdk.utils;

import android.os.Looper;

public final class ThreadUtil {
    private ThreadUtil() {
    }

    public static void ensureWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Should not be called on the main thread. ");
        }
    }
}
