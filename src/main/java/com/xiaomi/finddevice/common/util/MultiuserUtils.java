/*
 * Checks and enforces that code runs as the owner user, id 0, and can bring that user to the
 * foreground.
 */
package com.xiaomi.finddevice.common.util;

import android.app.ActivityManager;
import android.content.Context;

import miui.os.UserHandle;

public class MultiuserUtils {
    public static class NotRunningAsOwnerException extends RuntimeException{
        public NotRunningAsOwnerException(){
            // The message names the user id of the calling process.
            super(String.format("must run as the owner user. Current user: %s. ", MultiuserUtils.getUserId()));
        }
    }

    public static boolean isOwnerUser(){
        return UserHandle.myUserId() == 0;
    }

    public static int getUserId() {
        return UserHandle.myUserId();
    }

    public static void ensureRunAsOwnerUser() throws NotRunningAsOwnerException {
        if(!isOwnerUser()){
            throw new NotRunningAsOwnerException();
        }
    }

    /**
     * Switches to the owner user if another user is currently in the foreground.
     */
    public static void switchToOwnerUser(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the foreground user, not the calling process's user, so this switches even when
        // called from the owner's own process while another user is active.
        if (ActivityManager.getCurrentUser() != 0) {
            am.switchUser(0);
        }
    }
}
