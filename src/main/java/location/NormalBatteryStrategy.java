/*
 * Location strategy for NORMAL_BATTERY: a last fix counts as recent for 3 minutes whatever the
 * network, and every config it builds uses HIGH_ACCURACY with that window. handle resolves the
 * config but only sends one onMessage reporting the behavior; it makes no location callback. Other
 * battery states give false, null or a message.
 */
package location;

import location.StrategyTypes.BatteryState;
import location.StrategyTypes.LocationBehavior;
import location.StrategyTypes.LocationMode;
import location.StrategyTypes.NetworkState;
import location.StrategyTypes.StrategyConfig;
import location.StrategyTypes.TimeLimits;

public class NormalBatteryStrategy implements LocationStrategy {
    public static final String NAME = "NormalBatteryStrategy";
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public boolean isApplicable(long lastLocationTime, BatteryState batteryState, NetworkState networkState) {
        if (batteryState != BatteryState.NORMAL_BATTERY) {
            return false;
        }
        
        // networkState is never read here. Example: a fix 2 minutes old gives 120000 ms, within
        // the 180000 limit, so the result is true; a lastLocationTime of 0 gives false.
        long timeSinceLastLocation = System.currentTimeMillis() - lastLocationTime;
        return timeSinceLastLocation <= TimeLimits.SHORT_CACHE_MILLIS;
    }
    
    @Override
    public void handle(BatteryState batteryState, NetworkState networkState, StrategyCallback callback) {
        if (batteryState != BatteryState.NORMAL_BATTERY) {
             callback.onMessage("Strategy not applicable for battery state: " + batteryState);
             return;
         }
         
         StrategyConfig config = getConfig(batteryState, networkState);
         // Null arises only for a network state outside MOBILE, WIFI and NO_NETWORK.
         if (config == null) {
             callback.onMessage("No strategy config found for network state: " + networkState);
             return;
         }
         
         // Every config this class returns ends here, so a matching battery state always produces
         // this one message.
         callback.onMessage("Unsupported location behavior: " + config.behavior);
     }
    
    @Override
    public StrategyConfig getConfig(BatteryState batteryState, NetworkState networkState) {
        if (batteryState != BatteryState.NORMAL_BATTERY) {
            return null;
        }
        
        // A null networkState throws NullPointerException here. MOBILE and WIFI share one config,
        // and NO_NETWORK differs only in its behavior value.
        switch (networkState) {
            case MOBILE:
            case WIFI:
                return new StrategyConfig(
                    LocationMode.HIGH_ACCURACY,
                    TimeLimits.SHORT_CACHE_MILLIS,
                    LocationBehavior.HIGH_ACCURACY_LOCATION
                );
                
            case NO_NETWORK:
                return new StrategyConfig(
                    LocationMode.HIGH_ACCURACY,
                    TimeLimits.SHORT_CACHE_MILLIS,
                    LocationBehavior.TRY_GPS_WIFI_LOCATION // Try to get location via GPS and WiFi (even without internet)
                );
                
            default:
                return null;
        }
    }
}
