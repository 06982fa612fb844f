/*
 * Status bar helpers that ignore null input: dark mode is handed to StatusBarStyler, and
 * transparency sets system UI visibility 1280 on the decor view with a status bar colour of 0.
 */
package app.bluetooth;

import android.app.Activity;
import android.view.Window;

import androidx.annotation.Nullable;
import app.passport.intent.StatusBarStyler;

public class StatusBarHelper {
    public static void setStatusBarDarkMode(boolean darkMode, @Nullable Activity activity) {
        if (activity != null) {
            StatusBarStyler.applyDarkMode(darkMode, activity);
        }
    }

    public static void setTransparentStatusBar(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(1280);
        window.setStatusBarColor(0);
    }
}
