package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

/**
 * Context helpers for permission checks and themed resources, read through the given context.
 */
public final class ContextPermissions {
    private ContextPermissions() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) when this app holds the permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    /** The drawable in the context's theme. */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /** The colour in the context's theme. */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
