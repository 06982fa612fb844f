/*
 * Turns off smooth rounded corners on a view by reflectively calling
 * View.setSmoothCornerEnabled(false). It does this only when a system property reports support,
 * and any reflection failure is logged and ignored.
 */
package app.bluetooth;

import android.view.View;

import miuix.core.util.SystemProperties;

import app.proxy.Logger;

/**
 * WebView SmoothCorner
 * 目前通过反射来调用
 */
public class WebViewSmoothCornerHelper {

    public static final String TAG = "WebViewSmoothRoundedCornerHelper";
    /**
     * Read once at class load, so a later property change is seen only by a new process.
     */
    public static final boolean SMOOTH_CORNER_SUPPORTED = SystemProperties.getBoolean("persist.sys.support_view_smoothcorner", false);

    public static void disableSmoothCorner(View view) {
        if (!SMOOTH_CORNER_SUPPORTED) {
            return;
        }
        try {
            ReflectUtils.invoke(View.class, view, "setSmoothCornerEnabled",
                    new Class[]{boolean.class},
                    new Object[]{false});
        } catch (Exception e) {
            Logger.warn(TAG, "setViewSmoothCornerEnable fail " + e);
        }
    }
}
