/*
 * Shows and edits the lost-mode settings of one device, which is read from the fragment arguments.
 * A single result preference is added to an otherwise empty preference screen, and its views are
 * filled through a callback set on that preference. The user edits a contact phone, a message
 * board and an SMS-notify switch. Save either finishes at once when nothing changed, locks this
 * phone locally, or sends a lost command. Cancel asks for confirmation and then sends a cancel
 * command. Outcomes arrive through a LostBusiness listener registered in onResume and cleared in
 * onDestroy, which finishes the host with codes 18 to 21.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.lost.LostBusiness;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LostModeExecutionStatus;
import com.xiaomi.finddevice.protocol.LostModeInfo;
import com.xiaomi.finddevice.protocol.SmsFoundNotifyStatus;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.androidbasewidget.widget.StateEditText;
import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceImageCache;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.DeviceUtils;
import app.proxy.Logger;
import app.stat.StatTracker;

import widget.ViewInsetHelper;

import ui.BasePreferenceFragment;

public class LostModeLostFragment extends BasePreferenceFragment {
    public static final String LOG_TAG = "LostModeLostFragment_Log";
    /**
     * Only shown as the limit in the message-board counter text; nothing in this class cuts input
     * to this length.
     */
    public static final int MESSAGE_BOARD_MAX_LENGTH = 200;

    /**
     * Set in onAttach; every cast to LostModeActivity below assumes the host is that activity.
     */
    public AppCompatActivity activity;
    /**
     * Read from the "device_info" argument in onCreate; it stays null when the fragment has no
     * arguments.
     */
    public FDevice device;

    public View rootView;
    public PrimaryProgressButton saveButton;
    public ProgressButton cancelButton;
    /**
     * These three fields are assigned only in bindResultPreference, so they are null until the
     * result preference has called back.
     */
    public ClearableEditText phoneInput;
    public StateEditText messageBoardInput;
    public SlidingSwitchCompat smsNotifySwitch;

    // Accessors used by the listener and text watcher classes.
    public static AppCompatActivity getHostActivity(LostModeLostFragment fragment) {
        return fragment.activity;
    }

    public static PrimaryProgressButton getSaveButton(LostModeLostFragment fragment) {
        return fragment.saveButton;
    }

    public static StateEditText getMessageBoardEditText(LostModeLostFragment fragment) {
        return fragment.messageBoardInput;
    }

    public static boolean isLostModePendingFor(LostModeLostFragment fragment) {
        return fragment.isLostModePending();
    }

    /**
     * Uses the same "device_info" key that onCreate reads back.
     */
    public static LostModeLostFragment newInstance(FDevice device) {
        LostModeLostFragment fragment = new LostModeLostFragment();
        Bundle args = new Bundle();
        args.putParcelable("device_info", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // The XML adds no preferences; the only entry is added in setupResultPreference.
        setPreferencesFromResource(FindDeviceResources.Xml.empty_preference, rootKey);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            device = getArguments().getParcelable("device_info");
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The custom layout wraps the preference list: the view from super.onCreateView is placed
        // into main_container, leaving the bottom buttons outside the scrolling list.
        rootView = inflater.inflate(FindDeviceResources.Layout.lost_mode_preference_fragment, container, false);
        ((FrameLayout) rootView.findViewById(FindDeviceResources.Id.main_container)).addView(
                super.onCreateView(inflater, container, savedInstanceState));
        setupResultPreference();
        // Must run before bindClickListeners, because it is where saveButton and cancelButton are
        // assigned.
        setupActionBarAndButtons();
        bindClickListeners();

        LinearLayout bottomContainer = (LinearLayout) rootView.findViewById(FindDeviceResources.Id.bottom_container);
        ViewInsetHelper.applyInsets(rootView, bottomContainer);
        return rootView;
    }

    private void setupResultPreference() {
        LostModeResultPreference preference = new LostModeResultPreference(activity);
        getPreferenceScreen().addPreference(preference);
        // Binding waits for the preference's callback, so that its child views can be looked up.
        preference.setListener(() -> bindResultPreference(preference));
    }

    private void setupActionBarAndButtons() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(FindDeviceResources.StringRes.lost_mode_guide_title);
            actionBar.setExpandState(1);
        }
        saveButton = (PrimaryProgressButton) rootView.findViewById(FindDeviceResources.Id.btn_positive);
        saveButton.setText(FindDeviceResources.StringRes.lost_mode_result_btn_save);
        // Save starts disabled; the watcher and touch-listener classes receive this fragment and
        // can reach the button through getSaveButton.
        saveButton.setEnabled(false);
        cancelButton = (ProgressButton) rootView.findViewById(FindDeviceResources.Id.btn_negative);
        // Only devices that support unlocking get the cancel container made visible. The button is
        // still assigned and given a click listener either way.
        if (DeviceUtils.supportsUnlockCommand(device)) {
            rootView.findViewById(FindDeviceResources.Id.bottom_container_negative).setVisibility(View.VISIBLE);
            // After a successful execution the button reads "unlock"; in any other state, such as
            // pending, it reads "cancel".
            if (LostModeExecutionStatus.SUCCESS == device.getLostInfo().getExecutionInfo().getStatusEnum()) {
                cancelButton.setText(FindDeviceResources.StringRes.lost_mode_result_btn_unlock);
            } else {
                cancelButton.setText(FindDeviceResources.StringRes.lost_mode_result_btn_cancel);
            }
            cancelButton.setTextColor(activity.getResources().getColor(FindDeviceResources.Color2.lost_mode_btn_waring_text_color));
        }
    }

    private void bindClickListeners() {
        saveButton.setOnClickListener(this::onSaveClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onSaveClick(View view) {
        HashMap<String, Object> report = ((LostModeActivity) activity).buildReportParams();
        report.put("click_element", getString(FindDeviceResources.StringRes.lost_mode_result_btn_save));
        trackClickEvent(report);

        // Only emptiness is checked here; the number's format is not validated.
        String phone = phoneInput.getText().toString();
        if (phone.isEmpty()) {
            Logger.log(LOG_TAG, "phoneNumber is empty");
            Toast.makeText(activity, FindDeviceResources.StringRes.lost_mode_phone_number_empty_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        String message_board;
        // A null text is replaced by the hint string for the device type, so a missing message is
        // compared and sent as that default text.
        if (messageBoardInput.getText() != null) {
            message_board = messageBoardInput.getText().toString();
        } else {
            message_board = "mi_tag".equals(device.getDeviceType()) ?
                    activity.getString(FindDeviceResources.StringRes.mi_tag_lost_mode_message_board_hint) :
                    activity.getString(FindDeviceResources.StringRes.lost_mode_message_board_hint);
        }
        boolean smsNotifyActive = smsNotifySwitch.isChecked();

        // Example: the stored lost info has phone "123", content "hi" and SMS status ENABLE. If
        // the user leaves the fields as they are and the switch on, all three checks match. The
        // activity then finishes with 18 and no intent, and no command is sent.
        boolean phoneAndContentSame = phone.equals(device.getLostInfo().getParsedMessage().getPhone())
                && message_board.equals(device.getLostInfo().getParsedMessage().getContent())
                && (smsNotifyActive ? SmsFoundNotifyStatus.ENABLE : SmsFoundNotifyStatus.DISABLE) == device.getLostInfo().getSmsNotifyStatus();

        if (phoneAndContentSame) {
            Logger.log(LOG_TAG, "phoneNumber and messageBoard is same as before, no need to send command");
            ((LostModeActivity) activity).finishWithResult(18, null);
        } else {
            // When the device's fid equals this phone's own fid, the lost mode is applied through
            // lockLocal. The edited phone, message and switch are not passed to that call.
            if (device.getFid().equals(DeviceFidManager.getFid(getContext()))) {
                FindDeviceStatusManagerInternal.get(getContext()).lockLocal(getContext());
            } else {
                LostBusiness.getInstance(activity).sendLostCommand(device, phone, message_board, smsNotifyActive);
            }
            // The activity is finished later by the LostStateListener registered in onResume, not
            // here.
            disableInputs();
            saveButton.setLoadingStatus(true);
        }
    }

    /**
     * Both buttons are disabled too, so that a second command cannot start while one is in flight.
     */
    private void disableInputs() {
        phoneInput.setEnabled(false);
        messageBoardInput.setEnabled(false);
        smsNotifySwitch.setEnabled(false);
        saveButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    private void onCancelClick(View view) {
        HashMap<String, Object> report = ((LostModeActivity) activity).buildReportParams();
        // The reported element is always the cancel label, even when the button shows the unlock
        // text.
        report.put("click_element", getString(FindDeviceResources.StringRes.lost_mode_result_btn_cancel));
        trackClickEvent(report);
        showCancelDialog();
    }

    public final void showCancelDialog() {
        // Built once before the dialog, so whichever button is pressed adds its click_element to
        // this same map.
        HashMap<String, Object> report = ((LostModeActivity) activity).buildReportParams();
        int dialogTitle = FindDeviceResources.StringRes.cancel_lost_mode_dialog_title;
        int dialogContent = FindDeviceResources.StringRes.cancel_lost_mode_dialog_message;
        int btnCancelAndUnlock = FindDeviceResources.StringRes.cancel_lost_mode_dialog_button_confirm_cancel;
        int btnNotSave = FindDeviceResources.StringRes.cancel_lost_mode_dialog_button_reserve_open;

        // For mi_tag devices all four strings are swapped together.
        if (device.getDeviceType().equals("mi_tag")) {
            dialogTitle = FindDeviceResources.StringRes.mi_tag_cancel_lost_mode_dialog_title;
            dialogContent = FindDeviceResources.StringRes.mi_tag_cancel_lost_mode_dialog_message;
            btnCancelAndUnlock = FindDeviceResources.StringRes.mi_tag_cancel_lost_mode_dialog_button_confirm;
            btnNotSave = FindDeviceResources.StringRes.mi_tag_cancel_lost_mode_dialog_button_cancel;
        }

        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(dialogContent)
                .setPositiveButton(btnCancelAndUnlock, (dialog, which) -> onConfirmCancel(report, dialog, which))
                .setNegativeButton(btnNotSave, (dialog, which) -> onDismissCancel(report, dialog, which))
                .setCancelable(false)
                .create().show();
    }

    /**
     * The command's result comes back through onCancelLost or onCancelLostError in the listener
     * set in onResume.
     */
    public final void onConfirmCancel(HashMap report, DialogInterface dialog, int which) {
        disableInputs();
        cancelButton.setLoadingStatus(true);
        cancelButton.setText(FindDeviceResources.StringRes.lost_mode_result_btn_canceling);
        LostBusiness.getInstance(activity).cancelLostCommand(device);
        report.put("click_element", "confirm");
        trackDialogClickEvent(report);
    }

    public final void onDismissCancel(HashMap report, DialogInterface dialog, int which) {
        report.put("click_element", "cancel");
        trackDialogClickEvent(report);
    }

    /**
     * The event name depends on whether lost mode is still pending, so the same button is counted
     * under the waiting page or the result page.
     */
    public final void trackClickEvent(Map<String, Object> report) {
        if (isLostModePending()) {
            StatTracker.getInstance().trackClick("click_wait_for_lost_mode_page", report);
        } else {
            StatTracker.getInstance().trackClick("click_lost_mode_result_fragment_button", report);
        }
    }

    public final void trackDialogClickEvent(Map<String, Object> report) {
        if (isLostModePending()) {
            StatTracker.getInstance().recordClick("click_wait_for_lost_dialog", report);
        } else {
            StatTracker.getInstance().recordClick("click_cancel_lost_mode_dialog", report);
        }
    }

    public final void trackExposeEvent() {
        if (isLostModePending()) {
            StatTracker.getInstance().trackExpose("expose_lost_mode_view", ((LostModeActivity) activity).buildReportParams());
        } else {
            StatTracker.getInstance().trackExpose("expose_lost_mode_result_fragment", ((LostModeActivity) activity).buildReportParams());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is kept while paused so a result that arrives while the page is not
        // visible still finishes the activity; it is cleared only when the fragment is destroyed.
        LostBusiness.getInstance(activity).setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The expose event name depends on the pending state; trackExposeEvent checks it.
        trackExposeEvent();
        // A fresh listener is set on every resume. Result codes: 18 lost succeeded, 19 lost
        // failed, 20 cancel succeeded, 21 cancel failed.
        LostBusiness.getInstance(activity).setListener(new LostBusiness.LostStateListener() {
            @Override
            public void onLost(FDevice device) {
                Intent intent = new Intent();
                intent.putExtra("device_info", device);
                ((LostModeActivity) activity).finishWithResult(18, intent);
            }

            @Override
            public void onCancelLost(FDevice device) {
                Intent intent = new Intent();
                intent.putExtra("device_info", device);
                // isLostModePending reads the fragment's own device field, not the callback's
                // device, so the flag shows the state this page was opened with.
                intent.putExtra("device_lost_status", isLostModePending());
                ((LostModeActivity) activity).finishWithResult(20, intent);
            }

            @Override
            public void onLostError(ErrorEvent event) {
                ((LostModeActivity) activity).finishWithResult(19, null);
            }

            @Override
            public void onCancelLostError(ErrorEvent event) {
                ((LostModeActivity) activity).finishWithResult(21, null);
            }
        });
    }

    /**
     * Null-safe: false without a device or lost info; otherwise true only when the execution
     * status is PENDING.
     */
    public final boolean isLostModePending() {
        if (device == null) {
            return false;
        }
        LostModeInfo lostInfo = device.getLostInfo();
        if (lostInfo == null) {
            return false;
        }
        return LostModeExecutionStatus.PENDING == lostInfo.getExecutionInfo().getStatusEnum();
    }

    public final void bindResultPreference(LostModeResultPreference preference) {
        preference.getDeviceName().setText(DeviceNameUtils.getDeviceNameForDevice(device));
        // The image URL takes precedence. Without one, only pad and phone devices get a default
        // drawable, and any other type gets no image loaded.
        String blurImageUrl = DeviceImageCache.getImageUrl(device, "0");
        if (!TextUtils.isEmpty(blurImageUrl)) {
            Glide.with(this).load(blurImageUrl).into(preference.getDeviceIcon());
        } else {
            if ("pad".equals(device.getDeviceType())) {
                Glide.with(this).load(FindDeviceResources.Drawable2.ic_pad_default).into(preference.getDeviceIcon());
            } else if ("phone".equals(device.getDeviceType())) {
                Glide.with(this).load(FindDeviceResources.Drawable2.ic_phone_default).into(preference.getDeviceIcon());
            }
        }

        String statusHint;
        // This branch compares the raw status string, while setupActionBarAndButtons compares the
        // status enum.
        if ("success".equals(device.getLostInfo().getExecutionInfo().getExecutionStatus())) {
            long executionTime = device.getLostInfo().getExecutionInfo().getExecutionTime();
            String ymdFormat = getContext().getString(FindDeviceResources.StringRes.date_format_ymd);
            String hmFormat = getContext().getString(FindDeviceResources.StringRes.time_format_hm);
            // executionTime is treated as epoch milliseconds. It is formatted twice, with the date
            // and time patterns from resources, and both parts are passed into has_open_on.
            String date = new SimpleDateFormat(ymdFormat, Locale.getDefault()).format(Long.valueOf(executionTime));
            String time = new SimpleDateFormat(hmFormat, Locale.getDefault()).format(Long.valueOf(executionTime));
            statusHint = getContext().getString(FindDeviceResources.StringRes.has_open_on, date, time);
            preference.getStateHint().setText(statusHint);
        } else {
            preference.getStateHint().setText(FindDeviceResources.StringRes.will_open_when_device_online);
        }

        smsNotifySwitch = preference.getOnlineNotificationSwitch();
        // For mi_tag the switch row is hidden, but the switch is still assigned and set below, so
        // Save still compares its state. For other types the switch is disabled while the current
        // component is online.
        if (device.getDeviceType().equals("mi_tag")) {
            preference.getOnlineNotificationRoot().setVisibility(View.GONE);
        } else {
            preference.getOnlineNotificationRoot().setVisibility(View.VISIBLE);
            boolean online = DeviceExtensionsKt.getCurrentComponentInfo(device).getOnline();
            if (online) {
                smsNotifySwitch.setEnabled(false);
            }
        }

        // The switch starts checked only when the stored SMS notify status is ENABLE.
        smsNotifySwitch.setChecked(SmsFoundNotifyStatus.ENABLE == device.getLostInfo().getSmsNotifyStatus());
        smsNotifySwitch.setOnTouchListener(new SwitchTouchListener(this));

        phoneInput = preference.getPhoneInput();
        String phone = device.getLostInfo().getParsedMessage().getPhone();
        // The text is set before the watcher is attached, so filling in the stored value does not
        // reach the watcher.
        phoneInput.setText(phone);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this, phone));

        String content = device.getLostInfo().getParsedMessage().getContent();
        TextView messageBoardCount = preference.getMessageBoardCount();
        // Example: stored content "hello" shows 5 against the limit of 200; null or empty content
        // shows 0.
        messageBoardCount.setText(getString(
                FindDeviceResources.StringRes.lost_mode_message_board_count,
                !TextUtils.isEmpty(content) ? content.length() : 0,
                MESSAGE_BOARD_MAX_LENGTH));

        messageBoardInput = preference.getMessageBoard();
        messageBoardInput.setText(content);
        // As with the phone field, the watcher is added after setText and receives the stored
        // content and the counter view.
        messageBoardInput.addTextChangedListener(new MessageBoardTextWatcher(this, messageBoardCount, content));

        if ("mi_tag".equals(device.getDeviceType())) {
            messageBoardInput.setHint(FindDeviceResources.StringRes.mi_tag_lost_mode_message_board_hint);
        } else {
            messageBoardInput.setHint(FindDeviceResources.StringRes.lost_mode_message_board_hint);
        }
    }
}
