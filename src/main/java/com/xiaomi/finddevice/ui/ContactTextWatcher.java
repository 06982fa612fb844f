/*
 * Enables the erase result fragment's positive button once the edited contact text differs from
 * the contact it was built with. Only afterTextChanged acts, and nothing here turns the button
 * back off.
 */
package com.xiaomi.finddevice.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ContactTextWatcher implements TextWatcher {
    private final EraseDataResultFragment fragment;
    private final String originalContact;

    public ContactTextWatcher(final EraseDataResultFragment fragment, final String originalContact) {
        this.fragment = fragment;
        this.originalContact = originalContact;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The whole text is compared: with original "123", typing "1234" enables the button, while
        // text equal to "123" changes nothing.
        if (!editable.toString().equals(originalContact)) {
            fragment.getEraseButton().setEnabled(true);
        }
    }
}
