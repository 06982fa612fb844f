/*
 * Reads an Activity's result code with a reflective field read and falls back to 0.
 */
package app.accountlogin;

import android.app.Activity;

public class ActivityReflectUtils {

    public static int getResultCode(Activity activity) {
        Object object = rootGroup.ReflectUtils.getFieldValue(activity, "mResultCode");
        int resultCode = 0;  // default resultCode is 0
        // Any result that is not an Integer, null included, keeps the default of 0.
        if (object instanceof Integer) {
            resultCode = (int) object;
        }
        return resultCode;
    }
}
