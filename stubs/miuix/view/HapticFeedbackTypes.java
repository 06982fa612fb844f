// Stand-in for the miuix UI library class miuix.view.HapticFeedbackTypes: the library's haptic ids,
// here mapped onto android.view.HapticFeedbackConstants.
package miuix.view;

import android.view.HapticFeedbackConstants;

public class HapticFeedbackTypes {
    public static final int SELECTION_PRIMARY = HapticFeedbackConstants.CLOCK_TICK;
    public static final int SELECTION_SECONDARY = HapticFeedbackConstants.KEYBOARD_TAP;
}
