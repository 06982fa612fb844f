/*
 * Shows the lost-or-locked device page on the keyguard: a lock icon and title, the owner's message
 * and optional contact phone, an unlock number, and buttons to unlock, open Wi-Fi settings or
 * place an emergency call. The owner's message comes in through onNotify, is stored as JSON in
 * device-protected shared preferences, and is read back each time the message views are refreshed.
 * onViewCreated looks up the views, attaches click listeners and broadcast receivers, then fills
 * the views; onDestroyView unregisters both receivers. refreshForOutScreen and refreshForInScreen
 * switch the layout between two presentations, and the in-screen one restores the listeners and
 * the BELOW rule that the out-screen one removes.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.adapter.RegisterReceiverAdapter;
import com.xiaomi.finddevice.common.util.AccountHelper;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import job.JobEvent;
import app.bluetooth.DimensionUtils;

import java.util.List;

import miui.cloud.common.XLogger;
import miui.cloud.util.SysHelper;
import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyguard page for showing a lock message.
 */
public class FindDeviceKeyguardPageMsg extends FindDeviceKeyguardPage {
    /**
     * Name of the shared preferences file that holds the last received message; it is opened from
     * device-protected storage so it can be read before the user unlocks the device.
     */
    private static final String PREF_NAME_KEYGUARD_PAGE_MSG = "keyguard_page_msg";
    private static final String PREF_KEY_MSG = "message";

    private View mPaperView;
    private View mLockIconView;
    private ImageView mLockIconImageView;
    private TextView mLockIconTitleView;
    private TextView mWordsView;
    private TextView mPhoneView;
    private Button mActivateButton;
    private Button mOpenWifiSettingsButton;
    private TextView mDisplayIdView;
    private TextView mCallTextView;
    private LinearLayout mGuideView;
    private View mActivateView;

    private BroadcastReceiver mAccountChangedReceiver;
    private BroadcastReceiver mCallStateChangeReceiver;
    /**
     * Unlock number shown in the display-id view; "N/A" when the page data has no
     * "key_display_id".
     */
    private String mDisplayId;
    /**
     * BELOW anchor id of the activate view, remembered by refreshForOutScreen before that rule is
     * removed so refreshForInScreen can add it back; 0 means no anchor was found.
     */
    private int mActivateViewBelowId;

