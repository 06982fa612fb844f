// Stand-in for the miuix UI library class miuix.view.HapticCompat, built on
// android.view.View.performHapticFeedback: tries the feedback, then the fallback.
package miuix.view;

import android.view.View;

public class HapticCompat {

    public static void performHapticFeedbackAsync(final View view, final int feedback, final int fallback) {
        view.post(() -> {
            if (!view.performHapticFeedback(feedback)) {
                view.performHapticFeedback(fallback);
            }
        });
    }
}
