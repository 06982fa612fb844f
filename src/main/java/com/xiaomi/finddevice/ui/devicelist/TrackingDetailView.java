/*
 * Shows a tracking-alert panel for an unknown nearby accessory, identified by an eid, inside a
 * bottom sheet over a map. The panel lets the user play a sound on the accessory, open a
 * precise-find fragment, trust the accessory or open its disable link. On construction it inflates
 * the layout, binds views and click handlers, and starts a core-server mission. That mission reads
 * broadcasts for the eid, resolves a source eid, loads stored accessory details and history, and
 * posts each result back to the view with post(). Noise state arrives through NoiseStateListener
 * callbacks, and a main-looper handler resets the sound card after a timeout. The noise listener
 * is added in bindViews and removed on detach.
 */
package com.xiaomi.finddevice.ui.devicelist;

import app.bluetooth.BleUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.track.TrackBusiness;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTask;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;
import com.xiaomi.finddevice.ui.FindDragContextView;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;
import com.xiaomi.finddevice.ui.preciselocation.BelsaDexFragment;
import com.xiaomi.finddevice.ui.v2map.V2MapView;
import com.xiaomi.finddevice.v2.SpStorage;

import app.device.common.TimeUtils;

import locator.precise.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import ble.broadcast.BroadcastDeviceStateManager;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.DetailDialog;
import miuix.cardview.HyperCardView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bluetooth.NavigationBarUtils;
import app.bluetooth.UIUtils;

import app.proxy.Logger;

import bottomsheet.BottomSheetActionManager;
import bottomsheet.BottomSheetModalUIHelper;
import bottomsheet.CustomBottomSheetAdapter;

import app.ui.compat.ViewAccessibilityUtils;

import util.ScreenUtils;

import compat.ContextPermissions;

public class TrackingDetailView extends FindDragContextView implements NoiseStateListener, CustomBottomSheetView.RegionChangeListener, BottomSheetActionManager.BackInterceptor {

    public static final String TAG = "TrackingDetailView";
    /**
     * Fallback delay of 60,000 ms after a sound request; if no start callback clears it, the sound
     * card returns to its idle look.
     */
    public final long NOISE_DURATION_TIME = 60 * 1000L;
    private static final int MSG_UPDATE_DEVICE_DETAIL = 1;
    /**
     * Identifier of the tracked broadcast; used to look up broadcasts and passed with trackFid to
     * every noise start and stop call.
     */
    public final String eid;
    public final int defaultValue = 1;
    public String componentId;
    /**
     * Derived as "track_fid_" plus the eid, so eid "abc" gives "track_fid_abc"; noise callbacks
     * are acted on only when their fid equals this value.
     */
    public final String trackFid;
    /**
     * Dismissed and cleared on detach if set.
     */
    public DetailDialog dialog;
    // 配置
    public String disableUrl = "";
    public String deviceName = "";
    public String deviceType = "";
    public String imageUrl = "";
    /**
     * Command codes parsed from the stored "supportCMD" JSON array; cleared and refilled each time
     * stored details are found, then passed to the precise-find device.
     */
    public List<Integer> supportedCommands = new ArrayList<>();
    /**
     * Set when a sound request is sent and cleared by stop, error or finish; exitTracking reads it
     * to decide whether sound must be stopped first.
     */
    public boolean isNoising;
    /**
     * Found by loadTrackData as the first non-empty source eid among the eid's broadcasts; it keys
     * the stored JSON and the history lookup, and stays null if none is found.
     */
    public String sourceEid;
    /**
     * Runs on the main looper, so its delayed runnables can touch views; it is shared by the 60 s
     * fallback and the onStartNoise reset, and clearing all callbacks cancels both.
     */
    public final Handler handler;
    public View contentLayout;
    public TextView deviceNameView;
    public CustomBottomSheetView bottomSheet;
    public View belsaDexContainer;
    public HyperCardView playSoundCard;
    public ImageView playSoundImage;
    public ProgressBar playSoundLoading;
    public TextView playSoundText;
    public TextView playSoundTextTip;

    public View belsaDexIcon;

