package app.ble;

/**
 * Single on/off flag for a feature.
 */
public interface FeatureSwitch {

    /**
     * 功能开关
     *
     * @return 是否开启
     */
    boolean isEnabled();
}
