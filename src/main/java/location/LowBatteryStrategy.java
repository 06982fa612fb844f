/*
 * Location strategy for LOW_BATTERY. getConfig maps the network state to a mode, a cache window
 * and a behavior, and isApplicable measures the age of the last fix against the same window.
 * handle looks up that config but only reports it through exactly one onMessage call per
 * invocation; it never calls onLocation or onCachedLocation. Any other battery state yields false,
 * null or a message.
 */
package location;

import location.StrategyTypes.BatteryState;
import location.StrategyTypes.LocationBehavior;
import location.StrategyTypes.LocationMode;
import location.StrategyTypes.NetworkState;
import location.StrategyTypes.StrategyConfig;
import location.StrategyTypes.TimeLimits;

public class LowBatteryStrategy implements LocationStrategy {
    public static final String NAME = "LowBatteryStrategy";
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public boolean isApplicable(long lastLocationTime, BatteryState batteryState, NetworkState networkState) {
        // The battery check comes first, so a NORMAL_BATTERY state is rejected whatever the
        // network state is.
        if (batteryState != BatteryState.LOW_BATTERY) {
            return false;
        }
        
        // Example: a fix 4 minutes old gives 240000 ms, which is within 300000 on MOBILE or WIFI,
        // so the result is true; on NO_NETWORK the limit is 600000. A lastLocationTime of 0 gives
        // a huge difference and false, while a future time gives a negative difference and true.
        long timeSinceLastLocation = System.currentTimeMillis() - lastLocationTime;
        switch (networkState) {
            case MOBILE:
            case WIFI:
                return timeSinceLastLocation <= TimeLimits.MEDIUM_CACHE_MILLIS;
                
            case NO_NETWORK:
                return timeSinceLastLocation <= TimeLimits.LONG_CACHE_MILLIS;
                
            // A null networkState throws NullPointerException at the switch instead of reaching
            // here.
            default:
                return false;
        }
    }
    
    @Override
    public void handle(BatteryState batteryState, NetworkState networkState, StrategyCallback callback) {
        // Repeats the battery check so handle can be called without isApplicable and still report
        // a mismatch.
        if (batteryState != BatteryState.LOW_BATTERY) {
            callback.onMessage("Strategy not applicable for battery state: " + batteryState);
            return;
        }
        
        StrategyConfig config = getConfig(batteryState, networkState);
        // Null only when networkState is none of the three known states.
        if (config == null) {
            callback.onMessage("No strategy config found for network state: " + networkState);
            return;
        }
        
        // Each behavior getConfig can return for low battery has a case here, so the default only
        // catches behaviors this class never produces.
        switch (config.behavior) {
            case TURN_ON_WIFI_NETWORK_LOCATION:
                // Should be handled by ReportLocationManager
                callback.onMessage("Low battery strategy: TURN_ON_WIFI_NETWORK_LOCATION - should be handled by ReportLocationManager");
                break;
                
            case NETWORK_LOCATION_ONLY:
                // Should be handled by ReportLocationManager
                callback.onMessage("Low battery strategy: NETWORK_LOCATION_ONLY - should be handled by ReportLocationManager");
                break;
				
            case NO_LOCATION_NO_CACHE:
                callback.onMessage("No network available, Low battery strategy\uff0clocation request discarded");
                break;
				
            default:
                callback.onMessage("Unsupported location behavior: " + config.behavior);
        }
    }
    
    @Override
    public StrategyConfig getConfig(BatteryState batteryState, NetworkState networkState) {
        if (batteryState != BatteryState.LOW_BATTERY) {
            return null;
        }
        
        // MOBILE and WIFI both use a 5-minute window but differ in behavior. NO_NETWORK switches
        // to NO_LOCATION with a 10-minute window. These windows match the limits checked in
        // isApplicable.
        switch (networkState) {
            case MOBILE:
                return new StrategyConfig(
                    LocationMode.LOW_POWER,
                    TimeLimits.MEDIUM_CACHE_MILLIS,
                    LocationBehavior.TURN_ON_WIFI_NETWORK_LOCATION
                );
                
            case WIFI:
                return new StrategyConfig(
                    LocationMode.LOW_POWER,
                    TimeLimits.MEDIUM_CACHE_MILLIS,
                    LocationBehavior.NETWORK_LOCATION_ONLY
                );
                
            case NO_NETWORK:
                return new StrategyConfig(
                    LocationMode.NO_LOCATION,
                    TimeLimits.LONG_CACHE_MILLIS,
                    LocationBehavior.NO_LOCATION_NO_CACHE
                );
                
            default:
                return null;
        }
    }
}
