/*
 * Builds a prompt panel by inflating its layout into itself and filling three text views. The
 * panel shows either the open-status text or the close-status text, and shows the GDPR text only
 * on international builds. Callers switch between the open and closed states through
 * setOpenStatus.
 */
package com.xiaomi.finddevice.ui.findstatuspage;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.FindDeviceResources;

import app.bluetooth.AccountHelper;

import brivator.NetworkUtils;

import miui.accounts.ExtraAccountManager;
import miui.os.Build;

public class FindDevicePromptView extends LinearLayout {

    public TextView mOpenStatusView;
    public TextView mCloseStatusView;
    public TextView mGDPRView;

    public FindDevicePromptView(Context context) {
        super(context);
        setupViews();
    }

    public FindDevicePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public final void setupViews() {
        LayoutInflater.from(getContext()).inflate(
                FindDeviceResources.Layout.view_find_device_prompt, this);
        mOpenStatusView = (TextView) findViewById(FindDeviceResources.Id.prompt_open);
        mCloseStatusView = (TextView) findViewById(FindDeviceResources.Id.prompt_close);
        mGDPRView = (TextView) findViewById(FindDeviceResources.Id.prompt_gdpr);

        // The close-status text comes from a helper that is given the current account and three
        // alternative string resources.
        mCloseStatusView.setText(AccountHelper.getHtmlText(getContext(), ExtraAccountManager.getXiaomiAccount(getContext()),
                FindDeviceResources.StringRes.brivator_find_device_domestic_sms_alert_with_charge_hint,
                FindDeviceResources.StringRes.brivator_find_device_inter_sms_alert_with_charge_hint,
                FindDeviceResources.StringRes.brivator_find_device_common_sms_alert_with_charge_hint));

        mOpenStatusView.setText(Html.fromHtml(getContext().getString(FindDeviceResources.StringRes.brivator_find_device_guide_title)));
        mOpenStatusView.setMovementMethod(LinkMovementMethod.getInstance());

        // The GDPR view is made visible only here, so on other builds it keeps the visibility its
        // layout gives it.
        if (Build.IS_INTERNATIONAL_BUILD) {
            mGDPRView.setText(FindDeviceResources.StringRes.find_device_gdpr_prompt);
            mGDPRView.setMovementMethod(LinkMovementMethod.getInstance());
            mGDPRView.setVisibility(VISIBLE);
        }
    }

    public void setOpenStatus(boolean isOpen) {
        if (isOpen) {
            mOpenStatusView.setVisibility(VISIBLE);
            mCloseStatusView.setVisibility(GONE);
        } else {
            mOpenStatusView.setVisibility(GONE);
            // In the closed state the close text is shown only when
            // NetworkUtils.shouldShowSmsAlert returns true, so both views can end up hidden.
            mCloseStatusView.setVisibility(NetworkUtils.shouldShowSmsAlert(getContext())
                    ? VISIBLE : GONE);
        }
    }
}
