package account.service;

import android.content.Context;

/**
 * Holds the application context for the account code, which has no context of its own. The
 * Application sets it once the user is unlocked; pages that need it earlier may set it too.
 * Before either, getContext returns null.
 */
public class AppContextHolder {
    public static volatile Context sContext;
    public static volatile boolean sDebug;

    /**
     * Keeps the application context of the given one, so no activity is held.
     */
    public static void init(Context context) {
        setContext(context);
    }

    /**
     * As init(context), and records whether this is a debug build.
     */
    public static void init(Context context, boolean debug) {
        sDebug = debug;
        setContext(context);
    }

    /**
     * True unless init was told this is a debug build.
     */
    public static boolean isReleaseBuild() {
        return !sDebug;
    }

    public static void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }
}
