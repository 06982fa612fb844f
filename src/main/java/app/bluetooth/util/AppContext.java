package app.bluetooth.util;

import android.app.Application;
import android.content.Context;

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
}
