package miio;

import java.util.HashMap;

/**
 * Static shared state with no synchronization; one map per process.
 */
public class TimedValueCache {
    public static HashMap<Long, CacheEntry> cache = new HashMap<>();
    public static int ttlSeconds = 6;

    public static int getCachedValue(long cacheKey) {
        // -1 is also the miss value, so a stored value of -1 cannot be told apart from a miss.
        if (cache.get(cacheKey) == null)
            return -1;

        CacheEntry entry = cache.get(cacheKey);

        // Whole seconds, rounded down.
        int passedTime = (int) ((System.currentTimeMillis() - entry.timestamp) / 1000);

        // Only return a value that is not older than TTL seconds
        if (passedTime > ttlSeconds)
            return -1;

        // Add the passed time to the value instead of returning the cached value itself
        // That way, the value increases every second
        return entry.value + passedTime;
    }

    public static void putCachedValue(long cacheKey, int value) {
        CacheEntry entry;

        // An existing entry is reused and overwritten, so the timestamp restarts.
        if (cache.get(cacheKey) != null)
            entry = cache.get(cacheKey);
        else
            entry = new CacheEntry();

        entry.key = cacheKey;
        entry.value = value;
        entry.timestamp = System.currentTimeMillis();

        cache.put(cacheKey, entry);
    }

    public static class CacheEntry {
        public long key;
        public long timestamp;
        public int value;
    }
}
