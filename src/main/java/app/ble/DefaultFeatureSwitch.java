/*
 * Feature switch that stays off: isEnabled always returns false.
 */
package app.ble;

public class DefaultFeatureSwitch implements FeatureSwitch {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