    public V2MapView mapView;

    public View closeButton;

    public TextView firstRecord;

    public TextView lastRecord;
    // 位置信息列表
    public List<HistoryLocationInfo> historyList;
    public TextView deviceHint;

    public View noMoreReminders;
    public TextView stopTag;
    /**
     * Dismissed and cleared on detach if set.
     */
    public AlertDialog alertDialog;

    /**
     * Fields are assigned before initView because initView starts loadTrackData, whose mission
     * reads eid.
     */
    public TrackingDetailView(Context context, String eid, String componentId, V2MapView mapView) {
        super(context, null);
        this.handler = new Handler(Looper.getMainLooper(), TrackingDetailView::handleMessage);
        this.eid = eid;
        this.componentId = componentId;
        this.mapView = mapView;
        this.trackFid = "track_fid_" + this.eid;
        initView();
    }

    /**
     * Returning false lets any message fall through to Handler.handleMessage, which does nothing
     * by default.
     */
    public static boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Inflates the layout into this view, then binds views and handlers before loading data, so
     * the posted UI updates find their views set.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.device_tracking_info, this, true);
        bindViews();
        bindClickListeners();
        loadTrackData();
    }

    private void bindViews() {
        contentLayout = findViewById(R.id.ll_content);
        playSoundCard = findViewById(R.id.play_sound_container);
        playSoundImage = findViewById(R.id.play_sound_img);
        deviceNameView = findViewById(R.id.device_name);
        playSoundLoading = findViewById(R.id.play_sound_loading);
        playSoundText = findViewById(R.id.play_sound_text);
        playSoundTextTip = findViewById(R.id.play_sound_text_tip);
        belsaDexIcon = findViewById(R.id.iv_precise_find);
        closeButton = findViewById(R.id.close_button);
        belsaDexContainer = findViewById(R.id.precise_find_container);
        firstRecord = findViewById(R.id.first_record);
        lastRecord = findViewById(R.id.last_record);
        deviceHint = findViewById(R.id.device_hint);
        noMoreReminders = findViewById(R.id.no_more_reminders);
        stopTag = findViewById(R.id.stop_tag);
        // Screen readers announce the close control as a Button with the confirm-close string,
        // whatever its layout type.
        closeButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getContext().getString(R.string.find_device_status_guide_close_phone_find__button_confirm));
                info.setClassName(Button.class.getName());
            }
        });
        belsaDexContainer.setVisibility(VISIBLE);
        belsaDexContainer.setOnClickListener(belsaDexClickListener);
        // Registers for noise callbacks at creation; onDetachedFromWindow removes the listener
        // again.
        NoiseBusiness.getInstance(Application.getCurrent()).addListener(this);
        ViewAccessibilityUtils.setAccessibilityButton(closeButton);
        // Sets a placeholder name first; showFirstRecord later replaces it with the stored device
        // name.
        deviceNameView.setText(Application.getCurrent().getString(R.string.other_xiaomi_tag, Application.getCurrent().getString(R.string.items_page)));
        // On phones that are neither pads nor wide screens, the hint is lifted by 47 dp more.
        if (!ScreenUtils.isPadDevice(getContext()) && !CustomBottomSheetAdapter.isWideScreen(getContext())) {
            ((RelativeLayout.LayoutParams) deviceHint.getLayoutParams()).bottomMargin += (int)UIUtils.dpToPxForDialog(getContext(), 47);
        }
    }

    private void bindClickListeners() {
        playSoundCard.setOnClickListener(this::onPlaySoundClick);
        closeButton.setOnClickListener(this::onBackClick);
        noMoreReminders.setOnClickListener(this::onNoMoreRemindersClick);
        stopTag.setOnClickListener(this::onDisableUrlClick);

    }

    /**
     * The mission body runs through CoreServer, and every view change goes through post(). Data is
     * loaded in order: last record from the eid's broadcasts, then source eid, stored details,
     * first record from the source eid's broadcasts, and finally track history for the map. Each
     * step after the source eid is skipped when that eid or its broadcasts are missing.
     */
    public final void loadTrackData() {
        CoreServer.getInstance().executeMission(new SingleTaskMission(new SingleTask() {
            @Override
            public void runWhitOutFinish() {
                List<FindMyBroadcast> allEndBroadcasts = BroadcastDeviceStateManager.getInstance().getBroadcastsByEid(eid);
                if (!allEndBroadcasts.isEmpty()) {
                    // The first element of the eid's list is read as the latest update; a null
                    // time falls back to the current time.
                    Long lastUpdateTime = allEndBroadcasts.get(0).getLastUpdateTime();
                    lastUpdateTime = lastUpdateTime == null ? System.currentTimeMillis() : lastUpdateTime;
                    String yMdHmStr = TimeUtils.formatDateMinute(lastUpdateTime);
                    String lastRecord = Application.getCurrent().getString(R.string.last_record, yMdHmStr);
                    post(() -> showLastRecord(lastRecord));
                    // Removes entries from the returned list until one gives a non-empty source
                    // eid or the list runs out; a sourceEid already set from an earlier call stops
                    // the loop at once.
                    while (!allEndBroadcasts.isEmpty() && TextUtils.isEmpty(sourceEid)) {
                        FindMyBroadcast broadcast = allEndBroadcasts.remove(0);
                        sourceEid = broadcast.getSourceEid();
                    }
                } else {
                    String record = Application.getCurrent().getString(R.string.last_record, " --");
                    post(() -> showEmptyLastRecord(record));
                }
                Logger.e("source Id " + sourceEid);
                if (TextUtils.isEmpty(sourceEid)) {
                    return;
                }
                // Stored details are a JSON object saved under the key prefix plus the source eid;
                // onTrustConfirmed writes an empty string here, which makes this parse step skip.
                String textJson = SpStorage.getString(Application.getCurrent(), "sp_key_track_eid_hash" + sourceEid);
                Logger.d("track json: " + textJson);
                if (!TextUtils.isEmpty(textJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(textJson);
                        disableUrl = jsonObject.optString("disableUrl");
                        deviceName = jsonObject.optString("deviceName");
                        deviceType = jsonObject.optString("deviceType");
                        imageUrl = jsonObject.optString("imageUrl");
                        String optString = jsonObject.optString("supportCMD");
                        // Cleared before adding, so repeated loads replace the commands instead of
                        // appending duplicates.
                        supportedCommands.clear();
                        supportedCommands.addAll(parseIntList(optString));
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
                List<FindMyBroadcast> broadcasts = BroadcastDeviceStateManager.getInstance().getBroadcastsBySourceEid(sourceEid);
                if (broadcasts.isEmpty()) {
                    Logger.e("source Id List is Empty");
                    return;
                }
                // The last element of the source eid's list is read as the earliest update; a null
                // time becomes 0, which formats as the epoch.
                Long firstUpdateTime = broadcasts.get(broadcasts.size() - 1).getLastUpdateTime();
                firstUpdateTime = firstUpdateTime == null ? 0L : firstUpdateTime;
                String yMdHmStr = TimeUtils.formatDateMinute(firstUpdateTime);
                String firstRecord = Application.getCurrent().getString(R.string.first_record, yMdHmStr);
                post(() -> showFirstRecord(firstRecord));
                // History arrives through a callback, and postHistory moves it onto the view
                // thread before the map draws it.
                TrackBusiness.getInstance().getTrackLocationList(sourceEid, (historyLocationInfoList) -> postHistory(historyLocationInfoList));
            }

            public final void showLastRecord(String string) {
                lastRecord.setText(string);
            }

            public final void showEmptyLastRecord(String string) {
                lastRecord.setText(string);
            }

            public final void showFirstRecord(String string) {
                firstRecord.setText(string);
                // The stop label depends on the stored device type: earphone and tag types each
                // get their own text, and any other type keeps the layout text.
                if ("mi_earphones".equals(deviceType)) {
                    stopTag.setText(TrackingDetailView.this.getContext().getText(R.string.stop_earphone));
                } else if ("mi_tag".equals(deviceType)) {
                    stopTag.setText(TrackingDetailView.this.getContext().getText(R.string.stop_tag));
                }
                deviceNameView.setText(Application.getCurrent().getString(R.string.other_xiaomi_tag, deviceName));
            }

            public final void postHistory(List<HistoryLocationInfo> historyList) {
                post(() -> showHistory(historyList));
            }

            public final void showHistory(List<HistoryLocationInfo> historyList) {
                showHistoryOnMap(historyList);
            }

        }, null, "trackLoadData"));
    }

    /**
     * Returns early on a null fid or componentId. Off the main thread it reposts itself through
     * attachTrackingDevice, so the listener is always added on the main thread; the fid and
     * componentId are not stored.
     */
    public void bindTrackingDevice(final String fid, String componentId) {
        if (fid == null || componentId == null) {
            return;
        }
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            post(() -> attachTrackingDevice(fid, componentId));
            return;
        }
        NoiseBusiness.getInstance(Application.getCurrent()).addListener(this);
    }

    public final void attachTrackingDevice(String fid, String componentId) {
        bindTrackingDevice(fid, componentId);
    }

    /**
     * Height is the larger of the sheet's visible region and the content's minimum. For example, a
     * region of 800 px and a minimum of 900 px give 900. Layout params change only when the value
     * differs, which avoids a redundant layout request on every region change. It does nothing
     * until a bottom sheet has been found.
     */
    public final void updateHeight() {
        if (bottomSheet != null) {
            int baseHeight = bottomSheet.getVisibilityRegionHeight();
            // Minimum is the content, stop label and hint heights plus the navigation bar height
            // and a dimension margin.
            int minHeight = (int) (contentLayout.getHeight() + stopTag.getHeight() + deviceHint.getHeight() + NavigationBarUtils.getNavigationBarHeight(getContext()) + getContext().getResources().getDimension(R.dimen.track_detail_stop_min_height_margin));
            final int height = Math.max(baseHeight, minHeight);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (height != layoutParams.height) {
                layoutParams.height = height;
                setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Walks up the parents until it finds a CustomBottomSheetView. It stops without a result at
     * the top of the view hierarchy, where the parent is no longer a ViewGroup. It finds nothing
     * before the view has been added to a hierarchy.
     */
    public final void findBottomSheet() {
        View view = this;
        ViewGroup parent = (ViewGroup) view.getParent();
        while (parent != null) {
            if (parent instanceof CustomBottomSheetView) {
                bottomSheet = (CustomBottomSheetView) parent;
                return;
            }

            if (parent.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) parent.getParent();
            } else {
                return;
            }
        }
    }

    public final void showHistoryOnMap(List<HistoryLocationInfo> addressList) {
        mapView.showTrackHistory(addressList, imageUrl);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Always reports that it cannot scroll, so vertical drags are left to the enclosing sheet.
        return false;
    }

    @Override
    public void onRegionChanged(int regionHeight, int regionWidth) {
        // Called by the bottom sheet as its visible region changes, so the panel keeps filling at
        // least that region.
        updateHeight();
    }

    /**
     * A SingleClickListener that opens the precise-find fragment over the whole activity content.
     */
    public final SingleClickListener belsaDexClickListener = new SingleClickListener() {

        // Clears the opening flag only while the activity is alive, since the delayed reset may
        // run after it has finished.
        private static void resetActivityState(FindMainActivity context) {
            if (!context.isFinishing() && !context.isDestroyed()) {
                context.setBelsaDexOpening(false);
            }
        }

        @Override
        public void onSingleClick(View v) {
            Logger.i(TAG, "PCF_ track belsadex onSingleClick");
            Context context = v.getContext();
            // Needs an AppCompatActivity context for its fragment manager; a finishing or
            // destroyed activity is ignored.
            if (!(context instanceof AppCompatActivity)) {
                return;
            }
            AppCompatActivity activity = (AppCompatActivity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            boolean fragmentRef = activity instanceof FindMainActivity;
            if (fragmentRef) {
                BottomSheetModalUIHelper bottom = ((FindMainActivity) activity).getBottomSheetHelper();
                // If the main activity's sheet refuses to hide, the fragment is not opened.
                if (bottom != null && !bottom.hideBottomSheet()) {
                    Logger.e(TAG, "onSingleClick hideBottomSheet false");
                    return;
                }
            }

            // 获取iv_precise_find的位置和宽度
            int[] location = new int[2];
            // Screen position and width of the icon are passed to the fragment as its start point
            // and size.
            belsaDexIcon.getLocationOnScreen(location);
            int belsaDexStartX = location[0];
            int belsaDexStartY = location[1];
            int belsaDexSize = belsaDexIcon.getWidth();

            if (fragmentRef) {
                FindMainActivity c = (FindMainActivity) activity;
                // Marks precise find as opening and clears the mark 1000 ms later on the main
                // looper.
                c.setBelsaDexOpening(true);
                // init a timer to do something delayed time is 1 second later
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    resetActivityState(c);
                }, 1000);
            }
            // Builds a device from trackFid, the stored name, type and commands, adds the
            // componentId and eid, and passes whether the sound card is currently activated.
            BelsaDexFragment cFragment = BelsaDexFragment.Companion.newInstance(DeviceExtensionsKt.toDeviceWithComponent(DeviceExtensionsKt.fakeFDevice(trackFid, deviceName, deviceType, supportedCommands), componentId, eid), belsaDexStartX, belsaDexStartY, belsaDexSize, playSoundCard.isActivated());
            // Added over android.R.id.content with a back-stack entry, so Back pops the fragment
            // instead of leaving the screen.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, cFragment)
                    .addToBackStack(null)
                    .commit();
        }
    };

    private void onPlaySoundClick(View v) {
        Logger.d("detail view playSoundCard click eid:" + eid + ",componentId: " + componentId);
        toggleNoise();
    }

    /**
     * With Bluetooth closed it only shows a toast. An activated card means sound is playing, so
     * this branch stops it; otherwise it starts sound. Both paths show the spinner, and the 60 s
     * fallback restores the idle look if no start callback clears it first.
     */
    private void toggleNoise() {
        if (BleUtil.isBluetoothClosed(getContext())) {
            Toast.makeText(getContext(), getContext().getText(R.string.bluetooth_not_open), Toast.LENGTH_SHORT).show();
            return;
        }
        isNoising = true;
        if (playSoundCard.isActivated()) {
            setNoiseLoading(true);
            NoiseBusiness.getInstance(Application.getCurrent()).stopTrackModeNoise(trackFid, eid, false);
        } else {
            setNoiseLoading(false);
            NoiseBusiness.getInstance(Application.getCurrent()).doTrackModeNoise(trackFid, eid);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNoiseUi(false);
            }
        }, NOISE_DURATION_TIME);
    }

    /**
     * The argument becomes the card's activated state and picks the spinner tint. The card stays
     * unclickable until updateNoiseUi runs from a callback, error or timeout.
     */
    private void setNoiseLoading(boolean isStop) {
        playSoundCard.setActivated(isStop);
        playSoundImage.setVisibility(View.GONE);
        playSoundLoading.setVisibility(View.VISIBLE);
        if (isStop) {
            playSoundLoading.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.noise_btn_color)));
        } else {
            playSoundLoading.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(R.color.noising)));
        }
        playSoundTextTip.setText(getContext().getText(R.string.play_audio_status_connecting));

        playSoundCard.setClickable(false);
    }

    /**
     * True draws the playing look: activated card, blue shadow, white text and stop icon. False
     * draws the idle look: inactive card, black shadow, dark text and start icon. Both hide the
     * spinner and make the card clickable again.
     */
    private void updateNoiseUi(boolean toFinish) {
        playSoundLoading.setVisibility(View.GONE);
        playSoundImage.setVisibility(View.VISIBLE);
        playSoundCard.setClickable(true);
        if (toFinish) {
            playSoundCard.setActivated(true);
            playSoundCard.setShadowColor(ContextPermissions.getColor(getContext(), R.color.noising_shadow_blue));
            playSoundCard.setShadowDy(6);
            playSoundCard.setShadowRadiusDp(30);
            playSoundText.setTextColor(getContext().getColor(R.color.white));
            playSoundTextTip.setTextColor(getContext().getColor(R.color.text_color_trans_white));
            playSoundTextTip.setText(getContext().getText(R.string.play_audio_status_playing));
            playSoundImage.setImageDrawable(ContextPermissions.getDrawable(getContext(), R.drawable.ic_stop_noise));
            playSoundText.setText(getContext().getText(R.string.stop_noising));
        } else {
            playSoundCard.setActivated(false);
            playSoundCard.setShadowColor(ContextPermissions.getColor(getContext(), R.color.noising_shadow_black));
            playSoundImage.setImageDrawable(ContextPermissions.getDrawable(getContext(), R.drawable.start_ring));
            playSoundText.setText(getContext().getText(R.string.start_noise));
            playSoundText.setTextColor(getContext().getColor(R.color.text_color_black_prue));
            playSoundTextTip.setText(getContext().getText(R.string.play_audio_status_close));
            playSoundTextTip.setTextColor(getContext().getColor(R.color.device_detail_info_sub_color));
        }
    }

    // Shows the sound card in its greyed-out, non-clickable state while no noise is playing
    private void showNoiseUnavailable() {
        if (!isNoising) {
            playSoundImage.setVisibility(View.VISIBLE);
            playSoundLoading.setVisibility(View.GONE);
            playSoundCard.setClickable(false);
            playSoundImage.setImageDrawable(ContextPermissions.getDrawable(getContext(), R.drawable.ic_start_noise_gary));
            playSoundText.setTextColor(getResources().getColor(R.color.detail_play_cannot_play_color));
            playSoundTextTip.setTextColor(getResources().getColor(R.color.detail_play_tip_color));
        }
    }

    private void onBackClick(View v) {
        Logger.d("detail view backView click eid:" + eid + ",componentId: " + componentId);
        exitTracking();
    }

    /**
     * Stops sound with disconnect set if a request is active, leaves map track mode, then
     * dismisses the sheet. The context must be a FindMainActivity, or the cast throws.
     */
    public void exitTracking() {
        if (isNoising) {
            stopTrackNoise(true);
        }
        mapView.exitTrackMode();
        BottomSheetModalUIHelper bottom = ((FindMainActivity) getContext()).getBottomSheetHelper();
        if (bottom != null) {
            bottom.dismissBottomSheet();
        }
    }

    /**
     * Tells the noise business to stop, then resets local state and the card at once without
     * waiting for a callback.
     */
    public void stopTrackNoise(boolean disconnect) {
        NoiseBusiness.getInstance(Application.getCurrent()).stopTrackModeNoise(trackFid, eid, disconnect);
        isNoising = false;
        updateNoiseUi(false);
    }

    /**
     * Title and message come from the stored device type; any other type shows the dialog with
     * empty strings. The dialog cannot be cancelled, so the user must press one of the two
     * buttons.
     */
    private void onNoMoreRemindersClick(View v) {
        String tipMessage = "";
        String tipTitle = "";
        if ("mi_tag".equals(deviceType)) {
            tipMessage = Application.getCurrent().getString(R.string.trust_this_thing_message);
            tipTitle = Application.getCurrent().getString(R.string.trust_this_thing);
        } else if ("mi_earphones".equals(deviceType)) {
            tipMessage = Application.getCurrent().getString(R.string.trust_this_earphone_message);
            tipTitle = Application.getCurrent().getString(R.string.trust_this_earphone);
        }

        // dialog
        new AlertDialog.Builder(getContext()).setTitle(tipTitle).setMessage(tipMessage).setPositiveButton(getContext().getString(R.string.trust), (dialog, which) -> onTrustConfirmed(dialog, which)).setNegativeButton(getContext().getString(R.string.erase_data_timeout_dialog_positive_button), (dialog, which) -> ignoreDialogClick(dialog, which)).setCancelable(false).create().show();
    }

    /**
     * Does nothing, so the negative button only closes the dialog.
     */
    public static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    /**
     * Trusts the accessory by eid, then blanks its stored details so a later load finds no JSON,
     * then leaves tracking the same way as the close button.
     */
    public final void onTrustConfirmed(DialogInterface dialog, int which) {
        TrackBusiness.getInstance().trustTrackAccessory(eid);
        SpStorage.saveString(Application.getCurrent(), "sp_key_track_eid_hash" + sourceEid, "");
        Logger.d("detail view backView click eid:" + eid + ",componentId: " + componentId);
        exitTracking();
    }

    private void onDisableUrlClick(View view) {
        // The link is opened only when the stored details supplied a non-empty disableUrl.
        if (!TextUtils.isEmpty(disableUrl)) {
            openUrl(disableUrl);
        } else {
            Logger.e("disableUrl is null");
        }
    }

    /**
     * Parses a JSON array of integers and returns a new list; null, blank or invalid input gives
     * an empty list. For example, "[1,3,5]" gives [1, 3, 5]. In "[1,\"x\"]" the second element
     * fails getInt, and the error is logged after 1 was added, so [1] is returned.
     */
    public final List<Integer> parseIntList(String string) {
        Logger.d(string);
        List<Integer> list = new ArrayList<>();
        if (string == null || string.trim().isEmpty()) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getInt(i));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e("jsonStringToList error! " + exception);
        }
        Logger.d(list);
        return list;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent through the view's context.
     */
    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }

    /**
     * The parent chain exists only once the view is attached, so the sheet is looked up here. The
     * view then registers for region changes and sizes itself at once.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.bottomSheet == null) {
            findBottomSheet();
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.addOffsetListener(this);
        }
        updateHeight();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        NoiseBusiness.getInstance(Application.getCurrent()).removeListener(this);
        DeviceListBusiness.getInstance().setDeviceDetailUpdateListener(null);
        handler.removeMessages(MSG_UPDATE_DEVICE_DETAIL);
        updateNoiseUi(false);
        Logger.d("onDetachedFromWindow device is null");
    }

    /**
     * Back always exits tracking and is reported as consumed.
     */
    @Override
    public boolean shouldInterceptBack() {
        exitTracking();
        return true;
    }

    @Override
    public void onStartNoise(String fid, long remainSeconds) {
        Logger.d(TAG, "PCF_ onStartNoise");
        // Clears every pending runnable on the shared handler, including the 60 s fallback, even
        // when the fid is for another device.
        handler.removeCallbacksAndMessages(null);
        if (trackFid.equals(fid)) {
            updateNoiseUi(true);
            // Schedules the return to idle using the remaining time from the callback as the
            // postDelayed delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNoiseUi(false);
                }
            }, remainSeconds);
        }
    }

    @Override
    public void onNoiseError(String fid, int errorCode) {
        Logger.e(TAG, "PCF_ on noise error, code is " + errorCode);
        // The request flag is cleared for any fid; the error toast and reset happen only for this
        // view's trackFid.
        isNoising = false;
        if (trackFid.equals(fid)) {
            showNoiseError(errorCode);
        }
    }

    /**
     * Each of four error codes shows its own toast, and other codes show none. Every code then
     * resets the card to idle and cancels pending handler runnables.
     */
    private void showNoiseError(int errorCode) {
        if (errorCode == 86412) {
            Toast.makeText(getContext(), getContext().getText(R.string.noise_conflict), Toast.LENGTH_LONG).show();
        } else if (errorCode == -998) {
            Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_LONG).show();
        } else if (errorCode == -996) {
            Toast.makeText(getContext(), R.string.noise_connect_error, Toast.LENGTH_LONG).show();
        } else if (errorCode == -997) {
            Toast.makeText(getContext(), R.string.noise_error, Toast.LENGTH_LONG).show();
        }

        updateNoiseUi(false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFinishNoise(String fid) {
        Logger.d(TAG, "PCF_ onFinishNoise");
        // The flag is cleared for any fid, but the card is reset only when the finished fid is
        // this view's trackFid.
        isNoising = false;
        if (trackFid.equals(fid)) {
            updateNoiseUi(false);
        }
    }
}
