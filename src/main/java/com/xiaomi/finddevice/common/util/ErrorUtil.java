/*
 * Converts a failure exception into a localized message for the user, and raises telephony-fault
 * notifications for SMS commands with bad sender data. The message comes from a string template
 * picked by exception type. For some types the exception's text is inserted as the template's
 * format argument; for others the template is returned unchanged.
 */
package com.xiaomi.finddevice.common.util;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.v2.command.command.Command;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import java.io.IOException;

public class ErrorUtil {
    public static String failureExceptionTofailureCauseString(Context context, Exception e) {
        // Stays null when the chosen template takes no cause text, and then the method returns the
        // template as is.
        String failureCause = null;
        String failureCauseTemplate;
        // Only the BadResponseException branch and the fallback branch put a truncatable cause
        // here; account and operation failures keep their full text.
        boolean shouldTruncLongFailureCause = true;
        if (e instanceof IOException) {
            failureCauseTemplate = context.getString(R.string.find_device_error_network);
        } else if (e instanceof IRequestManager.BadResponseException) {
            failureCause = e.toString();
            failureCauseTemplate = context.getString(R.string.find_device_error_server);
        } else if (e instanceof com.xiaomi.finddevice.v2.net.SecurityManager.AccountException) {
            shouldTruncLongFailureCause = false;
            // A wrapped OperationCanceledException maps to the account-timeout message with no
            // cause text; any other account failure shows its own text.
            if (e.getCause() instanceof OperationCanceledException) {
                failureCauseTemplate = context.getString(R.string.find_device_error_account_sys_timeout);
            } else {
                failureCause = e.toString();
                failureCauseTemplate = context.getString(R.string.find_device_error_account_unknown_error);
            }
        } else if (e instanceof IRequestManager.OperationFailedException) {
            shouldTruncLongFailureCause = false;
            IRequestManager.OperationFailedException ofe = (IRequestManager.OperationFailedException) e;
            if (ofe.isPasswordRecentlyChangedError()) {
                failureCauseTemplate = context.getString(R.string.find_device_error_password_changed);
            } else if (ofe.isCustomServerError()) {
                failureCause = ofe.toErrorString();
                failureCauseTemplate = context.getString(R.string.find_device_error_custom);
            } else {
                failureCause = e.toString();
                failureCauseTemplate = context.getString(R.string.find_device_error_unknown);
            }
        } else {
            failureCause = e.toString();
            failureCauseTemplate = context.getString(R.string.find_device_error_unknown);
        }

        // Exception cause as the failure reason.
        if (failureCause == null) {
            return failureCauseTemplate;
        } else {
            if (shouldTruncLongFailureCause) {
                final int SMS_LENGTH_LIMIT = 180;
                // Example: a 250-character cause is cut to its first 180 characters plus "...",
                // 183 characters in all, while a cause of exactly 180 characters is kept whole.
                if (failureCause.length() > SMS_LENGTH_LIMIT) {
                    failureCause = failureCause.substring(0, SMS_LENGTH_LIMIT) + "...";
                }
            }
            // The template is used as a format string, with the cause as its only argument.
            return String.format(failureCauseTemplate, failureCause);
        }
    }

    /**
     * Checks the sender address, slot id and subscription id independently, so one command can
     * raise up to three notifications; negative ids count as bad, and zero passes.
     */
    public static void handleBuildSMSCommandTelephonyError(Context context, Command command) {
        if (TextUtils.isEmpty(command.commandSMSInfo.SMSfrom)) {
            FindDeviceNotification.notifyUserTelephonyFault(context, "empty from address");
        }

        int fromSlotId = command.commandSMSInfo.SMSfromSlotId;
        if (fromSlotId < 0) {
            FindDeviceNotification.notifyUserTelephonyFault(context, String.format("bad from slot id %s", fromSlotId));
        }

        int fromSubId = command.commandSMSInfo.SMSfromSubId;
        if (fromSubId < 0) {
            FindDeviceNotification.notifyUserTelephonyFault(context, String.format("bad from subscription id %s", fromSubId));
        }
    }
}
