// Stand-in for app.alert.AlertDisplayer of the sign-in UI SDK (outside code): shows the error dialog a
// server sends with a failed request. Here a plain dialog with the server's title and message (or
// the given defaults) and one button that closes it; the listener that is set is kept and told
// when a dialog is shown.
package app.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

public class AlertDisplayer {
    public interface Listener {
        void onShow(PassThroughErrorInfo errorInfo);
    }

    private static volatile Listener sListener;

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public static Listener getListener() {
        return sListener;
    }

    public static void showErrorDialog(Activity activity, PassThroughErrorInfo errorInfo, PassThroughErrorInfo defaults) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String title = errorInfo != null && !TextUtils.isEmpty(errorInfo.title) ? errorInfo.title
                : defaults == null ? null : defaults.title;
        String message = errorInfo != null && !TextUtils.isEmpty(errorInfo.message) ? errorInfo.message
                : defaults == null ? null : defaults.message;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        Listener listener = sListener;
        if (listener != null) {
            listener.onShow(errorInfo);
        }
    }
}
