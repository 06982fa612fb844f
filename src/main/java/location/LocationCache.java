package location;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Cached location information.
 * Thread-safe implementation based on ReadWriteLock.
 */
public class LocationCache {
    /**
     * volatile is what makes the double-checked creation in getInstance publish a fully built
     * object.
     */
    public static volatile LocationCache instance;
    /**
     * The field is public, so code that touches it directly bypasses the lock.
     */
    public CachedLocation cachedLocation;
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    
    public static LocationCache getInstance() {
        if (instance == null) {
            synchronized (LocationCache.class) {
                if (instance == null) {
                    instance = new LocationCache();
                }
            }
        }
        return instance;
    }
    
    /**
     * Update the cached location information.
     */
    public void updateLocation(double latitude, double longitude, float accuracy, long timestamp, String locationType) {
        lock.writeLock().lock();
        try {
            // A new immutable CachedLocation replaces the old one, so readers never see a
            // half-updated entry.
            cachedLocation = new CachedLocation(latitude, longitude, accuracy, timestamp, locationType);
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Update the cached location information (includes location provider information).
     */
    public void updateLocationWithProvider(double latitude, double longitude, float accuracy, long timestamp, String locationProvider, String locationType) {
        lock.writeLock().lock();
        try {
            cachedLocation = new CachedLocation(latitude, longitude, accuracy, timestamp, locationProvider, locationType);
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Clear the cache.
     */
    public void clearLocation() {
        lock.writeLock().lock();
        try {
            cachedLocation = null;
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Get the cached timestamp.
     * 
     * @return Cached timestamp, returns 0 if cache is empty
     */
    public long getLocationTime() {
        lock.readLock().lock();
        try {
            // An empty cache reports 0, which makes the elapsed time from any current clock huge,
            // so the entry counts as stale.
            return cachedLocation != null ? cachedLocation.timestamp : 0;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Get the cached location information.
     * 
     * @return Cached location object, returns null if cache is empty
     */
    public CachedLocation getCachedLocation() {
        lock.readLock().lock();
        try {
            // The returned object is immutable, so using it after the lock is released is
            // consistent.
            return cachedLocation;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Get cached location (alias method with a shorter name).
     * 
     * @return Cached location object, returns null if cache is empty
     */
    public CachedLocation getLocation() {
        return getCachedLocation();
    }
    
    /**
     * Check and get the cached location, returns only if it's within the valid time range.
     * If expired, returns null.
     * 
     * @param cacheTimeLimit Cache time limit (milliseconds)
     * @return Cached location object, returns null if cache is empty or expired
     */
    public CachedLocation getLocationIfFresh(long cacheTimeLimit) {
        lock.readLock().lock();
        try {
            // isFresh takes the read lock again; ReentrantReadWriteLock allows this reentrant read
            // by the same thread.
            if (!isFresh(cacheTimeLimit)) {
                return null;
            }
            return cachedLocation;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Check if the cache is still valid.
     * 
     * @param cacheTimeLimit Cache time limit (milliseconds)
     * @return true means cache is valid, false means cache is expired or empty
     */
    public boolean isFresh(long cacheTimeLimit) {
        lock.readLock().lock();
        try {
            // Compared with System.currentTimeMillis, so timestamp must be on that clock. A future
            // timestamp gives a negative age and counts as fresh; the limit itself is inclusive.
            // With a 180000 ms limit, an entry 180000 ms old is still fresh.
            return cachedLocation != null && 
                   (System.currentTimeMillis() - cachedLocation.timestamp) <= cacheTimeLimit;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Cached location information class.
     */
    public static class CachedLocation {
        public final double latitude;
        public final double longitude;
        public final float accuracy;
        public final long timestamp;
        public final String locationProvider;
        public final String locationType;
        
        public CachedLocation(double latitude, double longitude, float accuracy, long timestamp, String locationType) {
            // The provider is left null in this form.
            this(latitude, longitude, accuracy, timestamp, null, locationType);
        }
        
        public CachedLocation(double latitude, double longitude, float accuracy, long timestamp, String locationProvider, String locationType) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.timestamp = timestamp;
            this.locationProvider = locationProvider;
            this.locationType = locationType;
        }
        
        @Override
        public String toString() {
            return "CachedLocation{" +
                    "latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", accuracy=" + accuracy +
                    ", timestamp=" + timestamp +
                    ", locationProvider='" + locationProvider + '\'' +
                    ", locationType=" + locationType +
                    '}';
        }
    }
}
