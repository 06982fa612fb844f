/*
 * Reports, via UserManager, whether the context's user is currently unlocked.
 */
package com.xiaomi.finddevice.adapter;

import android.content.Context;
import android.os.UserManager;

public class UserRunning {
    public static boolean isUnlocked(Context context) {
        return UserManager.get(context).isUserUnlocked();
    }
}
