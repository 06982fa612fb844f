/*
 * Checks and enforces that code runs as the owner user. isOwnerUser compares the calling process's
 * user id with the owner constant. requireOwnerUser turns a mismatch into a checked
 * NotOwnerException whose message carries the current id. enforceSystemControl instead looks at
 * the foreground user and switches to the owner if another user is active.
 */
package app.device.common;

import android.app.ActivityManager;
import android.content.Context;

public class OwnerChecker {
    public static void requireOwnerUser() throws NotOwnerException {
        if (!isOwnerUser()) {
            throw new NotOwnerException();
        }
    }

    public static int getCurrentUserId() {
        return miui.os.UserHandle.myUserId();
    }

    public static boolean isOwnerUser() {
        return miui.os.UserHandle.myUserId() == miui.os.UserHandle.USER_OWNER;
    }

    /**
     * Alias of isOwnerUser; getUserId likewise forwards to getCurrentUserId.
     */
    public static boolean isOwner() {
        return isOwnerUser();
    }

    public static int getUserId() {
        return getCurrentUserId();
    }

    public static void enforceSystemControl(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager.getCurrentUser reports the foreground user, which can differ from the
        // process's own user that isOwnerUser checks.
        if (ActivityManager.getCurrentUser() != miui.os.UserHandle.USER_OWNER) {
            am.switchUser(miui.os.UserHandle.USER_OWNER);
        }
    }

    public static class NotOwnerException extends Exception {
        public NotOwnerException() {
            super(String.format("must run as the owner user. Current user: %s. ",
                    OwnerChecker.getCurrentUserId()));
        }
    }
}
