/*
 * Reacts to the user-unlocked broadcast, and its trigger check confirms through UserManager that
 * the calling user is actually unlocked before reporting true.
 */
package app.persistent;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

public class UserUnlockedReceiver extends BroadcastCondition {

    public UserUnlockedReceiver(Context ctx) {
        super(ctx, Intent.ACTION_USER_UNLOCKED, null);
    }

    @Override
    public boolean shouldTrigger(Context ctx, Intent intent) {
        UserManager userManager = (UserManager) ctx.getSystemService(Context.USER_SERVICE);

        return userManager.isUserUnlocked();
    }
}
