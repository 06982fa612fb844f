/*
 * Turns an exception into a user-facing message string, and reports SMS command fields that cannot
 * be used. getErrorMessage picks a string resource by exception type and, when detail text
 * remains, formats that text into the resource. validateSmsInfo checks the sender, slot and
 * subscription, and raises a telephony-fault notification for each bad one.
 */
package app.device.common;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import account.auth.CloudAuthClient;
import account.auth.FindService;
import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.v2.command.command.CommandBase2;

import java.io.IOException;

public class ErrorHelper {
    public static String getErrorMessage(Context context, Exception exception) {
        String message = exception.toString();
        int messageRes = R.string.find_device_error_unknown;
        // Only unknown exceptions and ResponseException keep truncation; every other handled type
        // clears it.
        boolean truncate = true;
        if (exception instanceof IOException) {
            messageRes = R.string.find_device_error_network;
            message = null;
            truncate = false;
        } else if (exception instanceof FindService.ResponseException) {
            messageRes = R.string.find_device_error_server;
            message = exception.toString();
        } else if (exception instanceof CloudAuthClient.AuthException) {
            if (!(exception.getCause() instanceof OperationCanceledException)) {
                messageRes = R.string.find_device_error_account_unknown_error;
                message = exception.toString();
            } else {
                messageRes = R.string.find_device_error_account_sys_timeout;
                message = null;
            }
            truncate = false;
        } else if (exception instanceof FindService.ApiException) {
            FindService.ApiException apiException = (FindService.ApiException) exception;
            if (apiException.isPendingVerify()) {
                messageRes = R.string.find_device_error_custom;
                message = apiException.getErrorMessage();
            } else if (apiException.isInvalidParam()) {
                messageRes = R.string.find_device_error_custom;
                message = apiException.getErrorMessage();
            }
            truncate = false;
        }
        // A null message means the resource is used as-is, as for IOException or a cancelled auth;
        // this also happens when an ApiException's error message is null.
        if (message == null) {
            return context.getString(messageRes);
        }
        // For example, a 250-character message becomes its first 180 characters plus "...", 183
        // characters in all.
        if (truncate && message.length() > 180) {
            message = message.substring(0, 180) + "...";
        }
        return String.format(context.getString(messageRes), message);
    }

    public static void validateSmsInfo(Context context, CommandBase2 command) {
        // The three checks are independent, so one command can raise up to three notifications,
        // and none of them stops the caller.
        if (TextUtils.isEmpty(command.commandSMSInfo.smsFrom)) {
            FindDeviceNotification.notifyUserTelephonyFault(context, "empty from address");
        }
        int slotId = command.commandSMSInfo.smsSlotId;
        if (slotId < 0) {
            FindDeviceNotification.notifyUserTelephonyFault(context, String.format("bad from slot id %s", new Object[]{Integer.valueOf(slotId)}));
        }
        int subscriptionId = command.commandSMSInfo.smsSubId;
        if (subscriptionId < 0) {
            FindDeviceNotification.notifyUserTelephonyFault(context, String.format("bad from subscription id %s", new Object[]{Integer.valueOf(subscriptionId)}));
        }
    }
}
