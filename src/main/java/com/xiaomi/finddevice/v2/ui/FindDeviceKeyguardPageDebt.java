/*
 * Message page for DEBT mode. It swaps the lock icon, title and top margin, hides the phone field
 * and the activate button, and falls back to a default text when the message has no words.
 */
package com.xiaomi.finddevice.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.finddevice.R;

public class FindDeviceKeyguardPageDebt extends FindDeviceKeyguardPageMsg {

    public FindDeviceKeyguardPageDebt(FindDeviceKeyguard guard, Bundle data) {
        super(guard, data);
    }

    @Override
    protected int onGetLockIconImageResId() {
        return R.drawable.find_device_keyguard_page_debt_lock;
    }

    @Override
    protected float onGetLockViewMarginTopDip() {
        return 250.7f;
    }

    @Override
    protected void onUpdateMessageView(FindDeviceKeyguardMsg msg, TextView vWords, TextView vPhone) {
        // super fills the views first, and only then is an empty or null words value replaced by
        // the default string.
        super.onUpdateMessageView(msg, vWords, vPhone);

        if (TextUtils.isEmpty(msg.words)) {
            vWords.setText(R.string.default_debt_msg_words);
        }

        vPhone.setVisibility(View.GONE);
    }

    @Override
    protected int onGetLockTitleResId() {
        return R.string.device_locked;
    }

    @Override
    protected int onGetActivateButtonVisibility() {
        return View.GONE;
    }
}
