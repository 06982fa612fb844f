package location;

import location.StrategyTypes.BatteryState;
import location.StrategyTypes.NetworkState;
import location.StrategyTypes.StrategyConfig;

/**
 * Location acquisition strategy interface.
 */
public interface LocationStrategy {
 
    /**
     * Strategy result callback interface.
     */
    interface StrategyCallback {
        /**
         * Location retrieval success callback.
         * 
         * @param latitude latitude
         * @param longitude longitude
         * @param accuracy location accuracy
         * @param locationTime location acquisition time
         * @param locationType location type
         */
        void onLocation(double latitude, double longitude, float accuracy, long locationTime, String locationType);
        
        /**
         * Cached location callback.
         * 
         * @param latitude latitude
         * @param longitude longitude
         * @param accuracy location accuracy
         * @param locationTime location acquisition time
         * @param locationType location type
         */
        void onCachedLocation(double latitude, double longitude, float accuracy, long locationTime, String locationType);
        
        /**
         * Message callback.
         */
        void onMessage(String message);
    }
    
    /**
     * Get the strategy name.
     */
    String getName();
    
    /**
     * Check if this strategy is applicable to the given scenario.
     * 
     * @param lastKnownLocationTime the time of the last known valid location
     * @param batteryState current battery state
     * @param networkState current network state
     * @return true means the strategy is applicable
     */
    boolean isApplicable(long lastKnownLocationTime, BatteryState batteryState, NetworkState networkState);
    
    /**
     * Handle specific location acquisition logic.
     * 
     * @param batteryState current battery state
     * @param networkState current network state
     * @param callback result callback
     */
    void handle(BatteryState batteryState, NetworkState networkState, StrategyCallback callback);
    
    /**
     * Get the strategy configuration for the given scenario.
     * 
     * @param batteryState battery state
     * @param networkState network state
     * @return strategy configuration
     */
    StrategyConfig getConfig(BatteryState batteryState, NetworkState networkState);
}