    public FindDeviceKeyguardPageMsg(FindDeviceKeyguard keyguard, Bundle data) {
        super(keyguard, data);
    }

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        mDisplayId = data.getString("key_display_id", "N/A");
    }

    @Override
    protected void onSetData(Bundle data) {
        super.onSetData(data);
        // Unlike onCreate, this runs once the views may already exist, so the display-id text is
        // refreshed at once.
        mDisplayId = data.getString("key_display_id", "N/A");
        updateDisplayIdView();
    }

    @Override
    protected View onCreateView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.find_device_keyguard_page_msg, container, false);
    }

    @Override
    protected ViewPropertyAnimator onCreateEnterAnimation(View pageView) {
        // Fades the page in from its current alpha to fully opaque.
        return pageView.animate().alpha(1f);
    }

    @Override
    protected ViewPropertyAnimator onCreateLeaveAnimation(View pageView) {
        return pageView.animate().alpha(0f);
    }

    @Override
    protected void onViewCreated(View pageView) {
        super.onViewCreated(pageView);

        // Order matters: views must be found before listeners, receivers and initViews touch them,
        // and refreshViewLayout runs last so the screen-specific layout overrides the defaults set
        // by initViews.
        findViews();
        registerViewListeners();
        registerAccountChangedReceiver();
        registerCallStateChangeReceiver();
        // Stops the system's forced dark mode from recoloring the page, so the explicit dark
        // background from onGetBackgroundColor is kept.
        pageView.setForceDarkAllowed(false);
        initViews();
        refreshViewLayout();
    }

    @Override
    protected void onDestroyView(View pageView) {
        super.onDestroyView(pageView);

        // Both receivers are created in onViewCreated, so they are released here to match.
        unregisterReceiver(mAccountChangedReceiver);
        unregisterReceiver(mCallStateChangeReceiver);
    }

    @Override
    protected void onNotify(int what, Bundle data) {
        super.onNotify(what, data);

        // Notification code 2 carries a new owner message as a JSON string; it is persisted first
        // so that updateMessageViews, which reads from preferences rather than from the bundle,
        // shows it.
        if (what == 2) {
            try {
                String json = data.getString("notify_extra_key_update_message_content");
                FindDeviceKeyguardMsg msg = FindDeviceKeyguardMsg.fromJSON(new JSONObject(json));
                saveMessage(msg);
                updateMessageViews();
            } catch (JSONException e) {
                // A malformed payload is turned into an unchecked exception instead of being
                // ignored.
                throw new RuntimeException("Should not happen. ", e);
            }
        }
    }

    /**
     * Get page background color.
     */
    protected int onGetBackgroundColor() {
        // Opaque dark gray (alpha 255, each color channel 31), applied to the paper view in
        // initViews; protected so a subclass can change it.
        return Color.argb(255, 31, 31, 31);
    }

    /**
     * Get lock icon view margin-top value.
     */
    protected float onGetLockViewMarginTopDip() {
        // Top margin of the lock icon in dip; initViews converts it to pixels, e.g. 170 dip at
        // density 2.0 gives 340 px.
        return 170f;
    }

    /**
     * Get lock icon image resource id.
     */
    protected int onGetLockIconImageResId() {
        return R.drawable.find_device_keyguard_page_msg_lock;
    }

    /**
     * Get lock icon title string resource id.
     */
    protected int onGetLockTitleResId() {
        // Read at initialization and again on each account-change broadcast, so the title switches
        // between "lost" and "locked" as an account is logged in or out.
        return AccountHelper.hasXiaomiAccountLogined(this)
                ? R.string.device_lost : R.string.device_locked;
    }

    /**
     * Get activate button visibility.
     */
    protected int onGetActivateButtonVisibility() {
        return View.VISIBLE;
    }

    /**
     * Update message view.
     */
    protected void onUpdateMessageView(FindDeviceKeyguardMsg msg, TextView wordsView,
            TextView phoneView) {

        // Fallback for the words: with no words and no phone the plain default text is used; with
        // no words but a phone, e.g. "123", the default text that refers to a phone number is used
        // instead.
        String words = msg.words, phone = msg.phone;
        if (TextUtils.isEmpty(words)) {
            if (TextUtils.isEmpty(phone)) {
                words = getString(R.string.default_lock_msg_words);
            } else {
                words = getString(R.string.default_lock_msg_words_with_phone);
            }
        }
        wordsView.setText(words);
        // Hidden first so that a message without a phone leaves no stale number from an earlier
        // message.
        phoneView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(phone)) {
            String phoneMsg = getString(R.string.lock_msg_phone, phone);
            // The phone is located inside the formatted string so a TTS span covering only the
            // number can be added, letting accessibility services read it as a telephone number.
            int indexStart = phoneMsg.indexOf(phone);
            Spannable phoneTextSpannable = Spannable.Factory.getInstance().newSpannable(phoneMsg);
            PhoneNumberUtils.addTtsSpan(phoneTextSpannable, indexStart, indexStart + phone.length());
            phoneView.setText(phoneTextSpannable);
            phoneView.setVisibility(View.VISIBLE);
        }
    }

    private void updateLockTitle() {
        mLockIconTitleView.setText(onGetLockTitleResId());
    }

    private void findViews() {
        mPaperView = findViewById(R.id.paper);
        mLockIconView = findViewById(R.id.lock_icon);
        mLockIconImageView = (ImageView) findViewById(R.id.lock_icon_image);
        mLockIconTitleView = (TextView) findViewById(R.id.lock_icon_title);
        mWordsView = (TextView) findViewById(R.id.words);
        mPhoneView = (TextView) findViewById(R.id.phone);
        mActivateButton = (Button) findViewById(R.id.activate_button);
        mOpenWifiSettingsButton = (Button) findViewById(R.id.open_wifi_settings_button);
        mDisplayIdView = (TextView) findViewById(R.id.display_id);
        mCallTextView = (TextView) findViewById(R.id.call);
        mGuideView = (LinearLayout) findViewById(R.id.guide_view);
        mActivateView = findViewById(R.id.activate_view);
    }

    private void registerViewListeners() {
        mActivateButton.setOnClickListener(new View.OnClickListener() {
            // Both listeners delegate to private handlers; refreshForInScreen calls this method
            // again to restore them after the out-screen layout cleared them.
            @Override
            public void onClick(View v) {
                onActiveButtonClicked();
            }
        });

        mOpenWifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenWifiSettingsButtonClicked();
            }
        });
    }

    private void registerAccountChangedReceiver() {
        mAccountChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateLockTitle();
            }
        };
        // Only account-change broadcasts sent by holders of the given permission are delivered;
        // each one recomputes the lock title.
        registerReceiver(mAccountChangedReceiver,
                new IntentFilter("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"),
                "com.xiaomi.account.permission.SEND_ACCOUNT_POST_CHANGE_BROADCAST",
                null, RegisterReceiverAdapter.RECEIVER_EXPORTED());
    }

    private void registerCallStateChangeReceiver() {
        // Phone-state changes re-run updateCallTextView so the link switches between "emergency
        // call" and "return to call".
        mCallStateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateCallTextView();
            }
        };
        registerReceiver(mCallStateChangeReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    private void onActiveButtonClicked() {
        // Hands control to the keyguard, which replaces this page with the page registered as
        // "UNLOCK".
        getKeyguard().switchToPage("UNLOCK");
    }

    private void onOpenWifiSettingsButtonClicked() {
        PackageManager pm = getPackageManager();
        Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiSettingIntent.setPackage("com.android.settings");
        // The intent is limited to the system settings package, and it is only launched when at
        // least one activity resolves, so a device without that activity does nothing instead of
        // throwing.
        List<ResolveInfo> wifiSettingActivities = pm.queryIntentActivities(wifiSettingIntent, 0);
        if (wifiSettingActivities.size() > 0) {
            wifiSettingIntent.putExtra("extra_show_on_finddevice_keyguard", true);
            // NEW_TASK with CLEAR_TASK starts settings in a fresh task, discarding any existing
            // task for it.
            wifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            addStartFromSettingsHomeFlagIfStartAndroidT(wifiSettingIntent);
            startActivity(wifiSettingIntent);
        }
    }

    private void addStartFromSettingsHomeFlagIfStartAndroidT(Intent wifiSettingIntent) {
        // Adds the settings-homepage extra to the given intent in place; the caller launches it
        // afterwards.
        wifiSettingIntent.putExtra("is_from_settings_homepage", true);
    }

    private void onCallTextViewClicked(boolean isCalling) {
        // While a call is active the tap brings back the in-call screen; otherwise it opens the
        // emergency dialer, marked as coming from a locked device.
        if (isCalling) {
            TelecomManager telecommManager = TelecomManager.from(this);
            if (telecommManager != null) {
                telecommManager.showInCallScreen(false);
            }
        } else {
            Intent dialIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dialIntent.putExtra("is_device_locked", true);
            startActivity(dialIntent);
        }
    }

    private void initViews() {
        mWordsView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mPhoneView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mPaperView.setBackgroundColor(onGetBackgroundColor());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLockIconView.getLayoutParams();
        // Converts the dip value to pixels with the display density and rounds to the nearest
        // pixel.
        lp.topMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                onGetLockViewMarginTopDip(), getResources().getDisplayMetrics()));
        mLockIconImageView.setImageResource(onGetLockIconImageResId());
        mActivateButton.setVisibility(onGetActivateButtonVisibility());
        updateMessageViews();
        updateLockTitle();
        updateDisplayIdView();
        updateCallTextView();
        // Reports to the batch job service that the message page has been created, once the views
        // are filled.
        BatchJobService.triggerNow(this, JobEvent.KEYGUARD_MSG_PAGE_CREATED);
    }

    private void updateMessageViews() {
        // Always reads the stored message, so it shows whatever saveMessage last wrote, or the
        // defaults when nothing was stored.
        onUpdateMessageView(loadMessage(), mWordsView, mPhoneView);
    }

    private void updateDisplayIdView() {
        mDisplayIdView.setText(getString(R.string.unlock_number, mDisplayId));
    }

    private void updateCallTextView() {
        if (!shouldShowEmergencyCallView()) {
            // INVISIBLE rather than GONE keeps the link's space in the layout when emergency calls
            // are not offered.
            mCallTextView.setVisibility(View.INVISIBLE);
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than idle, that is ringing or off-hook, counts as calling; a missing
        // telephony service counts as not calling.
        boolean isCalling = telephonyManager != null
                && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        String text = isCalling
                ? getString(R.string.return_to_call) : getString(R.string.emergency_call);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Underlines the whole text so it reads as a link.
        builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mCallTextView.setText(builder);
        // The listener captures isCalling as it was at this update; the phone-state receiver calls
        // this method again, which replaces the listener so the action matches the label.
        mCallTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallTextViewClicked(isCalling);
            }
        });
    }

    private void saveMessage(FindDeviceKeyguardMsg msg) {
        Context context = createDeviceProtectedStorageContext();
        SharedPreferences sp = context.getSharedPreferences(
                PREF_NAME_KEYGUARD_PAGE_MSG, MODE_PRIVATE);
        // commit writes synchronously, so the message is on disk before the views are refreshed.
        sp.edit().putString(PREF_KEY_MSG, msg.toJSON().toString()).commit();
    }

    private FindDeviceKeyguardMsg loadMessage() {
        String json = createDeviceProtectedStorageContext()
                .getSharedPreferences(PREF_NAME_KEYGUARD_PAGE_MSG, MODE_PRIVATE).getString(PREF_KEY_MSG, null);
        if (TextUtils.isEmpty(json)) {
            // A missing or empty entry yields a message with null words and phone, which
            // onUpdateMessageView turns into the default text with the phone view hidden.
            return new FindDeviceKeyguardMsg(null, null);
        }
        try {
            return FindDeviceKeyguardMsg.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            throw new RuntimeException("Should not happen. ", e);
        }
    }

    /**
     * 是否要显示紧急电话按钮，clover 设备不显示。
     */
    private boolean shouldShowEmergencyCallView() {
        // The device named "clover" never shows the link; other devices show it only if they
        // report telephony support.
        if ("clover".equals(Build.DEVICE)) {
            return false;
        }
        return SysHelper.hasTelephonyFeature(this);
    }

    @Override
    protected void refreshForOutScreen() {
        // Out-screen presentation: the guide is hidden, the layout is tightened around the display
        // cutout, the Wi-Fi, display-id and call views are removed, and the activate button only
        // shows the guide.
        mGuideView.setVisibility(View.GONE);
        int leftPadding = 0;
        int rightPadding = 0;
        WindowManager wm = getSystemService(WindowManager.class);
        // The cutout API exists from Android Q; on older releases no cutout padding is added.
        DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? wm.getDefaultDisplay().getCutout() : null;
        if (cutout != null) {
            // When the left bounding rect starts at a negative x, the sides are taken as swapped:
            // the right rect's width pads the left and the left rect's width pads the right.
            if (cutout.getBoundingRectLeft().left < 0) {
                leftPadding = cutout.getBoundingRectRight().width();
                rightPadding = cutout.getBoundingRectLeft().width();
            } else {
                leftPadding = cutout.getBoundingRectLeft().width();
                rightPadding = cutout.getBoundingRectRight().width();
            }
            XLogger.loge("orientation=" + wm.getDefaultDisplay().getOrientation() + ", left=" + cutout.getBoundingRectLeft() + ", right=" + cutout.getBoundingRectRight());
        }
        mPaperView.setPadding(mGuideView.getPaddingLeft() + leftPadding, mGuideView.getPaddingTop(),
                mGuideView.getPaddingRight() + rightPadding, mGuideView.getPaddingBottom());

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGuideView.getLayoutParams();
        // Caps the guide width at 360 dp, but only when it has already been laid out wider; before
        // layout getWidth is 0 and the width is left alone.
        int maxPageWidth = (int) DimensionUtils.dpToPx(getApplicationContext(), 360f);
        if (mGuideView.getWidth() > maxPageWidth) {
            lp.width = maxPageWidth;
        }
        mGuideView.setLayoutParams(lp);

        // The top and bottom padding are kept as they are.
        mWordsView.setPadding(0, mWordsView.getPaddingTop(), 0, mWordsView.getPaddingBottom());

        LinearLayout.LayoutParams buttonLp = (LinearLayout.LayoutParams) mActivateButton.getLayoutParams();
        buttonLp.width = (int) DimensionUtils.dpToPx(this, 208f);
        mActivateButton.setLayoutParams(buttonLp);

        // All old listeners are cleared so that none of the in-screen actions stay active on views
        // that are hidden here.
        mActivateButton.setOnClickListener(null);
        mOpenWifiSettingsButton.setOnClickListener(null);
        mCallTextView.setOnClickListener(null);

        mOpenWifiSettingsButton.setVisibility(View.GONE);
        mDisplayIdView.setVisibility(View.GONE);
        mCallTextView.setVisibility(View.GONE);

        // Each tap shows the guide for 3000 ms and disables the button meanwhile, so repeated taps
        // cannot stack delayed hides.
        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideView.setVisibility(View.VISIBLE);
                mActivateButton.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mGuideView.setVisibility(View.GONE);
                        mActivateButton.setClickable(true);
                    }
                }, 3000);
            }
        });
        setViewMarginsAndRemoveRule(mLockIconView, 48, 0, RelativeLayout.CENTER_HORIZONTAL);
        setViewMargins(mLockIconTitleView, 24, 0);
        setViewMarginsAndRemoveRule(mWordsView, 20, 0, RelativeLayout.CENTER_HORIZONTAL);
        ViewGroup.LayoutParams activateLp = mActivateView.getLayoutParams();
        // Saves the current BELOW anchor before it is removed, only if one is set, so an earlier
        // saved id is not overwritten with 0.
        if (activateLp instanceof RelativeLayout.LayoutParams
                && ((RelativeLayout.LayoutParams) activateLp).getRule(RelativeLayout.BELOW) != 0) {
            mActivateViewBelowId = ((RelativeLayout.LayoutParams) activateLp).getRule(RelativeLayout.BELOW);
        }
        setViewMarginsAndRemoveRule(mActivateView, 0, 0, RelativeLayout.BELOW);
        // Pins the activate view to the bottom of its parent instead of placing it below another
        // view.
        setViewMarginsAndRule(mActivateView, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    @Override
    protected void refreshForInScreen() {
        mGuideView.setVisibility(View.GONE);
        // Reverses refreshForOutScreen: restores margins and centering, moves the activate view
        // back under its saved anchor, and shows the hidden views again.
        setViewMarginsAndRule(mLockIconView, 148, 0, RelativeLayout.CENTER_HORIZONTAL);
        setViewMargins(mLockIconTitleView, 10, 0);
        setViewMarginsAndRule(mWordsView, 20, 40, RelativeLayout.CENTER_HORIZONTAL);
        setViewMargins(mActivateButton, 40, 60);
        ViewGroup.LayoutParams activateLp = mActivateView.getLayoutParams();
        if (activateLp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) activateLp).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (mActivateViewBelowId != 0) {
                ((RelativeLayout.LayoutParams) activateLp).addRule(RelativeLayout.BELOW, mActivateViewBelowId);
            }
            mActivateView.setLayoutParams(activateLp);
        }

        mActivateButton.setOnClickListener(null);
        mOpenWifiSettingsButton.setVisibility(View.VISIBLE);
        mDisplayIdView.setVisibility(View.VISIBLE);
        mCallTextView.setVisibility(View.VISIBLE);

        // Recomputes the call link text and re-attaches its listener, which refreshForOutScreen
        // cleared.
        updateCallTextView();
        // Re-attaches the activate and Wi-Fi listeners, replacing the guide-only listener set for
        // the out-screen layout.
        registerViewListeners();
    }

    private void setViewMargins(View view, int topMarginDip, int leftMarginDip) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins are given in dip and converted to pixels, with the fraction cut off by the int
        // cast.
        lp.topMargin = (int) DimensionUtils.dpToPx(this, topMarginDip);
        lp.leftMargin = (int) DimensionUtils.dpToPx(this, leftMarginDip);
        view.setLayoutParams(lp);
    }

    private void setViewMarginsAndRule(View view, int topMarginDip, int leftMarginDip, int rule) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = (int) DimensionUtils.dpToPx(this, topMarginDip);
        lp.leftMargin = (int) DimensionUtils.dpToPx(this, leftMarginDip);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The rule is added only when the view sits in a RelativeLayout; otherwise only the
        // margins change.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(rule);
        }
        view.setLayoutParams(lp);
    }

    private void setViewMarginsAndRemoveRule(View view, int topMarginDip, int leftMarginDip, int removeRule) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = (int) DimensionUtils.dpToPx(this, topMarginDip);
        lp.leftMargin = (int) DimensionUtils.dpToPx(this, leftMarginDip);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Mirrors setViewMarginsAndRule but removes the rule, again only for RelativeLayout
        // parameters.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).removeRule(removeRule);
        }
        view.setLayoutParams(lp);
    }
}
