// Stand-in for listener.LoggingListener of the sign-in UI SDK (outside code): the listener of the
// server error dialogs that only logs that one was shown.
package listener;

import android.util.Log;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

import app.alert.AlertDisplayer;

public class LoggingListener implements AlertDisplayer.Listener {
    @Override
    public void onShow(PassThroughErrorInfo errorInfo) {
        Log.i("AlertDisplayer", "server error dialog shown: " + (errorInfo == null ? null : errorInfo.title));
    }
}
