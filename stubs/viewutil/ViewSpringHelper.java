// Stand-in for viewutil.ViewSpringHelper of the host's UI effects library (outside code): press
// feedback on a view, which shrinks slightly while pressed and springs back on release.
package viewutil;

import android.view.MotionEvent;
import android.view.View;

public final class ViewSpringHelper {
    private static final float PRESSED_SCALE = 0.95f;

    private ViewSpringHelper() {
    }

    public static void apply(View view, SpringConfigs.SpringConfig config) {
        long duration = config != null && config.values != null && config.values.length > 1
                ? (long) config.values[1] : 180L;
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                    break;
                default:
                    break;
            }
            // Touches go on to the view's own click handling.
            return false;
        });
    }
}
