// Stand-in for the miuix UI library class miuix.view.HapticConstants: the library's haptic ids, here
// mapped onto android.view.HapticFeedbackConstants.
package miuix.view;

import android.view.HapticFeedbackConstants;

public class HapticConstants {
    public static final int CHECK_FEEDBACK = HapticFeedbackConstants.CONTEXT_CLICK;
    public static final int FALLBACK_FEEDBACK = HapticFeedbackConstants.VIRTUAL_KEY;
}
