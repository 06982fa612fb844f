/*
 * Adjusts window layout params: one lets content extend into display cutouts on short edges, the
 * other shows the window for all users.
 */
package com.xiaomi.finddevice.adapter;

import android.view.WindowManager;

public class WindowAdapter {
    public static void setUseNotchRegion(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    public static void setShowForAllUsers(WindowManager.LayoutParams layoutParams) {
        layoutParams.privateFlags |= WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS;
    }
}
