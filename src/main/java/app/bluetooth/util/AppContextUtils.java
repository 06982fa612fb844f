package app.bluetooth.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the Application for the Bluetooth and device-state code, which runs outside any activity.
 * The Application registers itself in onCreate; until then every getter returns null.
 */
public final class AppContextUtils {
    public static final AppContextUtils INSTANCE = new AppContextUtils();

    public static volatile Application sApp;

    public void init(Application app) {
        sApp = app;
    }

    public static Context getAppContext() {
        return sApp;
    }

    public static Context getContext() {
        return sApp;
    }

    /**
     * The same Application, typed as such for callers that need it.
     */
    public static final class AppContext {
        public static Application getApp() {
            return sApp;
        }
    }
}
