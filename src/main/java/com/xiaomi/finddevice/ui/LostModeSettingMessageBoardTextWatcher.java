/*
 * Keeps the message board's character-count label in step with its text and caps the text at
 * MAX_MESSAGE_LENGTH. It reaches the edit field and host activity through the fragment's static
 * accessors.
 */
package com.xiaomi.finddevice.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.FindDeviceResources;

public class LostModeSettingMessageBoardTextWatcher implements TextWatcher {

    private final TextView countTextView;

    private final LostModeSettingFragment fragment;

    public LostModeSettingMessageBoardTextWatcher(LostModeSettingFragment fragment, final TextView tvMessageBoardCount) {
        this.fragment = fragment;
        this.countTextView = tvMessageBoardCount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int cur = s.length();
        // Truncate the message to the maximum length and tell the user
        if (cur > LostModeSettingFragment.MAX_MESSAGE_LENGTH) {
            LostModeSettingFragment.getMessageBoard(fragment).setText(s.subSequence(0, LostModeSettingFragment.MAX_MESSAGE_LENGTH));
            LostModeSettingFragment.getMessageBoard(fragment).setSelection(LostModeSettingFragment.MAX_MESSAGE_LENGTH);
            countTextView.setText(fragment.getString(FindDeviceResources.StringRes.lost_mode_message_board_count, LostModeSettingFragment.MAX_MESSAGE_LENGTH, LostModeSettingFragment.MAX_MESSAGE_LENGTH));
            // The plural form is chosen by MAX_MESSAGE_LENGTH, which is also passed as the format
            // argument.
            String toastText = fragment.getResources().getQuantityString(FindDeviceResources.Plurals.message_board_max_count_toast, LostModeSettingFragment.MAX_MESSAGE_LENGTH, LostModeSettingFragment.MAX_MESSAGE_LENGTH);
            Toast.makeText(LostModeSettingFragment.getHostActivity(fragment), toastText, Toast.LENGTH_SHORT).show();
        } else {
            countTextView.setText(fragment.getString(FindDeviceResources.StringRes.lost_mode_message_board_count, cur, LostModeSettingFragment.MAX_MESSAGE_LENGTH));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
