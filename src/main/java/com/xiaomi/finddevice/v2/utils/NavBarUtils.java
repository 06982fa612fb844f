package com.xiaomi.finddevice.v2.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size of the system navigation bar.
 */
public class NavBarUtils {

    /**
     * Height in pixels of the navigation bar as the framework defines it
     * (android:dimen/navigation_bar_height), or 0 if the device has no such dimension.
     */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
