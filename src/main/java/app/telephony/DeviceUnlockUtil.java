/*
 * Reports whether the calling user is unlocked, through the platform UserManager service from the
 * given context.
 */
package app.telephony;

import android.content.Context;
import android.os.UserManager;

public class DeviceUnlockUtil {
    public static boolean isUserUnlocked2(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager.isUserUnlocked();
    }
}
