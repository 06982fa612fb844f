/*
 * Turns a failed SNS login into feedback shown on the given activity. The error is matched by type
 * in a fixed order, and the first match wins. Invalid responses open the account manager's notice
 * screen with the server's description, and verification-required errors open the verification
 * page. Bind-limit and IO errors show fixed toasts, and server errors show either a plain message
 * or an error dialog. Anything else shows a generic error toast.
 */
package app.sns2;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerWrapper;

import account.error.InvalidResponseException;

import app.cloud.error.ServerErrorException;
import app.passport.intent.PassportIntents;
import app.passport.intent.PassportToast;

import app.alert.AlertDisplayer;

import com.xiaomi.finddevice.R;

import passport.sns.SnsAuthHelper.BindLimitException;
import passport.sns.SnsAuthHelper.VerificationRequiredException;

import util.common.AppLog;

import java.io.IOException;

public class SnsLoginResultHandler {

    public static final String TAG = "SNSLoginResultHandler";

  public   void handleLoginError(Activity activity, Throwable error) {
        AppLog.warn(TAG, "SNS login error !");
        // Checks run top to bottom, so an error that is an instance of several of these types
        // takes the earliest matching branch.
        if (error instanceof InvalidResponseException) {
            InvalidResponseException exception = (InvalidResponseException) error;
            String description = exception.getDescription();
            activity.startActivity(AccountManagerWrapper.get(activity).getNoticeIntent(SnsConstants.PASSPORT_API, description, null, null));
        } else if (error instanceof VerificationRequiredException) {
            VerificationRequiredException exception = (VerificationRequiredException) error;
            activity.startActivity(PassportIntents.buildVerificationIntent(activity, exception.getVerificationInfo()));
        } else if (error instanceof BindLimitException) {
            PassportToast.showToast(activity, R.string.passport_sns_bind_limit);
        } else if (error instanceof IOException) {
            PassportToast.showToast(activity, R.string.passport_request_error_network);
        } else if (error instanceof ServerErrorException) {
            ServerErrorException serverErrorException = (ServerErrorException) error;
            // Logs the server error code and message before any UI is shown.
            Log.e(TAG, "errorcode=" + serverErrorException.getErrorCode() + "errormessage = " + error.getMessage());
            PassThroughErrorInfo errorInfo = serverErrorException.getPassThroughErrorInfo();
            // With no pass-through info from the server, or no activity to load strings from, only
            // the exception message is shown. Otherwise the dialog gets the server's info plus a
            // second info built from the local server-error title and relogin message.
            if (errorInfo == null || activity == null) {
                PassportToast.showMessage(activity, error.getMessage());
            } else {
                PassThroughErrorInfo.Builder builder = new PassThroughErrorInfo.Builder();
                builder.setTitle(activity.getString(R.string.passport_error_server))
                        .setMessage(activity.getString(R.string.passport_relogin_notice));
                AlertDisplayer.showErrorDialog(activity, errorInfo, builder.build());
            }
        } else {
            PassportToast.showToast(activity, R.string.passport_request_error_unknown);
        }
    }
}
