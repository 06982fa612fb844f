/*
 * Abstract keyguard page for one extra login step, sliding in from the right over the unlock flow.
 * In createView the page inflates a shared frame and starts it shifted right by screenWidth, which
 * onPrepare fills in. It then hands the content container to the inflateContent hook so a subclass
 * can add its own views. After onViewReady binds the back button and status line, leaving by the
 * button, the back key or onLeave all go through abortUnlock. That method runs the cancelPending
 * hook and then reports an abort result to the "UNLOCK" page. If createView runs before onPrepare,
 * screenWidth is still 0 and the page starts on screen.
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

import com.xiaomi.finddevice.FindDeviceResources;

import keyguard.KeyguardPage;
import keyguard.KeyguardWindow;

public abstract class ExtraLoginStepPage extends KeyguardPage {

    /**
     * The same value 16 is passed to notifyPage in abortUnlock, and it is the only code onAction
     * accepts.
     */
    public static final int RESULT_CODE = 16;
    public View backButton;
    public TextView statusView;
    /**
     * Display width in pixels, used as the off-screen offset by createView and the hide animator.
     */
    public int screenWidth;
    public ViewGroup contentContainer;

    public ExtraLoginStepPage(KeyguardWindow keyguardWindow, Bundle args) {
        super(keyguardWindow, args);
    }

    /**
     * Private, so a subclass method with the same name does not replace it; it always runs from
     * this class's onViewReady.
     */
    private void bindViews()
    {
        backButton = findView(FindDeviceResources.Id.back);
        statusView = (TextView)findView(FindDeviceResources.Id.status_view);
    }

    private void configureViews()
    {
    }

    private void bindListeners()
    {
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                abortUnlock();
            }
        });
    }

    /**
     * Stops the subclass's pending work first, then reports to the "UNLOCK" page with code 16 and
     * a LoginResult carrying the localized abort message.
     */
    public final void abortUnlock()
    {
        cancelPending();
        getGuard().notifyPage("UNLOCK", 16,
                new FindDeviceUnlockPage.LoginResult(getString(FindDeviceResources.StringRes.unlock_error_abort)));
    }

    /**
     * Hook that does nothing here; abortUnlock and onReset both call it.
     */
    public void cancelPending() {
    }

    public void clearContent()
    {
        contentContainer.removeAllViews();
    }

    /**
     * Hook called once from createView with the empty content container; by default the page has
     * no step content.
     */
    public void inflateContent(ViewGroup viewgroup, LayoutInflater layoutinflater) {
    }

    /**
     * Clearing first keeps the container at exactly one child, the new view.
     */
    public void setContent(View contentView)
    {
        clearContent();
        contentContainer.addView(contentView);
    }

    /**
     * A null or empty text hides the line (8 is GONE) and restores the normal colour, so the next
     * status does not inherit the warning colour; otherwise the line is shown (0 is VISIBLE), in
     * the warning colour only when error is true.
     */
    public void showStatus(String statusText, boolean error)
    {
        if (TextUtils.isEmpty(statusText))
        {
            statusView.setVisibility(8);
            statusView.setText(null);
            statusView.setTextColor(getResources().getColor(FindDeviceResources.Color2.activity_text_color));

        } else
        {
            statusView.setVisibility(0);
            statusView.setText(statusText);
            int textColor = FindDeviceResources.Color2.activity_text_color;
            if (error)
                textColor = FindDeviceResources.Color2.text_color_warn;
            statusView.setTextColor(getResources().getColor(textColor));
        }
    }

    @Override
    public void onPrepare(Bundle bundle)
    {
        super.onPrepare(bundle);
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public ViewPropertyAnimator createShowAnimator(View view)
    {
        return view.animate().translationX(0.0F);
    }

    @Override
    public ViewPropertyAnimator createHideAnimator(View view)
    {
        return view.animate().translationX(screenWidth);
    }

    @Override
    public View createView(ViewGroup viewgroup, LayoutInflater layoutinflater)
    {
        View view = layoutinflater.inflate(
                FindDeviceResources.Layout.find_device_keyguard_page_extra_login_steps, viewgroup, false);
        // Starts off screen to the right so the show animator slides it in to offset 0.
        view.setTranslationX(screenWidth);
        contentContainer = (ViewGroup)view.findViewById(FindDeviceResources.Id.content);
        inflateContent(contentContainer, layoutinflater);
        return view;
    }

    @Override
    public void onReset()
    {
        super.onReset();
        cancelPending();
    }

    @Override
    public boolean handleKeyDown(KeyEvent keyevent)
    {
        // The back key is consumed here and aborts the unlock instead of reaching the default
        // handling.
        if (keyevent.getAction() == KeyEvent.ACTION_DOWN && keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            abortUnlock();
            return true;
        } else
        {
            return super.handleKeyDown(keyevent);
        }
    }

    @Override
    public void onLeave()
    {
        // Aborting on leave means the unlock page always gets a result, after which the "MESSAGE"
        // page is shown.
        super.onLeave();
        abortUnlock();
        getGuard().showPage("MESSAGE");
    }

    @Override
    public void onAction(int resultCode, Object obj)
    {
        super.onAction(resultCode, obj);
        // Any other code is rejected with an exception; code 16 only clears the status line.
        switch (resultCode) {
            case RESULT_CODE:
                showStatus(null, false);
                break;
            default:
                throw new IllegalStateException("Unknown switch-page-code. ");
        }
    }

    @Override
    public void onViewReady(View view)
    {
        super.onViewReady(view);
        bindViews();
        bindListeners();
        configureViews();
    }
}
