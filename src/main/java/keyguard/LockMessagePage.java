/*
 * Shows a lock-screen page for a locked device, with the owner's stored message and phone number,
 * an activate button, an emergency-call link and a call-owner button. The message is kept as JSON
 * in device-protected shared preferences: saveMessage writes it when onCode receives id 2, and
 * loadMessage reads it back for display. onPrepare reads the display id and checks whether calling
 * while locked is supported. onViewReady binds the views, registers the account, phone-state, SIM
 * and service-state listeners, and fills in the content; onViewUnbound unregisters them. onOpened
 * and onClosed switch between the normal layout and a compact "out screen" layout, in which taps
 * show an animated guide instead of unlocking or calling.
 */
package keyguard;

import android.Manifest;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import app.device.common.AccountHelper;
import app.device.common.PermissionUtil;

import app.telephony.AndroidVersion;

import job.JobEvent;

import java.util.List;

import app.proxy.Logger;

import brivator.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.DimensionUtils;

/**
 * Keyguard page whose public non-final getters (visibility, colors, icon, title) can be overridden
 * by subclasses to restyle the page without changing the lifecycle logic.
 */
public class LockMessagePage extends KeyguardPage {
    public static final String EXTRA_MESSAGE = "MESSAGE";
    public static final String PREFS_NAME = "keyguard_page_msg";
    public static final String PREF_KEY_MESSAGE = "message";
    /**
     * Fetched once in the constructor, so onViewUnbound can stop the same instance that
     * registerPhoneListeners started.
     */
    public final TelephonyManager telephonyManager;
    /**
     * Set in onPrepare and read by shouldShowCallButton; the call button stays hidden until this
     * becomes true.
     */
    public boolean supportCallWithDeviceLocked = false;
    public View paperView;
    public View scrollView;
    public View activateView;
    public TextView wordsView;
    public TextView phoneView;
    public TextView displayIdView;
    public Button activateButton;
    public TextView openWifiSettingsText;
    public ImageView callButton;
    public LinearLayout guideView;
    public View guidePage;
    public ImageView guideImage;
    public TextView emergencyCallView;
    public View lockIconView;
    public TextView lockIconTitle;
    public ImageView lockIconImage;
    /**
     * Created at most once and kept in this field, because onViewUnbound must pass the same object
     * with LISTEN_NONE to stop its callbacks.
     */
    public PhoneStateListener phoneStateListener;
    public BroadcastReceiver simStateReceiver;
    /**
     * showMessage adds dashes only to phone numbers of exactly this length.
     */
    public static final int PHONE_NUMBER_LENGTH = 11;
    public static final String PERMISSION_ACCOUNT_POST_CHANGE = "com.xiaomi.account.permission.SEND_ACCOUNT_POST_CHANGE_BROADCAST";
    public static final String EXTRA_START_CALL_WITH_DEVICE_LOCKED = "telecomm.START_CALL_WITH_DEVICE_LOCKED";
    public static final String META_SUPPORT_CALL_WITH_DEVICE_LOCKED = "miui.supportCallWithDeviceLockedV2";
    /**
     * Each time the guide opens, this is replaced; the previous callback is unregistered first, so
     * only one restart callback is ever attached to guideDrawable.
     */
    public Animatable2.AnimationCallback guideAnimationCallback;
    public BroadcastReceiver accountChangeReceiver;
    public BroadcastReceiver phoneStateReceiver;
    /**
     * Taken from the "key_display_id" extra, or "N/A" when absent, and shown by updateDisplayId.
     */
    public String displayId;
    public AnimatedVectorDrawable guideDrawable;
    /**
     * Set true by onClosed and false by onOpened. phoneStateReceiver checks it so it does not
     * overwrite the closed-state call button handler.
     */
    private boolean pageClosed;

