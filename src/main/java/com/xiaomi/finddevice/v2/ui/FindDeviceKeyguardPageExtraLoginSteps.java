/*
 * Base for keyguard pages that host an extra login step. It supplies a shared layout with a back
 * button, a status line and a container for step content, slides the page in from the right edge
 * and out again, and routes every early exit through one abort path. Subclasses add content
 * through onCreateExtraContentView or setExtraContentView and release pending work in onAbort.
 * abort calls onAbort and then switches to "UNLOCK" with code 16 and an abort message. Entry is
 * accepted only from code 16.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.xiaomi.finddevice.R;

/**
 * Base page of all pages that focus on hosting extra login steps.
 */
public abstract class FindDeviceKeyguardPageExtraLoginSteps extends FindDeviceKeyguardPage {
    private View mViewBack;
    private TextView mViewStatus;
    private ViewGroup mViewExtraContentContainer;

    /**
     * Read once in onCreate; used as the off-screen start and exit position of the page.
     */
    private int mScreenWidth; /* width of screen sensed by the system. */

    public FindDeviceKeyguardPageExtraLoginSteps(FindDeviceKeyguard fatherKeyguard, Bundle args) {
        super(fatherKeyguard, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources.getSystem gives the system display metrics; for example, with a width of 1080
        // the page starts at x = 1080, just past the right edge.
        mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    protected View onCreateView(ViewGroup root, LayoutInflater inflater) {
        View viewRoot = inflater.inflate(R.layout.find_device_keyguard_page_extra_login_steps, root, false);
        // Set before the page is shown, so the enter animation slides it from the right edge to 0.
        viewRoot.setTranslationX(mScreenWidth);

        mViewExtraContentContainer = (ViewGroup) viewRoot.findViewById(R.id.content);
        // The hook runs after the container is found, so subclasses inflate straight into it.
        onCreateExtraContentView(mViewExtraContentContainer, inflater);

        return viewRoot;
    }

    protected void onCreateExtraContentView(ViewGroup svRoot, LayoutInflater inflater) {}

    protected void setExtraContentView(View view) {
        // The container holds at most one extra content view, because each call clears it first.
        removeExtraContentView();
        mViewExtraContentContainer.addView(view);
    }

    protected void removeExtraContentView() {
        mViewExtraContentContainer.removeAllViews();
    }

    @Override
    protected void onViewCreated(View viewRoot) {
        super.onViewCreated(viewRoot);
        findViews();
        registerViewListeners();
        initViews();
    }

    private void initViews() {}

    @Override
    protected void onSwitchInto(int switchFromPageCode, Object switchArgs) {
        super.onSwitchInto(switchFromPageCode, switchArgs);
        switch (switchFromPageCode) {
            case 16:
                setStatusMessage(null, false);
                break;
            default:
                // Any code other than 16 throws, so every caller must switch here with 16.
                throw new IllegalStateException("Unknown switch-page-code. ");
        }
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        abort();
        // abort has already switched to "UNLOCK" with the abort result; the page then switches on
        // to "MESSAGE".
        getKeyguard().switchToPage("MESSAGE");
    }

    @Override
    protected ViewPropertyAnimator onCreateEnterAnimation(View viewRoot) {
        return viewRoot.animate().translationX(0);
    }

    @Override
    protected ViewPropertyAnimator onCreateLeaveAnimation(View viewRoot) {
        return viewRoot.animate().translationX(mScreenWidth);
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back key-down aborts the step and is consumed; key-up and other keys go to the
            // base class.
            abort();
            return true;
        }
        return super.onKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onAbort can run twice, for example after abort and then on destroy, so implementations
        // clear what they cancel.
        onAbort();
    }

    private void findViews() {
        mViewBack = findViewById(R.id.back);
        mViewStatus = (TextView) findViewById(R.id.status_view);
    }

    private void registerViewListeners() {
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abort();
            }
        });
    }

    private void abort() {
        // Subclass cleanup runs before the page switch, so pending requests are canceled before
        // the unlock page gets the abort result.
        onAbort();
        getKeyguard().switchToPage("UNLOCK", 16, new FindDeviceKeyguardPageUnlock.LoginResult(getString(R.string.unlock_error_abort)));
    }

    protected void onAbort() {}

    protected void setStatusMessage(String msg, boolean warn) {
        // Null or empty text hides the line and restores the normal color, so a later message does
        // not keep the warning color.
        if (TextUtils.isEmpty(msg)) {
            mViewStatus.setVisibility(View.GONE);
            mViewStatus.setText(null);
            mViewStatus.setTextColor(getResources().getColor(R.color.activity_text_color));

        } else {
            mViewStatus.setVisibility(View.VISIBLE);
            mViewStatus.setText(msg);
            mViewStatus.setTextColor(warn ? getResources().getColor(R.color.text_color_warn) : getResources().getColor(R.color.activity_text_color));
        }
    }
}
