/*
 * Shows a full-screen, opaque lock window whose content is a set of named pages, and swaps the
 * visible page with optional leave and enter animations. On creation and on each new data bundle
 * it picks a mode from the lock data (DEBT for one specific user id, otherwise NORMAL). A change
 * of mode or configuration destroys every page, builds that mode's pages and activates the mode's
 * entry page. Only the active page receives key events and screen-off callbacks, while data
 * updates and notify commands go to every page. A screen-off receiver is registered in onCreate
 * and unregistered in onDestroy, which also destroys all pages.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import miui.cloud.common.XLogger;

public class FindDeviceKeyguard extends PowerfulKeyguard {

    /**
     * Selects which set of pages addPages builds and which page switchMode opens first.
     */
    private enum MODE {
        NORMAL,
        DEBT
    }

    /**
     * Pairs a page with the name used to look it up; viewAttached records whether the page's view
     * is currently in the content area, so attach and detach each happen once.
     */
    private static class PageRecord {
        public final String name;
        public final FindDeviceKeyguardPage page;
        public boolean viewAttached;

        public PageRecord(String name, FindDeviceKeyguardPage page) {
            this.name = name;
            this.page = page;
        }
    }

    /**
     * Pages in the order they were added; lookup by name stops at the first match.
     */
    private List<PageRecord> mPages = new ArrayList<>();
    private MODE mMode;
    private BroadcastReceiver mScreenOffReceiver;
    /**
     * The page currently shown; null before the first switch and while a switch is tearing down
     * the old page.
     */
    private PageRecord mActivePage;
    /**
     * Configuration the current pages were built with; switchMode compares against it to decide
     * whether to rebuild.
     */
    private Configuration mConfiguration;

    public FindDeviceKeyguard(Context context, Bundle data) {
        super(context, data);
    }

    /**
     * An unknown name does nothing at all; pageId and pageParam are passed unchanged to the page's
     * notifySwitchInto.
     */
    public void switchToPage(String pageName, int pageId, Object pageParam) {
        for (PageRecord pr : mPages) {
            if (TextUtils.equals(pr.name, pageName)) {
                switchToPage(pr, pageId, pageParam);
                break;
            }
        }
    }

    public void switchToPage(String pageName) {
        // -1 and null mean no specific sub-page id and no parameter.
        switchToPage(pageName, -1, null);
    }

    @Override
    protected boolean shouldChangeScreenButtonState() {
        return false;
    }

    @Override
    protected void onCreate(Bundle data, Configuration configuration) {
        // The base class receives a null configuration; the real one is stored by switchMode
        // below.
        super.onCreate(data, null);

        MODE newMode = determineModeByData(data);

        // mMode is still null here, so switchMode always builds pages on creation.
        switchMode(newMode, data, configuration);

        listenScreenOff();
    }

    @Override
    protected void onSetData(Bundle data) {
        super.onSetData(data);

        MODE newMode = determineModeByData(data);
        // Passing the stored configuration means a rebuild happens only when the mode changes.
        switchMode(newMode, data, mConfiguration);

        // Every page gets the bundle, not just the active one; pages that switchMode just rebuilt
        // from this bundle receive it a second time here.
        for (PageRecord pr : mPages) {
            pr.page.setData(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mConfiguration = null;

        unlistenScreenOff();
        removePages();
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected void onNotify(int cmd, Bundle param) {
        // Commands reach every page, including pages whose views are not attached.
        for (PageRecord pr : mPages) {
            pr.page.notify(cmd, param);
        }
    }

    @Override
    protected void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected boolean onKeyEventPreIme(KeyEvent event) {
        // The active page gets first chance; when it returns true the base class never sees the
        // event.
        if (mActivePage != null && mActivePage.page.onKeyEventPreIme(event)) {
            return true;
        }

        return super.onKeyEventPreIme(event);
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        if (mActivePage != null && mActivePage.page.onKeyEvent(event)) {
            return true;
        }

        return super.onKeyEvent(event);
    }

    @Override
    protected ViewGroup buildRootView() {
        ViewGroup root = super.buildRootView();

        // Just make sure we are not transparent under any circumstances.
        root.setBackgroundColor(0xFF000000);

        return root;
    }

    @Override
    protected WindowManager.LayoutParams buildWindowLayoutParams() {
        WindowManager.LayoutParams lp = super.buildWindowLayoutParams();

        // Extra window flags added on top of the base layout parameters. extraFlags is a field the
        // vendor's framework adds to LayoutParams; a host without it keeps the base parameters.
        try {
            java.lang.reflect.Field extraFlags = WindowManager.LayoutParams.class.getField("extraFlags");
            // ORs into the current value, so bits already set in the base parameters are kept.
            extraFlags.setInt(lp, extraFlags.getInt(lp) | 0x800 | 0x8000);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is only logged; the window is still shown with the
            // base parameters.
            XLogger.log("No LayoutParams.extraFlags on this host. ");
        }

        return lp;
    }

    /**
     * Only the active page is told; with no active page a screen-off is ignored.
     */
    private void onScreenOff() {
        if (mActivePage != null) {
            mActivePage.page.onScreenOff();
        }
    }

    private void switchMode(MODE newMode, Bundle data, Configuration configuration) {
        // Objects.equals treats two null configurations as equal. Example: onSetData with the same
        // user id and the stored configuration returns here, so pages keep their state and only
        // receive setData.
        if (mMode == newMode && Objects.equals(configuration, mConfiguration)) {
            return;
        }

        mMode = newMode;
        mConfiguration = configuration;

        // removePages clears mPages but leaves mActivePage pointing at an old record whose
        // viewAttached is now false, so the switch below only clears it and runs no leave
        // animation.
        removePages();
        addPages(mMode, data);

        switch (mMode) {
        case NORMAL:
            switchToPage("MESSAGE");
            break;
        case DEBT:
            switchToPage("DEBT");
            break;
        default:
            // Unreachable while MODE has only these two values.
            throw new IllegalStateException("Bad mode. ");
        }
    }

    private void addPages(MODE mode, Bundle data) {
        switch (mode) {
        case NORMAL:
            // These names are the ones switchToPage looks up; a page is created before its record
            // joins the list.
            addPage("MESSAGE", new FindDeviceKeyguardPageMsg(this, data));
            addPage("UNLOCK", new FindDeviceKeyguardPageUnlock(this, data));
            addPage("EXTRA_UNLOCK_STEPS_VERIFICATION", new FindDeviceKeyguardPageExtraLoginStepVerification(this, data));
            addPage("EXTRA_UNLOCK_STEPS_NOTIFICATION", new FindDeviceKeyguardPageExtraLoginStepNotification(this, data));
            break;
        case DEBT:
            addPage("DEBT", new FindDeviceKeyguardPageDebt(this, data));
            break;
        default:
            throw new IllegalStateException("Bad mode. ");
        }
    }

    private void addPage(String name, FindDeviceKeyguardPage page) {
        page.create();
        mPages.add(new PageRecord(name, page));
    }

    /**
     * Attached pages are detached first, then every page is destroyed whether attached or not, and
     * the list is emptied.
     */
    private void removePages() {
        for (PageRecord pr : mPages) {
            if (pr.viewAttached) {
                View contentView = pr.page.getPageView();

                // And let the animation stop.
                contentView.animate().cancel();

                removeContentView(contentView);
                pr.page.notifyPageViewDetached();
                pr.viewAttached = false;
            }

            pr.page.destroy();
        }

        mPages.clear();
    }

    private void switchToPage(PageRecord page, int pageId, Object pageParam) {
        // Switching to the page already active is a no-op, so notifySwitchInto is not repeated.
        if (mActivePage == page) {
            return;
        }

        // The old page is torn down before the new one is attached, then the new page lays out and
        // is told its id and parameter last.
        tearDownOldActivePage();
        setupNewActivePage(page);
        page.page.refreshViewLayout();

        page.page.notifySwitchInto(pageId, pageParam);
    }

    private void tearDownOldActivePage() {
        PageRecord oldPage = mActivePage;

        mActivePage = null;

        // A page whose view is not attached needs no keyboard hiding or detach.
        if (oldPage != null && oldPage.viewAttached) {
            hideSoftInput();

            View oldView = oldPage.page.getPageView();

            // And let the animation stop.
            oldView.animate().cancel();

            final Runnable detachViewTask = new Runnable() {
                @Override
                public void run() {
                    removeContentView(oldPage.page.getPageView());
                    oldPage.page.notifyPageViewDetached();
                    oldPage.viewAttached = false;
                }
            };

            // With no leave animation the view is detached at once; otherwise it stays attached,
            // with viewAttached still true, until the animation ends normally.
            ViewPropertyAnimator leaveAnim = oldPage.page.createLeaveAnimation();
            if (leaveAnim == null) {
                detachViewTask.run();
            } else {
                leaveAnim.withEndAction(detachViewTask);
            }
        }
    }

    private void setupNewActivePage(PageRecord page) {
        mActivePage = page;

        if (page != null) {
            View contentView = page.page.getPageView();
            if (contentView != null) {
                // Attach maybe interrupted by detach.
                contentView.animate().cancel();

                if (!page.viewAttached) {
                    addContentView(contentView);
                    page.page.notifyPageViewAttached();
                    page.viewAttached = true;
                }

                page.page.createEnterAnimation();
            }
        }
    }

    private void listenScreenOff() {
        XLogger.log("called. ");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        mScreenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onScreenOff();
            }
        };

        registerReceiver(mScreenOffReceiver, filter, null, null);
    }

    private void unlistenScreenOff() {
        XLogger.log("called. ");

        unregisterReceiver(mScreenOffReceiver);
    }

    /**
     * The root view's window token is needed to hide the keyboard; without one the window is not
     * shown yet or is gone, so it only logs.
     */
    private void hideSoftInput() {
        View rootView = getRootView();
        IBinder binder;

        if (rootView != null) {
            binder = rootView.getWindowToken();
        } else {
            binder = null;
        }

        if (binder == null) {
            XLogger.loge("Destroyed or not created. ");
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Only this exact key_user_id value selects DEBT; any other value, or no value, gives NORMAL.
     * data must be non-null.
     */
    private static MODE determineModeByData(Bundle data) {
        if ("1665249865".equals(data.getString("key_user_id"))) {
            return MODE.DEBT;
        } else {
            return MODE.NORMAL;
        }
    }

}
