/*
 * Binds a preference row built from the result layout and hands its views to outside code.
 * onBindViewHolder looks up the device icon and name, a state hint, the online-notification
 * container and switch, a phone input, and a message board with its count text. It stores them in
 * fields and then calls the registered ResultBindListener. A listener set before binding can fill
 * or wire the views from onBound. Before the first bind, every view getter returns null.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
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

public class LostModeResultPreference extends CommentPreference {
    public TextView deviceName;
    /**
     * This callback is optional; when it is null, binding finishes without a callback.
     */
    public ResultBindListener listener;
    public TextView messageBoardCount;
    public LinearLayout onlineNotificationRoot;
    public TextView stateHint;
    /**
     * Four fields are explicitly initialised to null while the rest rely on the default. All of
     * them start as null, and onBindViewHolder overwrites every one.
     */
    public ImageView deviceIcon = null;
    public StateEditText messageBoard = null;
    public ClearableEditText phoneInput = null;
    public SlidingSwitchCompat onlineNotificationSwitch = null;

    /** Notified after the views of the result layout have been bound. */
    public interface ResultBindListener {
        void onBound();
    }

    public LostModeResultPreference(@NonNull Context context) {
        super(context);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_result_view);
    }

    public LostModeResultPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_result_view);
    }

    public LostModeResultPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_result_view);
    }

    public LostModeResultPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // All constructors select the same result layout through setLayoutResource.
        setLayoutResource(FindDeviceResources.Layout.lost_mode_result_view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        // Base binding runs first, so the inherited CommentPreference parts are ready before the
        // listener is notified.
        super.onBindViewHolder(holder);
        // Lookups use the holder passed in, so a rebind with another holder points all fields and
        // getters at that holder's views.
        this.deviceIcon = (ImageView) holder.findViewById(FindDeviceResources.Id.device_icon);
        this.deviceName = (TextView) holder.findViewById(FindDeviceResources.Id.device_name);
        this.stateHint = (TextView) holder.findViewById(FindDeviceResources.Id.state_hint);
        this.onlineNotificationRoot = (LinearLayout) holder.findViewById(FindDeviceResources.Id.online_notification_root);
        this.phoneInput = (ClearableEditText) holder.findViewById(FindDeviceResources.Id.text_phone);
        this.onlineNotificationSwitch = (SlidingSwitchCompat) holder.findViewById(FindDeviceResources.Id.switch_online_notification);
        this.messageBoardCount = (TextView) holder.findViewById(FindDeviceResources.Id.text_message_board_count);
        this.messageBoard = (StateEditText) holder.findViewById(FindDeviceResources.Id.text_message_board);
        // The listener is called only after all eight view fields are assigned, so code in onBound
        // sees this bind's views through every getter.
        ResultBindListener resultBindListener = this.listener;
        if (resultBindListener != null) {
            resultBindListener.onBound();
        }
    }

    /**
     * A new listener affects only later binds; registering one after the row was bound does not
     * trigger onBound for the earlier bind.
     */
    public void setListener(ResultBindListener listener) {
        this.listener = listener;
    }

    public ImageView getDeviceIcon() {
        return this.deviceIcon;
    }

    public TextView getDeviceName() {
        return this.deviceName;
    }

    public TextView getStateHint() {
        return this.stateHint;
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
