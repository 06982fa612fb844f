package app.bluetooth;

/**
 * Switches for optional parts of the device flows (used as FeatureFlags.INSTANCE like a Kotlin
 * object). The lost-notice part of the bind success dialog is shown.
 */
public final class FeatureFlags {
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    public boolean lostNoticeEnabled = true;

    private FeatureFlags() {
    }

    public boolean isLostNoticeEnabled() {
        return lostNoticeEnabled;
    }
}
