package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.preference.CommentPreference;

/**
 * Preference whose layout shows the device header of the erase-data guide. View fields stay null until the first bind.
 */
public class EraseDataGuidePreference extends CommentPreference {
    public ImageView deviceIcon;
    public TextView deviceName;
    public GuideBindListener listener;

    /** Notified after the views of the layout have been bound. */
    public interface GuideBindListener {
        void onBound();
    }

    public EraseDataGuidePreference(@NonNull Context context) {
        super(context);
        setLayoutResource(FindDeviceResources.Layout.erase_data_guide_view);
    }

    public EraseDataGuidePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(FindDeviceResources.Layout.erase_data_guide_view);
    }

    public EraseDataGuidePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(FindDeviceResources.Layout.erase_data_guide_view);
    }

    public EraseDataGuidePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(FindDeviceResources.Layout.erase_data_guide_view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.deviceIcon = (ImageView) holder.findViewById(FindDeviceResources.Id.device_icon);
        this.deviceName = (TextView) holder.findViewById(FindDeviceResources.Id.device_name);
        GuideBindListener bindListener = this.listener;
        if (bindListener != null) {
            bindListener.onBound();
        }
    }

    /** Only one listener is kept; a later call replaces the earlier one. */
    public void setListener(GuideBindListener listener) {
        this.listener = listener;
    }

    public ImageView getDeviceIcon() {
        return this.deviceIcon;
    }

    public TextView getDeviceName() {
        return this.deviceName;
    }
}
