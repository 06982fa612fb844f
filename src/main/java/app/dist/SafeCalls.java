/*
 * Runs blocks that may throw checked exceptions, catching any Exception, logging it under the
 * "Sugar" tag, and returning a default value or nothing instead.
 */
package app.dist;

import android.util.Log;

import androidx.annotation.Nullable;

@Deprecated
public final class SafeCalls {
    public static final String LOG_TAG = "Sugar";

    @Nullable
    public static <R> R callOrNull(ThrowingSupplier<R> block) {
        return callOrDefault(block, null);
    }

    /**
     * Only Exception and its subclasses are caught, so Errors still propagate. callOrNull is this
     * method with a null default.
     */
    public static <R> R callOrDefault(ThrowingSupplier<R> block, R defValue) {
        try {
            return block.apply();
        } catch (Exception e) {
            Log.e(LOG_TAG, "eat exception", e);
            return defValue;
        }
    }

    public static <P> void acceptSafely(P p, ThrowingConsumer<P> block) {
        try {
            block.apply(p);
        } catch (Exception e) {
            Log.e(LOG_TAG, "eat exception", e);
        }
    }

    public static void runSafely(ThrowingRunnable block) {
        try {
            block.apply();
        } catch (Exception e) {
            Log.e(LOG_TAG, "eat exception", e);
        }
    }

    /**
     * These mirror Runnable, Consumer and Supplier but may throw checked exceptions, so lambdas
     * that throw can be passed to the methods above.
     */
    public interface ThrowingRunnable {
        void apply() throws Exception;
    }

    public interface ThrowingConsumer<P> {
        void apply(P p) throws Exception;
    }

    public interface ThrowingSupplier<R> {
        R apply() throws Exception;
    }
}
