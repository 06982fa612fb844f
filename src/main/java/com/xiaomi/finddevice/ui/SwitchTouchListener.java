/*
 * Enables the save button on any touch of the SMS notify switch.
 */
package com.xiaomi.finddevice.ui;

import android.view.MotionEvent;
import android.view.View;

public class SwitchTouchListener implements View.OnTouchListener {
    public final LostModeLostFragment fragment;

    public SwitchTouchListener(LostModeLostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        LostModeLostFragment.getSaveButton(fragment).setEnabled(true);
        // Returning false leaves the touch unconsumed, so the switch still toggles normally.
        return false;
    }
}
