/*
 * Enables the save button once the phone text differs from the number it was created with.
 */
package com.xiaomi.finddevice.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class PhoneTextWatcher implements TextWatcher {
    public final LostModeLostFragment fragment;
    public final String originalPhone;

    public PhoneTextWatcher(LostModeLostFragment fragment, String phoneNumber) {
        this.fragment = fragment;
        originalPhone = phoneNumber;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Once enabled, save stays enabled even if the number is typed back to the original.
        if (!editable.toString().equals(originalPhone)) {
            LostModeLostFragment.getSaveButton(fragment).setEnabled(true);
        }
    }
}
