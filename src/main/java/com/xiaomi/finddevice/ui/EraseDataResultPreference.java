package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.preference.CommentPreference;

/**
 * Preference showing the erase-data result: device header, timeout hint and the contact phone input. View fields stay null until the first bind.
 */
public class EraseDataResultPreference extends CommentPreference {
    public ImageView deviceIcon;
    public TextView deviceName;
    public TextView timeoutHint;
    public ClearableEditText phoneInput;
    public ResultBindListener listener;

    /** Notified after the views of the layout have been bound. */
    public interface ResultBindListener {
        void onBound();
    }

    public EraseDataResultPreference(@NonNull Context context) {
        super(context);
        setLayoutResource(FindDeviceResources.Layout.erase_data_result_view);
    }

    public EraseDataResultPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(FindDeviceResources.Layout.erase_data_result_view);
    }

    public EraseDataResultPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(FindDeviceResources.Layout.erase_data_result_view);
    }

    public EraseDataResultPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(FindDeviceResources.Layout.erase_data_result_view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.deviceIcon = (ImageView) holder.findViewById(FindDeviceResources.Id.device_icon);
        this.deviceName = (TextView) holder.findViewById(FindDeviceResources.Id.device_name);
        this.timeoutHint = (TextView) holder.findViewById(FindDeviceResources.Id.timeout_hint);
        this.phoneInput = (ClearableEditText) holder.findViewById(FindDeviceResources.Id.text_phone);
        ResultBindListener bindListener = this.listener;
        if (bindListener != null) {
            bindListener.onBound();
        }
    }

    /** Only one listener is kept; a later call replaces the earlier one. */
    public void setListener(ResultBindListener listener) {
        this.listener = listener;
    }

    public ImageView getDeviceIcon() {
        return this.deviceIcon;
    }

    public TextView getDeviceName() {
        return this.deviceName;
    }

    public TextView getTimeoutHint() {
        return this.timeoutHint;
    }

    public ClearableEditText getPhoneInput() {
        return this.phoneInput;
    }
}
