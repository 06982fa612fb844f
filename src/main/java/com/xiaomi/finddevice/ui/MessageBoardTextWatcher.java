/*
 * Keeps the message board character counter current, cuts text longer than the fragment's limit
 * back to that limit with a toast, and enables the save button once the text differs from the
 * content it was created with.
 */
package com.xiaomi.finddevice.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.FindDeviceResources;

public class MessageBoardTextWatcher implements TextWatcher {
    public final LostModeLostFragment fragment;
    public final TextView countView;
    public final String originalContent;

    public MessageBoardTextWatcher(LostModeLostFragment fragment, TextView messageBoardCount, String messageBoardText) {
        this.fragment = fragment;
        countView = messageBoardCount;
        originalContent = messageBoardText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int length = charSequence.length();

        int maxLength = LostModeLostFragment.MESSAGE_BOARD_MAX_LENGTH;
        // For example, pasting text that makes 205 characters sets the first 200. That setText
        // runs this method again with length 200, which writes the counter as 200 of 200.
        if (length > maxLength) {
            LostModeLostFragment.getMessageBoardEditText(fragment).setText(charSequence.subSequence(0, maxLength));
            // Moves the cursor to the end of the truncated text.
            LostModeLostFragment.getMessageBoardEditText(fragment).setSelection(maxLength);
            countView.setText(fragment.getString(FindDeviceResources.StringRes.lost_mode_message_board_count, maxLength, maxLength));
            String toastMessage = fragment.getResources().getQuantityString(FindDeviceResources.Plurals.message_board_max_count_toast, maxLength, maxLength);
            Toast.makeText(LostModeLostFragment.getHostActivity(fragment), toastMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        countView.setText(fragment.getString(FindDeviceResources.StringRes.lost_mode_message_board_count, length, maxLength));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Save is never disabled again here, even if the text is edited back to the original.
        if (!editable.toString().equals(originalContent)) {
            LostModeLostFragment.getSaveButton(fragment).setEnabled(true);
        }
    }
}
