/*
 * Static helpers for dialogs and WebView display. They dismiss a dialog while ignoring
 * IllegalArgumentException, either directly or, off the main thread, by posting to
 * ReconnectingServiceClient's handler. They also convert dp to pixels, set a dialog's display
 * cutout mode and apply dark rendering to a WebView from the current night mode.
 */
package app.bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import miuix.appcompat.app.AlertDialog;

public class UIUtils {

    public static final String TAG = "UIUtils";

    public static void dismissDialog(DialogInterface dialog) {
        // Same as dismissDialogSafely; it is also what the runnable posted by
        // dismissDialogOnUiThread calls.
        dismissDialogSafely(dialog);
    }

    public static void applyForceDark(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        // Force dark exists from API 29; from API 33 algorithmic darkening is also allowed, which
        // WebView uses in place of force dark for apps targeting that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setForceDark(isDarkMode(context) ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_AUTO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                settings.setAlgorithmicDarkeningAllowed(true);
            }
        }
    }

    public static void dismissDialogOnUiThread(final DialogInterface dialog) {
        if (dialog != null) {
            // On the main thread the dialog is dismissed at once; from any other thread the
            // dismissal is posted to ReconnectingServiceClient's handler, so it runs on that
            // handler's thread rather than the caller's.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                dismissDialogSafely(dialog);
            } else {
                ReconnectingServiceClient.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.dismissDialog(dialog);
                    }
                });
            }
        }
    }

    public static void dismissDialogSafely(DialogInterface dialog) {
        try {
            // Only IllegalArgumentException is swallowed, e.g. when the dialog's window is no
            // longer attached; other exceptions still propagate.
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    public static float dpToPxForDialog(Context context, float dpValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the display density, e.g. 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
    }

    public static void applyCutoutMode(AlertDialog dialog) {
        int sdkVersion = Build.VERSION.SDK_INT;
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // API 30 and above get mode 3 and older levels get mode 1; the changed attributes must be
        // set back on the window to take effect.
        if (sdkVersion >= 30) {
            attributes.layoutInDisplayCutoutMode = 3;
        } else {
            attributes.layoutInDisplayCutoutMode = 1;
        }
        dialog.getWindow().setAttributes(attributes);
    }

    public static boolean isDarkMode(Context context) {
        // Example: uiMode 33 gives 33 & 48 = 32, so true; uiMode 17 gives 17 & 48 = 16, so false.
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }
}
