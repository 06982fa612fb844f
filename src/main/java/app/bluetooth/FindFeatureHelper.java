/*
 * Caches a per-user, per-device-type "find enabled" flag in private SharedPreferences for 24
 * hours, and asks the cloud when the cache is missing or stale. queryEnable follows this
 * cache-then-cloud path on the calling thread. queryEnableAsync runs the same path on one
 * background thread and posts the result to the main thread through deliverResult. A cloud answer
 * is cached only when it is non-null, and getCachedEnable deletes expired entries as it reads
 * them.
 */
package app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import account.auth.CloudApi;
import app.proxy.Logger;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.annotation.Nullable;

public class FindFeatureHelper {

    public static final String PREF_NAME = "find_feature_pref";
    /**
     * Combined by buildCacheKey: userId "u1" and deviceType "watch" give "find_enable_u1_watch",
     * and with the time prefix "find_enable_time_u1_watch".
     */
    public static final String KEY_ENABLE_PREFIX = "find_enable_";
    public static final String KEY_ENABLE_TIME_PREFIX = "find_enable_time_";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int arithmetic before widening to
     * long.
     */
    public static final long CACHE_EXPIRY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * One worker thread for all callers, so async queries run one at a time in submission order.
     */
    private static final ExecutorService QUERY_EXECUTOR = Executors.newSingleThreadExecutor();

    public static void cacheEnableState(Context context, String userId, String deviceType, boolean enable) {
        SharedPreferences prefs = getPrefs(context);
        // Flag and timestamp go through one editor so they are committed together; apply persists
        // to disk asynchronously.
        prefs.edit()
            .putBoolean(buildCacheKey(userId, deviceType, KEY_ENABLE_PREFIX), enable)
            .putLong(buildCacheKey(userId, deviceType, KEY_ENABLE_TIME_PREFIX), System.currentTimeMillis())
            .apply();
    }

    public static void clearCachedEnable(Context context, String userId, String deviceType) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit()
            .remove(buildCacheKey(userId, deviceType, KEY_ENABLE_PREFIX))
            .remove(buildCacheKey(userId, deviceType, KEY_ENABLE_TIME_PREFIX))
            .apply();
    }

    @Nullable
    public static Boolean getCachedEnable(Context context, String userId, String deviceType) {
        SharedPreferences prefs = getPrefs(context);
        String timeKey = buildCacheKey(userId, deviceType, KEY_ENABLE_TIME_PREFIX);
        String enableKey = buildCacheKey(userId, deviceType, KEY_ENABLE_PREFIX);
        long lastCheckTime = prefs.getLong(timeKey, 0);
        // A timestamp of 0 (the default) means nothing was cached, or the entry was cleared.
        if (lastCheckTime == 0) {
            return null;
        }
        // Strictly greater, so an entry is still valid at exactly 24 hours: cached at T, it
        // expires only from T + 86,400,001 ms.
        if (System.currentTimeMillis() - lastCheckTime > CACHE_EXPIRY_MILLIS) {
            Logger.info("FindFeatureHelper cache expired for " + userId + " type " + deviceType);
            clearCachedEnable(context, userId, deviceType);
            return null;
        }
        // Without this check, a timestamp with no flag would return getBoolean's default false as
        // if it were a real answer.
        if (!prefs.contains(enableKey)) {
            return null;
        }
        return prefs.getBoolean(enableKey, false);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Runs on a shared single-thread executor; the result is always delivered on the main
     * thread.
     */
    public static void queryEnableAsync(Context context, String userId, String deviceType, FindFeatureCallback callback) {
        QUERY_EXECUTOR.execute(() -> queryEnableWorker(context, userId, deviceType, callback));
    }

    public static void queryEnableWorker(Context context, String userId, String deviceType, FindFeatureCallback callback) {
        Boolean enable = null;
        try {
            enable = getCachedEnable(context, userId, deviceType);
            if (enable != null) {
                Logger.info("FindFeatureHelper async use cached value: " + enable + " for type " + deviceType);
            } else {
                // A fresh CloudApi is made per query and released in the finally block even when
                // isFindEnabled throws.
                CloudApi cloudApi = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
                try {
                    enable = cloudApi.isFindEnabled(userId, deviceType);
                    // A null cloud answer is not cached, so the next call asks the cloud again.
                    if (enable != null) {
                        cacheEnableState(context, userId, deviceType, enable);
                    }
                } finally {
                    cloudApi.release();
                }
            }
        } catch (Exception e) {
            // Any exception, from the cache read, client creation or the cloud call, turns the
            // result into null.
            Logger.logException("FindFeatureHelper", e);
            enable = null;
        }
        final Boolean finalEnable = enable;
        // The captured value must be effectively final, hence the copy; posting to the main looper
        // makes the callback run on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(callback, finalEnable));
    }

    public static void deliverResult(FindFeatureCallback callback, Boolean result) {
        callback.onResult(result);
    }

    @Nullable
    public static Boolean queryEnable(Context context, String userId, String deviceType) {
        // Null arguments return null without touching the cache or the network.
        if (userId == null) {
            Logger.error("userId is null");
            return null;
        }
        if (deviceType == null) {
            Logger.error("deviceType is null");
            return null;
        }
        Boolean cachedEnable = getCachedEnable(context, userId, deviceType);
        if (cachedEnable != null) {
            Logger.info("FindFeatureHelper use cached value: " + cachedEnable + " for type " + deviceType);
            return cachedEnable;
        }
        CloudApi cloudApi = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            // If the call throws, the catch returns null, and finally still releases the client.
            Boolean enable = cloudApi.isFindEnabled(userId, deviceType);
            if (enable != null) {
                cacheEnableState(context, userId, deviceType, enable);
            }
            return enable;
        } catch (Exception e) {
            Logger.logException("FindFeatureHelper", e);
            return null;
        } finally {
            cloudApi.release();
        }
    }

    public static String buildCacheKey(String userId, String deviceType, String prefix) {
        return prefix + userId + "_" + deviceType;
    }

    public interface FindFeatureCallback {
        /**
         * Receives null when no answer was available, either from the cache or from the cloud.
         */
        void onResult(@Nullable Boolean enable);
    }
}
