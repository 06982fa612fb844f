/*
 * Watches the user-unlocked broadcast; onFilterBroadcast returns true only while UserManager
 * reports the context's user as unlocked.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

public class UserUnlockRunCondition extends BroadcastEventRunCondition {

    public UserUnlockRunCondition(Context context) {
        super(context, Intent.ACTION_USER_UNLOCKED, null);
    }

    @Override
    protected boolean onFilterBroadcast(Context context, Intent intent) {
        UserManager userManager = UserManager.get(context);
        return userManager.isUserUnlocked();
    }
}
