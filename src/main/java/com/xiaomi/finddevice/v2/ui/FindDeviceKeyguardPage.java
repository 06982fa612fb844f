/*
 * Base class for one screen inside the keyguard, acting as a Context that wraps it. The keyguard
 * drives a fixed order. create runs onCreate, inflates the view against the keyguard's root and
 * runs onViewCreated. Attach, detach, switch-into, data and notify calls each forward to a
 * matching hook. destroy drops the view, then runs onDestroyView and onDestroy. onCreateView and
 * both animation hooks throw NullPointerException unless a subclass overrides them.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import miui.cloud.common.XLogger;
import miui.os.Build;

public class FindDeviceKeyguardPage extends ContextWrapper {

    private View mPageView;
    private FindDeviceKeyguard mKeyguard;
    private Bundle mData;

    public FindDeviceKeyguardPage(FindDeviceKeyguard guard, Bundle data) {
        super(guard);

        mKeyguard = guard;
        mData = data;
    }

    public
    void create() {
        onCreate(mData);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The keyguard's root view must exist when create runs; the returned view is the one the
        // keyguard attaches.
        mPageView = onCreateView(mKeyguard.getRootView(), inflater);

        onViewCreated(mPageView);
    }

    public
    void setData(Bundle data) {
        // Stored before onSetData runs, so a later create would use it.
        mData = data;
        onSetData(data);
    }

    public
    void notifyPageViewAttached() {
        onPageViewAttached(mPageView);
    }

    public
    void notifyPageViewDetached() {
        onPageViewDetached(mPageView);
    }

    public
    void refreshViewLayout() {
        // Only on that one device name is the layout refreshed; everywhere else this does nothing.
        if (TextUtils.equals(Build.DEVICE, "ruyi")) {
            DeviceStateManager manager = getSystemService(DeviceStateManager.class);
            // getCurrentState is hidden framework API that the SDK 35 stubs no longer list.
            boolean outScreen = false;
            try {
                // A reported state of 0 picks the out-screen layout; any reflection failure leaves
                // outScreen false and picks the in-screen layout.
                outScreen = (int) DeviceStateManager.class.getMethod("getCurrentState").invoke(manager) == 0;
            } catch (ReflectiveOperationException e) {
                XLogger.log("No DeviceStateManager.getCurrentState on this host. ");
            }
            if (outScreen) {
                refreshForOutScreen();
            } else {
                refreshForInScreen();
            }
        }
    }

    public
    void destroy() {
        // The view reference is cleared first, so onDestroyView receives null and getPageView
        // returns null from here on.
        mPageView = null;

        onDestroyView(null);
        onDestroy();
    }

    public
    void notifySwitchInto(int pageId, Object pageParam) {
        onSwitchInto(pageId, pageParam);
    }

    public
    void notify(int cmd, Bundle param) {
        onNotify(cmd, param);
    }

    public View getPageView() {
        return mPageView;
    }

    public View findViewById(int id) {
        // Valid only after create; before create or after destroy, mPageView is null.
        return mPageView.findViewById(id);
    }

    public ViewPropertyAnimator createEnterAnimation() {
        return onCreateEnterAnimation(mPageView);
    }

    public ViewPropertyAnimator createLeaveAnimation() {
        return onCreateLeaveAnimation(mPageView);
    }

    protected FindDeviceKeyguard getKeyguard() {
        return mKeyguard;
    }

    protected void onCreate(Bundle data) {}
    protected View onCreateView(final ViewGroup root, LayoutInflater inflater) { throw null; }
    protected void onViewCreated(View v) {}
    protected void onSetData(Bundle data) {}
    protected void onDestroyView(View v) {}
    protected void onDestroy() {}
    protected void onNotify(int cmd, Bundle param) {}
    protected void onSwitchInto(int pageId, Object param) {}
    protected void onPageViewAttached(View v) {}
    protected void onPageViewDetached(View v) {}
    protected void onScreenOff() {}
    protected ViewPropertyAnimator onCreateEnterAnimation(View page) { throw null; }
    protected ViewPropertyAnimator onCreateLeaveAnimation(View page) { throw null; }
    protected boolean onKeyEventPreIme(KeyEvent event) { return false; }
    protected boolean onKeyEvent(KeyEvent event) { return false; }

    protected void refreshForOutScreen() {}

    protected void refreshForInScreen() {}
}
