package devicepair.state;

/**
 * Feature switches of the paired-device (iPhone) states.
 */
public class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    /**
     * Finding an iPhone needs this phone's continuity support for it (LyrDeviceStateManager).
     */
    public boolean supportFindIphone() {
        return LyrDeviceStateManager.getInstance().isSupportFindIphone();
    }
}
