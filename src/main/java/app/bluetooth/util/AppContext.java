package app.bluetooth.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The Application for code outside any activity, as registered in AppContextUtils by
 * Application.onCreate.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Application get() {
        return AppContextUtils.sApp;
    }

    public static Context getContext() {
        return AppContextUtils.sApp;
    }

    public static Context getAppContext() {
        return AppContextUtils.sApp;
    }

    /** A debuggable build of the app. */
    public static boolean isDebug() {
        Application app = AppContextUtils.sApp;
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The app has no beta channel: a build is a debug build or a release. */
    public static boolean isBeta() {
        return false;
    }

    /** The app has no alpha channel either. */
    public static boolean isAlpha() {
        return false;
    }

    /** A build for outside mainland China (the OS's international build). */
    public static boolean isInternational() {
        return miui.os.Build.IS_INTERNATIONAL_BUILD;
    }
}
