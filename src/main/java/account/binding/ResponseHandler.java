/*
 * Reacts to server errors. handleResponseCode either hands a retry delay to the swappable
 * RetryScheduler or resets DeviceCheck. handleAccountError resets DeviceCheck when an error JSON
 * carries code 52003.
 */
package account.binding;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.exception.CloudAccessException;

import devicecheck.DeviceCheck;

public class ResponseHandler {
    public static RetryScheduler retryScheduler;

    static {
        retryScheduler = new NoOpRetryScheduler();
    }

    public static void handleAccountError(Context context, String errJson) {
        if (errJson != null && isAccountErrorCode(errJson)) {
            DeviceCheck.reset(context);
        }
    }

    public static void setRetryScheduler(RetryScheduler retryScheduler) {
        ResponseHandler.retryScheduler = retryScheduler;
    }

    public static void handleResponseCode(Context context, CloudAccessException exception) {
        int code = exception.code;

        // A 503 with a positive retryTime schedules a retry and returns. A 503 with a retryTime of
        // 0 or less falls through, but it cannot match 52003, so nothing happens.
        if (code == 503) {
            int retryTime = exception.retryTime;
            if (retryTime > 0) {
                retryScheduler.notifyRetry(context, retryTime);
                return;
            }
        }
        if (code == 52003) {
            DeviceCheck.reset(context);
        }
    }

    public static boolean isAccountErrorCode(String errJson) {
        int innerCode;

        try {
            // A missing code field reads as 0, and unparsable JSON prints its stack trace; both
            // cases return false.
            innerCode = new JSONObject(errJson).optInt("code", 0);

            if (innerCode == 52003) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