    public LockMessagePage(KeyguardWindow guard, Bundle data) {
        super(guard, data);
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    /**
     * Binds every widget and loads the guide drawable; it must run before any update or setup
     * method, because all of them dereference these fields.
     */
    private void findViews() {
        paperView = findView(FindDeviceResources.Id.paper);
        lockIconView = findView(FindDeviceResources.Id.lock_icon);
        lockIconImage = findView(FindDeviceResources.Id.lock_icon_image);
        lockIconTitle = findView(FindDeviceResources.Id.lock_icon_title);
        wordsView = findView(FindDeviceResources.Id.words);
        phoneView = findView(FindDeviceResources.Id.phone);
        activateButton = findView(FindDeviceResources.Id.activate_button);
        openWifiSettingsText = findView(FindDeviceResources.Id.open_wifi_settings_text);
        displayIdView = findView(FindDeviceResources.Id.display_id);
        callButton = findView(FindDeviceResources.Id.call);
        // Runs as soon as callButton is bound, so the button's visibility reflects the current
        // service, SIM and permission state from the start.
        updateCallButton();
        emergencyCallView = findView(FindDeviceResources.Id.emergency_call);
        guidePage = findView(FindDeviceResources.Id.guide_page);
        guideView = findView(FindDeviceResources.Id.guide_view);
        guideImage = findView(FindDeviceResources.Id.guide);
        activateView = findView(FindDeviceResources.Id.activate_view);
        scrollView = findView(FindDeviceResources.Id.scrollView);
        // The cast requires the drawable resource to be an animated vector; the guide relies on
        // its start, stop and animation callbacks.
        guideDrawable = (AnimatedVectorDrawable) getResources().getDrawable(FindDeviceResources.Drawable2.find_device_lock_guide, null);
    }

    /**
     * Applies the open-state styling, then fills in the message, title, display id and emergency
     * link; all of these read the views bound by findViews.
     */
    private void setupViews() {
        wordsView.setMovementMethod(ScrollingMovementMethod.getInstance());
        phoneView.setMovementMethod(ScrollingMovementMethod.getInstance());
        paperView.setBackgroundColor(getPaperBackgroundColor());
        lockIconImage.setImageResource(getLockIconResId());
        activateButton.setVisibility(getActivateButtonVisibility());
        updateMessage();
        updateTitle();
        updateDisplayId();
        setupEmergencyCall();
        // Tells the batch job service that the message page has been created.
        BatchJobService.triggerNow(this, JobEvent.KEYGUARD_MSG_PAGE_CREATED);
    }

    /**
     * Sets the activate button to go to the unlock page, and builds the Wi-Fi hint so that only
     * its trailing clickable words open Wi-Fi settings.
     */
    private void setupOpenWifiText() {
        activateButton.setOnClickListener(v -> unlockDevice());
        try {
            String toClickSpan = getString(FindDeviceResources.StringRes.open_wifi_settings_click);
            // The clickable words are substituted into the prefix format; buildOpenWifiSpan
            // assumes they end the resulting text.
            String openWifiSettings = String.format(getString(FindDeviceResources.StringRes.open_wifi_settings_pre), toClickSpan);
            openWifiSettingsText.setTextColor(getColor(FindDeviceResources.Color2.lost_msg_50_gray));
            SpannableString openWifiSpan = buildOpenWifiSpan(openWifiSettings, toClickSpan);
            openWifiSettingsText.setText(openWifiSpan);
            openWifiSettingsText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps the span from flashing a colored background when
            // tapped.
            openWifiSettingsText.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            // If building the span fails (for example, when the click text is longer than the full
            // text, so the span start goes negative), the whole text view becomes the Wi-Fi
            // settings link instead.
            Logger.warn("build mOpenWifiSettingsText exception" + e);
            openWifiSettingsText.setOnClickListener(v -> openWifiSettingsPage());
        }
    }

    /**
     * Restores the open-state look and handlers that onClosed changed. setupEmergencyCall
     * re-attaches the call-button handler, and setupOpenWifiText re-attaches the activate handler,
     * replacing the guide handler that onClosed put on both.
     */
    @Override
    public void onOpened() {
        pageClosed = false;
        paperView.setBackgroundColor(getPaperBackgroundColor());
        guidePage.setVisibility(View.GONE);
        updateCallButton();
        emergencyCallView.setVisibility(View.VISIBLE);
        setupEmergencyCall();
        setupOpenWifiText();
        openWifiSettingsText.setVisibility(View.VISIBLE);
        displayIdView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the compact out-screen layout: smaller restyled text, padding that accounts for
     * the display cutout, and activate/call taps that open the looping guide animation instead of
     * unlocking or calling.
     */
    @Override
    public void onClosed() {
        pageClosed = true;
        guidePage.setVisibility(View.GONE);
        paperView.setBackgroundColor(getOutScreenBackgroundColor());
        emergencyCallView.setVisibility(View.GONE);
        lockIconImage.setVisibility(View.VISIBLE);
        activateButton.setBackgroundResource(FindDeviceResources.Drawable2.find_device_active);
        activateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        activateButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        activateButton.setSingleLine(false);
        activateButton.setMaxLines(2);
        lockIconTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        lockIconTitle.setTextColor(getResources().getColor(FindDeviceResources.Color2.text_title_color_out_screen));
        phoneView.setTextColor(getResources().getColor(FindDeviceResources.Color2.text_phone_color_out_screen));
        wordsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        wordsView.setTextColor(getResources().getColor(FindDeviceResources.Color2.lock_out_screen_background_text_color));
        wordsView.setGravity(Gravity.START);
        phoneView.setScrollBarSize(getResources().getDimensionPixelSize(FindDeviceResources.Dimen.lock_phone_view_scrollBar_size_out_screen));
        WindowManager windowManager = getSystemService(WindowManager.class);
        int padding = getResources().getDimensionPixelSize(FindDeviceResources.Dimen.lock_paper_view_padding);
        int leftPaddingExtra;
        int rightPaddingExtra;
        // Display cutout information exists only from API 29; older devices get no extra side
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout dc = windowManager.getDefaultDisplay().getCutout();
            if (dc != null) {
                // When the left bounding rect starts at a negative x, the widths are swapped: the
                // right cutout width pads the left side and the left width pads the right.
                // Otherwise each side uses its own width; a side without a cutout has an empty
                // rect, so it adds 0.
                if (dc.getBoundingRectLeft().left < 0) {
                    leftPaddingExtra = dc.getBoundingRectRight().width();
                    rightPaddingExtra = dc.getBoundingRectLeft().width();
                } else {
                    leftPaddingExtra = dc.getBoundingRectLeft().width();
                    rightPaddingExtra = dc.getBoundingRectRight().width();
                }
                Logger.warn("orientation=" + windowManager.getDefaultDisplay().getOrientation() + ", left="
                        + dc.getBoundingRectLeft() + ", right=" + dc.getBoundingRectRight());
            } else {
                leftPaddingExtra = 0;
                rightPaddingExtra = 0;
            }
        } else {
            leftPaddingExtra = 0;
            rightPaddingExtra = 0;
        }
        // For example, with a base padding of 16 px and a left cutout 80 px wide, the paper gets
        // 96 px on the left and 16 px on the right.
        paperView.setPadding(padding + leftPaddingExtra, padding, padding + rightPaddingExtra, padding);
        RelativeLayout.LayoutParams lll = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
        // The 360 dp cap is applied only when guideView's current width already exceeds it; before
        // the first layout, getWidth is 0, so the width is left as is.
        int maxWidth = (int) DimensionUtils.dpToPx(getApplicationContext(), 360f);
        if (guideView.getWidth() > maxWidth) {
            lll.width = maxWidth;
        }
        // The guide's margins use the same cutout extras as the paper padding, so the overlay
        // clears the same area.
        lll.leftMargin = leftPaddingExtra;
        lll.rightMargin = rightPaddingExtra;
        guideView.setLayoutParams(lll);
        scrollView.setPadding(0, scrollView.getPaddingTop(), 0, scrollView.getPaddingBottom());
        wordsView.setPadding(0, 0, 0, wordsView.getPaddingBottom());
        phoneView.setPadding(0, phoneView.getPaddingTop(), 0, phoneView.getPaddingBottom());
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) activateButton.getLayoutParams();
        ll.height = (int) DimensionUtils.dpToPx(this, 50f);
        activateButton.setLayoutParams(ll);
        phoneView.setTextColor(getResources().getColor(FindDeviceResources.Color2.text_phone_color_out_screen));
        // Drops the open-state handlers (unlock and Wi-Fi link) before the guide handler is
        // attached below.
        activateButton.setOnClickListener(null);
        openWifiSettingsText.setOnClickListener(null);
        openWifiSettingsText.setVisibility(View.GONE);
        displayIdView.setVisibility(View.GONE);
        guideImage.setImageDrawable(guideDrawable);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        // The guide handler shows the overlay and starts the animation. Its callback restarts the
        // drawable whenever it ends, so the animation loops until the overlay is dismissed and
        // stop is called.
        View.OnClickListener guideClickListener = v -> {
            guidePage.setVisibility(View.VISIBLE);
            guideDrawable.start();
            // Removing the previous callback before registering a new one keeps repeated taps from
            // stacking restart callbacks.
            guideDrawable.unregisterAnimationCallback(guideAnimationCallback);
            guideAnimationCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    guideDrawable.start();
                }
            };
            guideDrawable.registerAnimationCallback(guideAnimationCallback);
            // A tap on the overlay hides it and stops the drawable, ending the restart loop.
            guidePage.setOnClickListener(view -> {
                guidePage.setVisibility(View.GONE);
                guideDrawable.stop();
            });
            // A no-op handler makes guideView clickable, so a tap on it is consumed there and does
            // nothing.
            guideView.setOnClickListener(v1 -> {
            });
        };
        activateButton.setOnClickListener(guideClickListener);
        callButton.setOnClickListener(guideClickListener);
        // Margins are given in dp. The lock icon drops horizontal centering, and the words and
        // phone views are left-aligned with small top and right margins.
        setMarginsRemoveRule(lockIconView, 10, 0, RelativeLayout.CENTER_HORIZONTAL);
        setMarginsNoRule(lockIconTitle, 20, 0);
        setMarginsNoRule(scrollView, 8, 0);
        setMarginsRemoveRule(wordsView, 0, 0, RelativeLayout.CENTER_HORIZONTAL);
        setMarginsWithDp(wordsView, 0, 0, 10);
        setMarginsRemoveRule(phoneView, 10, 0, RelativeLayout.CENTER_HORIZONTAL);
        setMarginsWithDp(phoneView, 10, 0, 10);
        // Moves the activate area from below the content to the bottom of its parent, by removing
        // BELOW and adding ALIGN_PARENT_BOTTOM.
        setMarginsRemoveRule(activateView, 0, 0, RelativeLayout.BELOW);
        setMarginsAddRule(activateView, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM);
        setMarginsWithDp(activateButton, 0, 0, 0);
    }

    /**
     * The clicked view is ignored; only the call state captured when setupEmergencyCall ran
     * decides the action.
     */
    public final void onEmergencyCallClick(boolean isInCall, View b) {
        placeEmergencyCall(isInCall);
    }

    /**
     * Reads the message from device-protected storage, which is available before the user first
     * unlocks. A missing or empty entry gives a message with null words and phone, and showMessage
     * replaces those with default text. Malformed JSON is rethrown as a RuntimeException.
     */
    public final FindDeviceKeyguardMsg loadMessage() {
        final Context cx = createDeviceProtectedStorageContext();
        final SharedPreferences prefs = cx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String msgStr = prefs.getString(PREF_KEY_MESSAGE, null);
        if (TextUtils.isEmpty(msgStr)) {
            return new FindDeviceKeyguardMsg(null, null);
        }
        try {
            return FindDeviceKeyguardMsg.fromJSON(new JSONObject(msgStr));
        } catch (JSONException e) {
            throw new RuntimeException("Should not happen. ", e);
        }
    }

    /**
     * Asks the hosting keyguard window to switch to its "UNLOCK" page.
     */
    public final void unlockDevice() {
        getGuard().showPage("UNLOCK");
    }

    /**
     * During a call, brings the in-call screen forward without the dialpad; otherwise opens the
     * emergency dialer in a fresh task, marked as launched from a locked device.
     */
    public final void placeEmergencyCall(boolean isInCall) {
        //if incall, go to call screen. If not, go to dialer
        if (isInCall) {
            TelecomManager tm = TelecomManager.from(this);
            if (tm != null) {
                tm.showInCallScreen(/* showDialpad= */ false);
            }
        } else {
            Intent dialIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dialIntent.putExtra("is_device_locked", true);
            startActivity(dialIntent);
        }
    }

    /**
     * Hook for subclasses; the base page always shows the activate button.
     */
    public int getActivateButtonVisibility() {
        return View.VISIBLE;
    }

    /**
     * 0x4d alpha on black, so about 30% opaque (77/255); the open and closed states use the same
     * value here.
     */
    public int getPaperBackgroundColor() {
        return Color.argb(0x4d, 0x0, 0x0, 0x0);
    }

    public int getOutScreenBackgroundColor() {
        return Color.argb(0x4d, 0x0, 0x0, 0x0);
    }

    public int getLockIconResId() {
        return FindDeviceResources.Drawable2.find_device_keyguard_page_msg_lock;
    }

    /**
     * Evaluated each time updateTitle runs, so the account receiver can switch the title between
     * the lost and locked texts when an account is added or removed.
     */
    public int getTitleResId() {
        boolean hasAccount = AccountHelper.hasAccount(this);
        return hasAccount ? FindDeviceResources.StringRes.device_lost : FindDeviceResources.StringRes.device_locked;
    }

    public float getGuideOffset() {
        return 170;
    }

    /**
     * The homepage extra is added only on API 33 and later.
     */
    public final void addSettingsHomepageExtra(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.putExtra("is_from_settings_homepage", true);
        }
    }

    /**
     * Targets the Wi-Fi settings screen in the settings package, and starts it only if an activity
     * resolves; otherwise the tap does nothing. The extra tells settings it was opened from this
     * keyguard.
     */
    public final void openWifiSettingsPage() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setPackage("com.android.settings");
        List<ResolveInfo> al = pm.queryIntentActivities(intent, 0);
        if (al.size() > 0) {
            intent.putExtra("extra_show_on_finddevice_keyguard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            addSettingsHomepageExtra(intent);
            startActivity(intent);
        }
    }

    @NonNull
    public final SpannableString buildOpenWifiSpan(String openWifiSettings, String openWifiSettingsClick) {
        SpannableString spannableString = new SpannableString(openWifiSettings);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWifiSettingsPage();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in its own color with no underline, instead of the default link
                // styling.
                ds.setColor(getColor(FindDeviceResources.Color2.lost_msg_open_wifi_click));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, openWifiSettings.length() - openWifiSettingsClick.length(), openWifiSettings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Reloads the message from preferences on each call, so the newest saved number is dialed.
     * During a call, it shows the in-call screen; with no number, it only logs; otherwise it
     * places a tel: call with the extra that allows starting a call while the device is locked.
     */
    public final void callPhoneNumber(boolean isInCall) {
        Logger.info("-----onPhoneNumCall inCall=" + isInCall);
        FindDeviceKeyguardMsg msg = loadMessage();
        String phoneNum = msg.phone;
        TelecomManager tm = (TelecomManager) getSystemService(TELECOM_SERVICE);
        if (tm != null) {
            if (isInCall) {
                tm.showInCallScreen(false);
            } else if (phoneNum == null) {
                Logger.warn("-----onPhoneNumCall phoneNum=null");
            } else {
                Bundle extras = new Bundle();
                extras.putBoolean(EXTRA_START_CALL_WITH_DEVICE_LOCKED, true);
                tm.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, phoneNum, null), extras);
            }
        } else {
            Logger.warn("-----onPhoneNumCall TelecomManager tm=null");
        }
    }

    /**
     * Chooses default words when none are stored: the variant that mentions a phone is used when a
     * number exists. The phone view is hidden first and shown only for a non-empty number.
     */
    public void showMessage(FindDeviceKeyguardMsg message, TextView wordsTextView, TextView phoneTextView) {
        String words = message.words;
        String phoneNum = message.phone;
        if (TextUtils.isEmpty(words)) {
            if (TextUtils.isEmpty(phoneNum)) {
                words = getString(FindDeviceResources.StringRes.default_lock_msg_words);
            } else {
                words = getString(FindDeviceResources.StringRes.default_lock_msg_words_with_phone);
            }
        }
        wordsTextView.setText(words);
        phoneTextView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(phoneNum)) {
            // An 11-character number gets dashes after 3 and 7 digits. For example, "13812345678"
            // becomes "138-12345678", then "138-1234-5678", because the second insert at index 8
            // counts the first dash. Other lengths are shown unchanged.
            if (phoneNum.length() == PHONE_NUMBER_LENGTH) {
                StringBuilder number = new StringBuilder(phoneNum);
                number.insert(3, '-');
                number.insert(8, '-');
                phoneTextView.setText(number.toString());
            } else {
                phoneTextView.setText(phoneNum);
            }
            phoneTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the title when accounts change. Only senders holding
     * PERMISSION_ACCOUNT_POST_CHANGE can deliver this broadcast, and the receiver flag comes from
     * AndroidVersion.getMinSdkFlag.
     */
    public final void registerAccountReceiver() {
        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTitle();
            }
        };
        registerReceiver(accountChangeReceiver, new IntentFilter("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"),
                PERMISSION_ACCOUNT_POST_CHANGE, null, AndroidVersion.getMinSdkFlag());
    }

    /**
     * Re-evaluates call-button visibility on service-state changes (through the listener) and
     * SIM-state broadcasts (through simStateReceiver). The listener object is reused if it already
     * exists, but a new SIM receiver is created on each call.
     */
    public final void registerPhoneListeners() {
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    Logger.info("PhoneStateListener onServiceStateChanged: " + serviceState.getState());
                    updateCallButton();
                }
            };
        }
        Logger.info("register phoneStateListener");
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        simStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info("PhoneStateListener onReceive: " + intent);
                updateCallButton();
            }
        };
        registerReceiver(simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
    }

    /**
     * Refreshes the emergency link text (emergency call versus return to call) when the call state
     * changes. While the page is closed, it skips setupEmergencyCall, which would replace the call
     * button's guide handler with the dialing handler.
     */
    public final void registerPhoneStateReceiver() {
        phoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!pageClosed) {
                    setupEmergencyCall();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, intentFilter);
    }

    /**
     * Reads the display id, then enables calling while locked only if all three system packages
     * declare the meta-data flag as true. If any package is missing, the NameNotFoundException
     * leaves the feature off.
     */
    @Override
    public void onPrepare(Bundle data) {
        super.onPrepare(data);
        displayId = data.getString("key_display_id", "N/A");
        try {
            ApplicationInfo info1 = getPackageManager().getApplicationInfo("com.android.incallui", PackageManager.GET_META_DATA);
            boolean incalluiSupport = false;
            if (info1.metaData != null) {
                incalluiSupport = info1.metaData.getBoolean(META_SUPPORT_CALL_WITH_DEVICE_LOCKED, false);
                Logger.info("read incalluiSupport: " + incalluiSupport);
            }
            ApplicationInfo info2 = getPackageManager().getApplicationInfo("com.android.server.telecom", PackageManager.GET_META_DATA);
            boolean telecomSupport = false;
            if (info2.metaData != null) {
                telecomSupport = info2.metaData.getBoolean(META_SUPPORT_CALL_WITH_DEVICE_LOCKED, false);
                Logger.info("read telecomSupport: " + telecomSupport);
            }
            ApplicationInfo info3 = getPackageManager().getApplicationInfo("com.miui.securitycenter", PackageManager.GET_META_DATA);
            boolean securitycenterSupport = false;
            if (info3.metaData != null) {
                securitycenterSupport = info3.metaData.getBoolean(META_SUPPORT_CALL_WITH_DEVICE_LOCKED, false);
                Logger.info("read securitycenterSupport: " + securitycenterSupport);
            }
            supportCallWithDeviceLocked = incalluiSupport && telecomSupport && securitycenterSupport;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("read supportCallWithDeviceLocked exception" + e);
            supportCallWithDeviceLocked = false;
        }
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(FindDeviceResources.Layout.find_device_keyguard_page_msg, parent, false);
    }

    @Override
    public ViewPropertyAnimator createShowAnimator(View pageView) {
        return pageView.animate().alpha(1.0f);
    }

    @Override
    public ViewPropertyAnimator createHideAnimator(View pageView) {
        return pageView.animate().alpha(0.0f);
    }

    /**
     * Sets the title resource chosen by getTitleResId; it requires findViews to have run.
     */
    public final void updateTitle() {
        lockIconTitle.setText(getTitleResId());
    }

    /**
     * Reads the stored message and renders it; onCode relies on this after saving a new message.
     */
    public final void updateMessage() {
        showMessage(loadMessage(), wordsView, phoneView);
    }

    /**
     * Formats the unlock-number string with displayId, which is "N/A" when no id was supplied.
     */
    public final void updateDisplayId() {
        displayIdView.setText(getString(FindDeviceResources.StringRes.unlock_number, displayId));
    }

    /**
     * Sets the top, left and right margins, each converted with DimensionUtils.dpToPx and
     * truncated to an int. The view's layout params must be MarginLayoutParams, or the cast
     * throws.
     */
    public final void setMarginsWithDp(View view, int topMargin, int leftMargin, int rightMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(this, topMargin);
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(this, leftMargin);
        layoutParams.rightMargin = (int) DimensionUtils.dpToPx(this, rightMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Like setMarginsWithDp, but sets only the top and left margins; the right margin is left as
     * it was.
     */
    public final void setMarginsNoRule(View view, int topMargin, int leftMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(this, topMargin);
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(this, leftMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets the top and left margins, and removes the layout rule only when the params are
     * RelativeLayout's; under other parents, only the margins change.
     */
    public final void setMarginsRemoveRule(View view, int topMargin, int leftMargin, int rule) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(this, topMargin);
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(this, leftMargin);
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(rule);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Mirror of setMarginsRemoveRule that adds the rule (with no anchor) instead of removing it.
     */
    public final void setMarginsAddRule(View view, int topMargin, int leftMargin, int rule) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(this, topMargin);
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(this, leftMargin);
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(rule);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Order matters: findViews binds the fields that every later step uses, the receivers are
     * registered before the content is filled in, and the phone listeners are registered last.
     */
    @Override
    public void onViewReady(View pageView) {
        super.onViewReady(pageView);
        findViews();
        setupOpenWifiText();
        registerAccountReceiver();
        registerPhoneStateReceiver();
        // Disables automatic force-dark so the page's fixed colors are not inverted in dark mode.
        pageView.setForceDarkAllowed(false);
        setupViews();
        checkDeviceState();
        registerPhoneListeners();
    }

    @Override
    public void onViewUnbound(View pageView) {
        super.onViewUnbound(pageView);
        unregisterReceiver(accountChangeReceiver);
        unregisterReceiver(phoneStateReceiver);
        unregisterReceiver(simStateReceiver);
        guideDrawable.unregisterAnimationCallback(guideAnimationCallback);
        if (phoneStateListener != null) {
            Logger.info("unregister phoneStateListener");
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onDataUpdated(Bundle data) {
        super.onDataUpdated(data);
        displayId = data.getString("key_display_id", "N/A");
        updateDisplayId();
    }

    @Override
    public void onCode(int id, Bundle extra) {
        super.onCode(id, extra);
        if (id == 2) {
            try {
                final String jsonStr = extra.getString("notify_extra_key_update_message_content");
                saveMessage(FindDeviceKeyguardMsg.fromJSON(new JSONObject(jsonStr)));
                updateMessage();
            } catch (JSONException e) {
                throw new RuntimeException("Should not happen. ", e);
            }
        }
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences immediately, so an
     * immediate loadMessage already sees the new message.
     */
    public final void saveMessage(FindDeviceKeyguardMsg msg) {
        final Context cx = createDeviceProtectedStorageContext();
        final SharedPreferences prefs = cx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PREF_KEY_MESSAGE, msg.toJSON().toString()).apply();
    }

    /**
     * Returns false for one specific device name; otherwise, it defers to
     * NetworkUtils.supportsEmergencyCall.
     */
    public final boolean isEmergencyCallSupported() {
        if ("clover".equals(miui.os.Build.DEVICE)) {
            return false;
        }
        return NetworkUtils.supportsEmergencyCall(this);
    }

    /**
     * Returns false early without the coarse-location and phone-state permissions, or without a
     * service state. Otherwise it requires all four: in service, SIM ready,
     * supportCallWithDeviceLocked, and call-phone permission.
     */
    public boolean shouldShowCallButton() {
        boolean shouldShowCallButton = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
            Logger.info("showCallButton no permission");
            return false;
        }
        ServiceState serviceState = tm.getServiceState();
        if (serviceState == null) {
            Logger.warn("showCallButton tm.getServiceState() is null");
            return false;
        }
        int simState = tm.getSimState();
        boolean hasCallPhonePermission = PermissionUtil.hasCallPhonePermission(this);
        Logger.info("tm.getServiceState()=" + serviceState.getState());
        Logger.info("tm.getSimState()=" + simState);
        Logger.info("supportCallWithDeviceLocked: " + supportCallWithDeviceLocked);
        Logger.info("hasCallPhonePermission=" + hasCallPhonePermission);
        shouldShowCallButton = serviceState.getState() == ServiceState.STATE_IN_SERVICE && simState == TelephonyManager.SIM_STATE_READY && supportCallWithDeviceLocked && hasCallPhonePermission;
        return shouldShowCallButton;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as service
     * or SIM state changes.
     */
    public final void updateCallButton() {
        if (shouldShowCallButton()) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When emergency calls are unsupported, it hides the link and returns early, leaving the
     * call-button handler unchanged. Otherwise it labels the link by the current call state and
     * wires both click handlers.
     */
    public final void setupEmergencyCall() {
        if (!isEmergencyCallSupported()) {
            emergencyCallView.setVisibility(View.INVISIBLE);
            return;
        }
        boolean isInCall = false;
        String emergencyCallText;
        TelephonyManager tm =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            isInCall = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
        if (isInCall) {
            emergencyCallText = getString(FindDeviceResources.StringRes.return_to_call);
        } else {
            emergencyCallText = getString(FindDeviceResources.StringRes.emergency_call);
        }
        SpannableStringBuilder spannableText =
                new SpannableStringBuilder(emergencyCallText);
        // This underlined text is shown on the emergency call view.
        spannableText.setSpan(
                new UnderlineSpan(), 0, spannableText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        emergencyCallView.setText(spannableText);
        // The call button reads the call state at click time, unlike the emergency link below,
        // which uses the state captured when this method ran.
        callButton.setOnClickListener(v -> {
            boolean inPhoneCall = false;
            TelephonyManager tm1 =
                    (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (tm1 != null) {
                inPhoneCall = tm1.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            } else {
                Logger.warn("-----onPhoneNumCall TelephonyManager tm=" + tm1);
            }
            callPhoneNumber(inPhoneCall);
        });
        // An effectively final copy is needed to capture the value in the lambda;
        // phoneStateReceiver re-runs this method to refresh it when the call state changes.
        boolean inCall = isInCall;
        emergencyCallView.setOnClickListener(v -> onEmergencyCallClick(inCall, v));
    }
}
