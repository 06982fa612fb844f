/*
 * Base class for a keyguard drawn in its own full-screen system window. show builds the root view
 * and window params, calls onCreate, then adds the window. dismiss removes the window, calls
 * onDestroy and drops both objects, so findViewById returns null afterwards. Subclasses react
 * through the protected hooks; the inner root view forwards focus, key and configuration events to
 * them. A configuration change reruns onDestroy and onCreate with the last data set.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.xiaomi.finddevice.adapter.WindowAdapter;

import miui.cloud.common.XLogger;

/**
 * A keyguard shown in its own system window.
 */
public class PowerfulKeyguard extends ContextThemeWrapper {
    /**
     * Last data given to the constructor or setData; reused when onCreate reruns after a
     * configuration change.
     */
    private Bundle mData;
    private ViewGroup mRootView;
    private WindowManager.LayoutParams mLayoutParams;
    private boolean mVisible;

    /**
     * Create PowerfulKeyguard with default theme.
     */
    protected PowerfulKeyguard(Context context, Bundle data) {
        this(context, data, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * Create PowerfulKeyguard.
     */
    protected PowerfulKeyguard(Context context, Bundle data, int themeResId) {
        super(context, themeResId);
        mData = data;
    }

    /**
     * Set data to PowerfulKeyguard.
     */
    public void setData(Bundle data) {
        mData = data;
        onSetData(data);
    }

    public void show() {
        // Root view and params must exist before onCreate so that content can be added to the
        // root; onCreate runs before the window is added.
        mRootView = buildRootView();
        mLayoutParams = buildWindowLayoutParams();
        adjustRootViewPaddingIfNecessary(mLayoutParams, mRootView);
        onCreate(mData, null);
        setVisible(true);
    }

    private void adjustRootViewPaddingIfNecessary(ViewGroup.LayoutParams layoutParams, ViewGroup rootView) {
        // Only attaches the window params to the root view.
        rootView.setLayoutParams(layoutParams);
    }

    public void dismiss() {
        // The window is removed before onDestroy; nulling the fields makes later setVisible calls
        // log and return.
        setVisible(false);
        onDestroy();
        mRootView = null;
        mLayoutParams = null;
    }

    public void setVisible(boolean visible) {
        if (mVisible == visible) {
            return;
        }

        // Recorded before the null check, so the flag follows the request even when no window
        // exists.
        mVisible = visible;

        if (mRootView == null || mLayoutParams == null) {
            XLogger.log("Destoryed or not created. ");
            return;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Showing sets screen_buttons_state to 1 and hiding sets it to 0, each only when
        // shouldChangeScreenButtonState returns true.
        if (visible) {
            wm.addView(mRootView, mLayoutParams);
            if (shouldChangeScreenButtonState()) {
                Settings.Secure.putInt(getContentResolver(),
                        "screen_buttons_state", 1);
            }
            onVisible();
        } else {
            mRootView.setSystemUiVisibility(mRootView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            wm.removeView(mRootView);
            if (shouldChangeScreenButtonState()) {
                Settings.Secure.putInt(getContentResolver(),
                        "screen_buttons_state", 0);
            }
            onInvisible();
        }
    }

    /**
     * Notify PowerfulKeyguard with message.
     */
    public void notify(int what, Bundle data) {
        onNotify(what, data);
    }

    /**
     * Change keyguard content view. The original contents of keyguard root view will be removed.
     */
    protected void setContentView(View view) {
        // Needs a live root view, which exists only between show and dismiss.
        mRootView.removeAllViews();
        addContentView(view);
    }

    /**
     * Add view to keyguard.
     */
    protected void addContentView(View view) {
        mRootView.addView(view);
    }

    /**
     * Remove view in keyguard root view.
     */
    protected void removeContentView(View view) {
        mRootView.removeView(view);
    }

    /**
     * Get keyguard root view.
     */
    protected ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * Find sub view with id specific in root view.
     */
    protected View findViewById(int id) {
        // Returns null instead of failing when the keyguard is not shown.
        if (mRootView == null) {
            return null;
        }
        return mRootView.findViewById(id);
    }

    /**
     * Called on keyguard created, and again after a configuration change.
     */
    protected void onCreate(Bundle data, Configuration config) {}

    /**
     * Called on data updated.
     */
    protected void onSetData(Bundle data) {}

    /**
     * Called on keyguard notify with message.
     */
    protected void onNotify(int what, Bundle data) {}

    /**
     * Called on keyguard visible.
     */
    protected void onVisible() {}

    /**
     * Called on keyguard invisible.
     */
    protected void onInvisible() {}

    /**
     * Called on keyguard window focus changed.
     */
    protected void onWindowFocusChanged(boolean hasFocus) {}

    /**
     * Called on key event dispatch before IME.
     */
    protected boolean onKeyEventPreIme(KeyEvent event) {
        return false;
    }

    /**
     * Called on key event dispatched.
     */
    protected boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Called on keyguard destroyed.
     */
    protected void onDestroy() {}

    /**
     * 覆写此方法表示是否改变SCREEN_BUTTONS_STATE。
     * 默认改变。
     */
    protected boolean shouldChangeScreenButtonState() {
        return true;
    }

    /**
     * Build view for root view default.
     */
    protected ViewGroup buildRootView() {
        return new PowerfulKeyguardRootView(this);
    }

    /**
     * Build layout params for keyguard.
     */
    protected WindowManager.LayoutParams buildWindowLayoutParams() {
        // Full-screen system-error window laid out over the whole screen with a transparent pixel
        // format. The soft keyboard never resizes it, and it shows for all users. Immersive sticky
        // with hidden navigation keeps the navigation bar away, and the notch region is usable.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        // ActivityInfo.SCREEN_ORIENTATION_BEHIND
        params.screenOrientation = 3;
        WindowAdapter.setShowForAllUsers(params);

        params.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        WindowAdapter.setUseNotchRegion(params);
        return params;
    }

    /**
     * Root view that forwards window focus, key and configuration events to the enclosing
     * keyguard's hooks.
     */
    private class PowerfulKeyguardRootView extends FrameLayout {
        public PowerfulKeyguardRootView(Context context) {
            super(context);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            PowerfulKeyguard.this.onWindowFocusChanged(hasWindowFocus);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            // Child views see the pre-IME event first; the hook gets it only if none consumed it.
            if (super.dispatchKeyEventPreIme(event)) {
                return true;
            }
            return PowerfulKeyguard.this.onKeyEventPreIme(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Children get the event first; an unhandled event goes to onKeyEvent, whose result is
            // ignored.
            if (super.dispatchKeyEvent(event)) {
                return true;
            }
            // Key events never pass through the keyguard.
            PowerfulKeyguard.this.onKeyEvent(event);
            return true;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Rebuilds the content with the last data and the new configuration, while the window
            // and root view stay the same.
            PowerfulKeyguard.this.onDestroy();
            PowerfulKeyguard.this.onCreate(mData, newConfig);
        }
    }
}
