/*
 * Binds a preference row built from the setting layout and passes its views on to outside code. On
 * each bind it looks up a page introduction text, the online-notification container, switch and
 * hint, a phone input, and a message board with its count text. It then calls the registered
 * SettingBindListener. The field set overlaps the result row, with an introduction text and a
 * notification hint in place of the device header and state hint. All view getters return null
 * until the first bind.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.androidbasewidget.widget.StateEditText;
import miuix.preference.CommentPreference;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

public class LostModeSettingPreference extends CommentPreference {
    public TextView messageBoardCount;
    public TextView onlineNotificationHint;
    public LinearLayout onlineNotificationRoot;
    public TextView pageIntroduction;
    /**
     * This callback is optional; when it is null, the bind simply ends after the lookups.
     */
    public SettingBindListener listener;
    public ClearableEditText phoneInput = null;
    public SlidingSwitchCompat onlineNotificationSwitch = null;
    public StateEditText messageBoard = null;

    /** Notified after the views of the setting layout have been bound. */
    public interface SettingBindListener {
        void onBound();
    }

    public LostModeSettingPreference(@NonNull Context context) {
        super(context);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_setting_view);
    }

    public LostModeSettingPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_setting_view);
    }

    public LostModeSettingPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_setting_view);
    }

    public LostModeSettingPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // All constructors select the same setting layout through setLayoutResource.
        setLayoutResource(FindDeviceResources.Layout.lost_mode_setting_view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        // Base binding comes first, so the inherited parts are ready before the listener runs.
        super.onBindViewHolder(holder);
        // Every field is reassigned from the current holder on each bind, replacing references
        // from any earlier holder.
        this.pageIntroduction = (TextView) holder.findViewById(FindDeviceResources.Id.page_introduction);
        this.onlineNotificationRoot = (LinearLayout) holder.findViewById(FindDeviceResources.Id.online_notification_root);
        this.phoneInput = (ClearableEditText) holder.findViewById(FindDeviceResources.Id.text_phone);
        this.onlineNotificationSwitch = (SlidingSwitchCompat) holder.findViewById(FindDeviceResources.Id.switch_online_notification);
        this.onlineNotificationHint = (TextView) holder.findViewById(FindDeviceResources.Id.online_notification_hint);
        this.messageBoard = (StateEditText) holder.findViewById(FindDeviceResources.Id.text_message_board);
        this.messageBoardCount = (TextView) holder.findViewById(FindDeviceResources.Id.text_message_board_count);
        // The listener fires only after all seven view fields are set, so onBound can use every
        // getter for this bind.
        SettingBindListener settingBindListener = this.listener;
        if (settingBindListener != null) {
            settingBindListener.onBound();
        }
    }

    /**
     * A listener registered after a bind is first called on the next bind. Passing null turns the
     * callback off.
     */
    public void setListener(SettingBindListener listener) {
        this.listener = listener;
    }

    /**
     * Each getter returns the view from the most recent bind, or null if no bind has happened.
     */
    public TextView getPageIntroduction() {
        return this.pageIntroduction;
    }

    public TextView getOnlineNotificationHint() {
        return this.onlineNotificationHint;
    }

    public LinearLayout getOnlineNotificationRoot() {
        return this.onlineNotificationRoot;
    }

    public SlidingSwitchCompat getOnlineNotificationSwitch() {
        return this.onlineNotificationSwitch;
    }

    public StateEditText getMessageBoard() {
        return this.messageBoard;
    }

    public TextView getMessageBoardCount() {
        return this.messageBoardCount;
    }

    public ClearableEditText getPhoneInput() {
        return this.phoneInput;
    }
}
