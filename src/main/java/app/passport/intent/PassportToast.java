package app.passport.intent;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the sign-in screens. A null context shows nothing.
 */
public class PassportToast {
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
