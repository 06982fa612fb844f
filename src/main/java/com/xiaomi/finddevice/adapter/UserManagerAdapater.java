/*
 * Forwards the unlocked check for one user handle to UserManager.isUserUnlocked.
 */
package com.xiaomi.finddevice.adapter;

import android.os.UserHandle;
import android.os.UserManager;

public class UserManagerAdapater {
    public static boolean isUserRunningUnlocked(UserManager userManager, UserHandle userHandle) {
        return userManager.isUserUnlocked(userHandle);
    }
}
