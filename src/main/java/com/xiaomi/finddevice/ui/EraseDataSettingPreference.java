package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.preference.CommentPreference;

/**
 * Preference holding the password input of the erase-data setting page. View fields stay null until the first bind.
 */
public class EraseDataSettingPreference extends CommentPreference {
    public ClearableEditText phoneInput;
    public SettingBindListener listener;

    /** Notified after the views of the layout have been bound. */
    public interface SettingBindListener {
        void onBound();
    }

    public EraseDataSettingPreference(@NonNull Context context) {
        super(context);
        setLayoutResource(FindDeviceResources.Layout.erase_data_setting_view);
    }

    public EraseDataSettingPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(FindDeviceResources.Layout.erase_data_setting_view);
    }

    public EraseDataSettingPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(FindDeviceResources.Layout.erase_data_setting_view);
    }

    public EraseDataSettingPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(FindDeviceResources.Layout.erase_data_setting_view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.phoneInput = (ClearableEditText) holder.findViewById(FindDeviceResources.Id.password_input);
        SettingBindListener bindListener = this.listener;
        if (bindListener != null) {
            bindListener.onBound();
        }
    }

    /** Only one listener is kept; a later call replaces the earlier one. */
    public void setListener(SettingBindListener listener) {
        this.listener = listener;
    }

    public ClearableEditText getPhoneInput() {
        return this.phoneInput;
    }
}
