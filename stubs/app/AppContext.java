// Plain stand-in for app.AppContext (a package with no file in the tree): the app-wide context and
// build facts. The context is the Application that Application.onCreate registers in
// AppContextUtils; this host is a release build with no extended language set.
package app;

import android.content.Context;

import app.bluetooth.util.AppContextUtils;

public final class AppContext {
    private AppContext() {
    }

    public static Context getAppContext() {
        return AppContextUtils.sApp;
    }

    public static Context getContext() {
        return AppContextUtils.sApp;
    }

    public static boolean isInternational() {
        return miui.os.Build.IS_INTERNATIONAL_BUILD;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isAlpha() {
        return false;
    }

    public static boolean isBeta() {
        return false;
    }

    public static boolean isReleaseBuild() {
        return true;
    }

    public static boolean isExtendedLanguageRegion() {
        return false;
    }

    public static boolean isExtendedLanguageBuild() {
        return false;
    }
}
