package location;

/**
 * Inputs and outputs shared by the location strategies.
 */
public class StrategyTypes {
    // Battery state enum
    public enum BatteryState {
        LOW_BATTERY,    // Low battery state
        NORMAL_BATTERY; // Normal battery state

        /**
         * Each all() returns a new array in declaration order, so callers may modify it.
         */
        public static BatteryState[] all() {
            return new BatteryState[] {LOW_BATTERY, NORMAL_BATTERY};
        }
    }

    // Network state enum
    public enum NetworkState {
        MOBILE,     // Mobile network
        WIFI,       // WiFi network
        NO_NETWORK; // No network connection

        public static NetworkState[] all() {
            return new NetworkState[] {MOBILE, WIFI, NO_NETWORK};
        }
    }

    // Location service state enum
    public enum LocationMode {
        HIGH_ACCURACY,  // High accuracy location service
        LOW_POWER,      // Low power location service
        NO_LOCATION;    // No location service

        public static LocationMode[] all() {
            return new LocationMode[] {HIGH_ACCURACY, LOW_POWER, NO_LOCATION};
        }
    }

    // Definition of location operation behaviors
    public enum LocationBehavior {
        // Low battery scenarios
        TURN_ON_WIFI_NETWORK_LOCATION,  // Turn on WiFi and get network location
        NETWORK_LOCATION_ONLY,          // Get network location only (WiFi already connected)

        HIGH_ACCURACY_LOCATION,         // High accuracy location
        TRY_GPS_WIFI_LOCATION,          // Try to get location via GPS and WiFi
        NO_LOCATION_NO_CACHE;           // No location attempt, and no cache available

        public static LocationBehavior[] all() {
            return new LocationBehavior[] {
                TURN_ON_WIFI_NETWORK_LOCATION, NETWORK_LOCATION_ONLY, 
                HIGH_ACCURACY_LOCATION, TRY_GPS_WIFI_LOCATION,NO_LOCATION_NO_CACHE
            };
        }
    } 

    // Time threshold constants
    public static final class TimeLimits {
        // @formatter:off
        public static final long SHORT_CACHE_MILLIS  = 3 * 60 * 1000L;     // 3min
        /**
         * Medium is used for low battery with a network, long for low battery with no network, and
         * short (3 min) for every normal-battery case.
         */
        public static final long MEDIUM_CACHE_MILLIS = 5 * 60 * 1000L;     // 5min
        public static final long LONG_CACHE_MILLIS   = 10 * 60 * 1000L;    // 10min
        // @formatter:on
    }

    // Strategy configuration class
    public static class StrategyConfig {
        public final LocationMode mode;
        public final long cacheTime;
        public final LocationBehavior behavior;
        
        public StrategyConfig(LocationMode mode, long cacheTime, LocationBehavior behavior) {
            this.mode = mode;
            this.cacheTime = cacheTime;
            this.behavior = behavior;
        }
        
        @Override
        public String toString() {
            return "StrategyConfig{" +
                    "locationMode=" + mode +
                    ", cacheTime=" + cacheTime +
                    ", locationBehavior=" + behavior +
                    '}';
        }
    }
}
