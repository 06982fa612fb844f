package build;

import miui.os.Build;

/**
 * Build flags read by the app's own code; taken from the system build once when the class loads.
 */
public final class BuildFlags {
    public static final boolean isInternational = Build.IS_INTERNATIONAL_BUILD;
}
