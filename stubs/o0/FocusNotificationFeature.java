// Stand-in for o0.FocusNotificationFeature, a helper of the OS vendor's UI library (outside this
// tree) that NoiseService asks whether the phone offers the lock-screen (focus) noise notification
// feature.
// It answers as the phone reports that feature, from the system property
// persist.sys.feature.focus_notification (the name this stand-in gives it); a phone that does not
// set it lacks the feature.
package o0;

import android.content.Context;
import android.os.SystemProperties;

public final class FocusNotificationFeature {
    private static final String FEATURE_PROPERTY = "persist.sys.feature.focus_notification";

    private FocusNotificationFeature() {
    }

    public static FocusNotificationFeature get(Context context) {
        return new FocusNotificationFeature();
    }

    public boolean isSupported() {
        return SystemProperties.getBoolean(FEATURE_PROPERTY, false);
    }
}
