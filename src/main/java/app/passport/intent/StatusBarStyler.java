/*
 * Sets or clears only the light-status-bar flag on the activity's decor view and keeps its other
 * system UI flags; a null activity or window does nothing.
 */
package app.passport.intent;

import android.app.Activity;
import android.view.View;

/**
 * Status bar icon colour: "dark mode" means dark icons on a light bar.
 */
public final class StatusBarStyler {

    private StatusBarStyler() {
    }

    public static void applyDarkMode(boolean darkMode, Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Read, change, write back, so other flags already set survive.
        int flags = decorView.getSystemUiVisibility();
        if (darkMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
