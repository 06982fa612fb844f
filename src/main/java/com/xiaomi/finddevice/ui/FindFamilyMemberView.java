/*
 * Shows the shared family-member list inside a bottom sheet and keeps this view's height and
 * empty-state icon in step with the sheet's size. After construction the view shows a loading
 * state and registers an update listener on the shared-member business singleton. Each update, or
 * an error with no data, posts a one-second delayed task that hides the loading view and switches
 * between the list and the empty state. While attached, a main-thread message loop rebinds the
 * adapter every minute. Adding a member binds to a remote service and sends it a Messenger message
 * carrying a fixed bundle once connected.
 */
package com.xiaomi.finddevice.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.proxy.Logger;
import app.stat.StatTracker;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;
import app.map2.FamilyChangeListener;
import androidx.annotation.Nullable;
import net.dalvebex.ConnectivityHelper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import miuix.animation.Folme;
import miuix.recyclerview.widget.RecyclerView;

/**
 * Implements RegionChangeListener so the enclosing CustomBottomSheetView can push its heights into
 * onRegionChanged; the listener is added in attachToBottomSheet and onAttachedToWindow and removed
 * in onDetachedFromWindow.
 */
public class FindFamilyMemberView extends FrameLayout implements CustomBottomSheetView.RegionChangeListener {
    public static final String TAG = "FindFamilyMember";

    /**
     * Serves both as the what-code of the local one-minute refresh loop and as the what of the
     * message sent to the bound service.
     */
    public static final int MSG_REFRESH = 1;
    /**
     * Action and package used to build the bind intent; setting the package limits resolution to
     * that one package.
     */
    public static final String ACTION_ADD_MEMBER = "com.miui.cloudservice.add_member";
    public static final String CLOUD_SERVICE_PACKAGE = "com.miui.cloudservice";

    /**
     * Sent twice in the share bundle, as both indexList and defaultCheckedIndexList.
     */
    public static final int[] INDEX_LIST = new int[] {0, 1};
    /**
     * Delay between a member update or error and hiding the loading view.
     */
    public static final long POST_DELAY_MS = 1000;
    public static final String SHARE_CONTENT_STR = "";
    public static final String EXTRA_INFO = "";

    /**
     * BIND_AUTO_CREATE has the system create the service if needed and keep it while this binding
     * exists.
     */
    public static final int BIND_FLAG = Context.BIND_AUTO_CREATE;
    public static final String RES_ID = "micloudfind";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SUB_RES_ID = "micloudfind";

    public interface ShareMemberClickListener {
        /**
         * shareMember click listener
         * @param  shareInfo shareInfo
         */
        void onShareMemberClick(ShareInfo shareInfo);
    }

    public RecyclerView memberListView;
    public View loadingView;
    public RelativeLayout emptyStateLayout;
    public TextView addressText;
    public ImageView addMemberIcon;
    public TextView addMemberText;
    public ImageView backToListIcon;
    public ShareMemberClickListener clickListener;
    public Context context;
    public FamilyMemberAdapter memberAdapter;
    /**
     * The view installs its member update listener on this instance and clears it with null in
     * releaseResources.
     */
    public SharedMemberBusiness sharedMemberBusiness = SharedMemberBusiness.getInstance();
    /**
     * Non-null only after onServiceConnected and until a disconnect or unbind; sendShareMessage
     * needs it non-null.
     */
    public Messenger serviceMessenger;
    public ImageView emptyStateIcon;
    public TextView emptyStateText;
    public int emptyIconHeight;
    public int emptyStateMarginTop;
    public int findMyShareMarginTop;
    public int emptyIconMarginTop;
    public CustomBottomSheetView bottomSheetView;
    /**
     * Carries the delayed hide-loading tasks; releaseResources removes every pending callback on
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read while fields initialize, after the superclass constructor, so getResources already
     * works; attachToBottomSheet compares the sheet's half height against it.
     */
    public float minHalfHeight = getResources().getDimension(R.dimen.min_half_height);
    public FamilyChangeListener familyChangeListener;
    /**
     * Null means the initial empty-state layout is still undecided; attachToBottomSheet settles it
     * once, and only the false state drives the alpha fade from sheet height.
     */
    public Boolean isExpanded;

    /**
     * Set to true as soon as bindService returns true, before the connection callback arrives, so
     * it can be true while serviceMessenger is still null.
     */
    public boolean serviceBound = false;

    // 用于记录是否使用 expandedHeight 的标志
    public boolean useExpandedHeight = false;

    /**
     * The callback runs on the main looper; returning false lets Handler.handleMessage run after
     * it as well.
     */
    public Handler messageHandler = new Handler(
            Looper.getMainLooper(),
            this::handleRefreshMessage);

    private boolean handleRefreshMessage(Message message) {
        if (message.what == MSG_REFRESH) {
            scheduleAdapterRefresh();
        }
        return false;
    }

    // 刷新列表，并在一分钟后再次刷新
    @SuppressLint("NotifyDataSetChanged")
    public final void scheduleAdapterRefresh() {
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        messageHandler.removeMessages(MSG_REFRESH);
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH, 60000L);
    }

    public FindFamilyMemberView(Context context) {
        this(context, null);
    }

    public FindFamilyMemberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindFamilyMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A view under construction has no parent yet, so the attachToBottomSheet call inside
        // initViews finds no sheet; onAttachedToWindow repeats it once a parent exists.
        initViews(context);
    }

    /**
     * Inflation must come first so every findViewById finds its child, and the dimensions must be
     * read before registerMemberUpdateListener, which already touches the empty state.
     */
    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context)
                .inflate(R.layout.view_find_family_member, this, true);

        // 初始化视图
        addressText = findViewById(R.id.share_name);
        emptyStateLayout = findViewById(R.id.empty_state);
        loadingView = findViewById(R.id.loading); // 初始化 loading
        emptyStateIcon = findViewById(R.id.share_member_empty_iv);
        emptyStateText = findViewById(R.id.share_member_empty_tv);
        // Each dimension is cast to int, dropping any fractional pixel.
        emptyIconHeight = (int) getContext().getResources()
                .getDimension(R.dimen.share_list_empty_icon_height);
        emptyStateMarginTop = (int) getContext().getResources()
                .getDimension(R.dimen.empty_state_margin_top);
        findMyShareMarginTop = (int) getContext().getResources()
                .getDimension(R.dimen.text_find_my_share_margin_t);
        emptyIconMarginTop = (int) getContext().getResources()
                .getDimension(R.dimen.share_list_empty_icon_margin_top);

        addMemberIcon = findViewById(R.id.image_add_member);
        addMemberIcon.setOnClickListener(this::onAddMemberClick);
        addMemberText = findViewById(R.id.text_add_member);
        addMemberText.setOnClickListener(this::onAddMemberTextClick);
        backToListIcon = findViewById(R.id.image_back_list);
        backToListIcon.setOnClickListener(this::onBackToListClick);
        // Gives the two add-member controls and the back icon a touch-press tint.
        Folme.useAt(addMemberIcon).touch().setTint(0.06f, 0, 0, 0)
                .handleTouchOf(addMemberIcon);
        Folme.useAt(addMemberText).touch().setTint(0.06f, 0, 0, 0)
                .handleTouchOf(addMemberText);
        Folme.useAt(backToListIcon).touch().setTint(0.06f, 0, 0, 0)
                .handleTouchOf(backToListIcon);

        memberListView = findViewById(R.id.member_list);
        memberListView.setLayoutManager(new LinearLayoutManager(context));

        // Row selection is forwarded to clickListener, so setOnClickListener must be called before
        // the user can tap a row.
        memberAdapter = new FamilyMemberAdapter(context, new FamilyMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberSelected(ShareInfo shareInfo) {
                clickListener.onShareMemberClick(shareInfo);
            }
        });
        memberListView.setAdapter(memberAdapter);

        // The list stays hidden behind the loading view until the business reports an update or an
        // error.
        registerMemberUpdateListener();

        attachToBottomSheet();
    }

    private void onAddMemberClick(View view) {
        startAddMember(getContext());
    }

    private void onAddMemberTextClick(View view) {
        startAddMember(getContext());
    }

    private void onBackToListClick(View view) {
        showSecondPage();
    }

    /**
     * unbind shared service
     * @param context context
     */
    public void unbindSharedService(Context context) {
        try {
            if (serviceBound) {
                context.unbindService(serviceConnection);
                serviceBound = false;
                serviceMessenger = null;
            }
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "unbindService failed: " + e.getMessage());
            serviceBound = false;
            serviceMessenger = null;
        }
    }

    /**
     * bind shared service
     * @param context context
     */
    public void bindSharedService(Context context) {
        Logger.info(TAG, "bindService: happen ");
        // 检查服务是否已经绑定
        if (serviceBound && serviceMessenger != null) {
            Logger.info(TAG, "Service already bound, sending message directly");
            sendShareMessage();
            return;
        }
        Intent intent = new Intent(ACTION_ADD_MEMBER);
        intent.setPackage(CLOUD_SERVICE_PACKAGE);
        // The reply comes back through serviceConnection, which sends the share message when the
        // service connects. serviceBound is set as soon as bindService succeeds.
        if (context.bindService(intent, serviceConnection, BIND_FLAG)) {
            serviceBound = true;
        }
    }

    /**
     * onServiceDisconnected clears only the messenger and leaves serviceBound true, so the next
     * bindSharedService binds again rather than sending.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
            serviceBound = true;
            sendShareMessage();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceMessenger = null;
        }
    };

    /**
     * Returns quietly when not connected, and a RemoteException from send is only logged, so the
     * caller gets no failure signal.
     */
    public void sendShareMessage() {
        if (!serviceBound || serviceMessenger == null) {
            return;
        }
        // Message.obtain takes a pooled message; the target handler is null because Messenger.send
        // delivers it to the remote side.
        Message message = Message.obtain(null, MSG_REFRESH);
        Bundle bundle = buildShareBundle();
        message.setData(bundle);

        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            Logger.info(TAG, "sendShareMessage: " + e.getMessage());
        }
    }

    /**
     * Builds a new bundle on each call; source is read from StatTracker.currentSource at call
     * time, and the other values are the class constants.
     */
    public static Bundle buildShareBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appId", APP_ID);
        bundle.putString("resId", RES_ID);
        bundle.putString("subResId", SUB_RES_ID);
        bundle.putIntArray("indexList", INDEX_LIST);
        bundle.putString("extraInfo", EXTRA_INFO);
        bundle.putString("shareContentStr", SHARE_CONTENT_STR);
        bundle.putIntArray("defaultCheckedIndexList", INDEX_LIST);
        bundle.putString("source", StatTracker.currentSource);
        return bundle;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        attachToBottomSheet();

        if (bottomSheetView != null) {
            bottomSheetView.addOffsetListener(this);
        }

        // 根据标志位使用不同的高度同步方法
        if (useExpandedHeight) {
            syncToVisibilityRegionHeight();
        } else {
            syncToTotalHeight();
        }

        // Same singleton as the sharedMemberBusiness field.
        SharedMemberBusiness.getInstance().updateListFromListViewOnAttached();
        scheduleAdapterRefresh();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info(TAG, "onDetachedFromWindow: ");

        if (bottomSheetView != null) {
            bottomSheetView.removeOffsetListener(this);
        }

        messageHandler.removeMessages(MSG_REFRESH);
    }

    /**
     * Climbs the parent chain until it meets a CustomBottomSheetView or a parent that is not a
     * View, as at the window root. On finding a different sheet, the listener is moved off the old
     * one first so the old sheet stops calling this view.
     */
    private void attachToBottomSheet() {
        View parent = (View) getParent();
        while (parent != null) {
            if (parent instanceof CustomBottomSheetView) {
                if (parent != bottomSheetView && bottomSheetView != null) {
                    // 解绑之前的监听器
                    bottomSheetView.removeOffsetListener(this);
                }
                bottomSheetView = (CustomBottomSheetView) parent;
                break;
            } else if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            } else {
                break;
            }
        }

        if (bottomSheetView != null) {
            bottomSheetView.addOffsetListener(this);
            if (isExpanded == null) {
                // post defers reading the sheet heights to a later main-thread message. A half
                // height below minHalfHeight starts the empty state collapsed and fading;
                // otherwise it is shown fully.
                post(new Runnable() {
                    @Override
                    public void run() {
                        halfHeight = bottomSheetView.getHalfHeight();
                        expandedHeight = bottomSheetView.getExpandedHeight();
                        if (halfHeight < minHalfHeight) {
                            collapseEmptyState();
                            isExpanded = false;
                        } else {
                            isExpanded = true;
                            expandEmptyState();
                        }
                    }
                });
            } else if (isExpanded == false) {
                // Example: halfHeight 400, expandedHeight 1200, region height 800 gives (800 −
                // 400) / (1200 − 400) = 0.5, so the icon is half visible.
                int totalHeight = bottomSheetView.getVisibilityRegionHeight();
                float alpha = (float) ((totalHeight - halfHeight) * 1.0 / (expandedHeight * 1.0 - halfHeight * 1.0));
                updateEmptyStateAlpha(alpha);
            }
        }
    }

    /**
     * Sizes this view to the sheet's total height; returning on an equal height avoids a needless
     * layout request. When it is reached from the constructor, bottomSheetView is still null, so
     * the possibly null layout params are not read.
     */
    private void syncToTotalHeight() {
        // 设置标志位，表示当前不使用 expandedHeight
        useExpandedHeight = false;
        if (bottomSheetView != null) {
            int totalHeight = bottomSheetView.getTotalHeight();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (totalHeight == params.height) {
                return;
            }

            params.height = totalHeight;
            setLayoutParams(params);
        }
    }

    /**
     * Sizes this view to the sheet's visible region, used while loading and for the empty state;
     * it sets the mode flag even when no sheet is known yet.
     */
    private void syncToVisibilityRegionHeight() {
        // 设置标志位，表示当前使用 expandedHeight
        useExpandedHeight = true;
        if (bottomSheetView != null) {
            int regionHeight = bottomSheetView.getVisibilityRegionHeight();

            ViewGroup.LayoutParams params = getLayoutParams();
            if (regionHeight == params.height) {
                return;
            }

            params.height = regionHeight;
            setLayoutParams(params);
        }
    }

    @Override
    public void onRegionChanged(int currentHeight, int visibilityRegionHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();

        // 根据标志位选择使用哪个高度
        int height = useExpandedHeight ? currentHeight : visibilityRegionHeight;

        if (height == params.height) {
            return;
        }
        params.height = height;
        setLayoutParams(params);

        if (isExpanded!= null && isExpanded == false) {
            float alpha = (float) ((currentHeight - halfHeight) * 1.0 / (expandedHeight * 1.0 - halfHeight * 1.0));
            updateEmptyStateAlpha(alpha);
        }
    }

    public int halfHeight;
    public int expandedHeight;

    /**
     * Drops the centering rule so the top margin governs the icon's position, and pulls the
     * empty-state container to the top of this view.
     */
    public void expandEmptyState() {
        // 调整图标的垂直位置为完全显示
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) emptyStateIcon.getLayoutParams();
        iconParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        iconParams.topMargin = findMyShareMarginTop;
        emptyStateIcon.setLayoutParams(iconParams);
        emptyStateIcon.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyStateLayout.getLayoutParams();
        params.topMargin = 0; // 完全显示时设置为0
        emptyStateLayout.setLayoutParams(params);
    }

    /**
     * A top margin of minus the icon height moves the icon fully above its container's top edge,
     * and the container is pushed down by emptyStateMarginTop.
     */
    public void collapseEmptyState() {
        // 将图标移出可见区域并隐藏
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) emptyStateIcon.getLayoutParams();
        iconParams.topMargin = -emptyIconHeight;
        emptyStateIcon.setLayoutParams(iconParams);
        emptyStateIcon.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyStateLayout.getLayoutParams();
        params.topMargin = emptyStateMarginTop; // 收起时设置空状态的顶部间距
        emptyStateLayout.setLayoutParams(params);
    }

    public final void updateHeaderButtons(boolean isShowingAccurateAddress) {
        if (isShowingAccurateAddress) {
            backToListIcon.setVisibility(VISIBLE);
            addMemberIcon.setVisibility(GONE);
        } else {
            backToListIcon.setVisibility(GONE);
            addMemberIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Alpha is clamped to 0..1 first; at 0 the icon is made INVISIBLE, so it keeps its space but
     * is not drawn.
     */
    public void updateEmptyStateAlpha(float alpha) {
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        if (alpha > 0) {
            emptyStateIcon.setVisibility(View.VISIBLE);
            emptyStateIcon.setAlpha(alpha);
        } else {
            emptyStateIcon.setVisibility(View.INVISIBLE);
        }
        // 实现图标上移的动画效果
        int baseIconMargin = emptyIconMarginTop; // 图标完全显示时的margin
        // Example: margin 40 and icon height 100 give offHeight 140; alpha 1 gives margin 40,
        // alpha 0.5 gives 40 − 70 = −30, alpha 0 gives −100, fully above the container.
        int offHeight = (baseIconMargin + emptyIconHeight);
        int iconMarginTop = (int) (baseIconMargin - offHeight * (1.0f - alpha)); // 上移从 baseIconMargin 到 -emptyIconHeight

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) emptyStateIcon.getLayoutParams();
        iconParams.topMargin = iconMarginTop;
        emptyStateIcon.setLayoutParams(iconParams);

    }

    /**
     * The null check on loadingView also guards the list and empty-state calls; after initViews
     * the loading view is expected to exist.
     */
    public void registerMemberUpdateListener() {
        // 显示 loading，隐藏其他视图
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            memberListView.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.GONE);
            syncToVisibilityRegionHeight();
        }

        sharedMemberBusiness.setMemberUpdateListener(new SharedMemberBusiness.SharedMemberUpdateListener() {
            @Override
            public void onUpdate() {
                // Every update shows data after the delay, even if the list did not change.
                Logger.debug("memberList size:" + sharedMemberBusiness.getMemberList().size());
                // 1秒后取消 loading 显示列表
                postRefreshDelayed();
            }

            @Override
            public void onError(ErrorEvent errorEvent) {
                Logger.info("error event" + errorEvent + " memberList size:" + sharedMemberBusiness.getMemberList().size());
                // 如果数据为空，显示空状态
                if (sharedMemberBusiness.getMemberList().isEmpty()) {
                    postRefreshDelayed();
                }
            }
        });
    }

    /**
     * Resets the header to add-member mode. An empty list shows the empty state at region height.
     * A non-empty list shows the list at total height and replaces the adapter rows; on the empty
     * path the adapter keeps its old rows, hidden. The family listener receives the list on both
     * paths.
     */
    public final void refreshUIAndData() {
        List<ShareInfo> familyInfoList = sharedMemberBusiness.getMemberList();
        updateHeaderButtons(false);
        if (familyInfoList.isEmpty()) {
            Logger.info("familyInfoList is empty");
            emptyStateLayout.setVisibility(View.VISIBLE);
            memberListView.setVisibility(View.GONE);
            syncToVisibilityRegionHeight();
        } else {
            Logger.info("familyInfoList is not empty");
            emptyStateLayout.setVisibility(View.GONE);
            memberListView.setVisibility(View.VISIBLE);
            syncToTotalHeight(); // RecyclerView 显示时使用 totalHeight
            if (memberAdapter != null) {
                memberAdapter.setMembers(familyInfoList);
            }
        }
        if (familyChangeListener != null) {
            familyChangeListener.onShareInfos(familyInfoList);
            Logger.info(TAG, "refreshUIAndData: " + memberAdapter.getItemCount());
        }
    }

    /**
     * Calls are not merged: two updates within a second post two tasks, each hiding loading and
     * refreshing.
     */
    public final void postRefreshDelayed() {
        // 1秒后取消 loading 显示数据
        mainHandler.postDelayed(this::hideLoadingAndRefresh, POST_DELAY_MS);
    }

    public final void hideLoadingAndRefresh() {
        // 隐藏 loading
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        refreshUIAndData();
    }

    /**
     * Meant to be called by the owner when the view is discarded. It drops the business listener
     * and pending hide-loading tasks, then unbinds through this view's own context with the same
     * error handling as unbindSharedService.
     */
    public void releaseResources() {
        if (sharedMemberBusiness != null) {
            sharedMemberBusiness.setMemberUpdateListener(null);
        }
        // 清空消息队列
        mainHandler.removeCallbacksAndMessages(null);
        try {
            if (serviceBound) {
                getContext().unbindService(serviceConnection);
                serviceBound = false;
                serviceMessenger = null;
            }
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "unbindService failed: " + e.getMessage());
            serviceBound = false;
            serviceMessenger = null;
        }
    }

    /**
     * time to show second page
     */
    public void showSecondPage() {
        addressText.setText(R.string.second_page);
        refreshUIAndData();
    }

    /**
     * show share infos
     * @param shareInfoList shareInfoList need to be shown
     */
    public void showShareInfos(List<ShareInfo> shareInfoList) {
        if (memberAdapter != null) {
            updateHeaderButtons(true);
            memberAdapter.setMembers(shareInfoList);
            List<String> addressList = shareInfoList.stream()
                    .map(FindFamilyMemberView::getValidAddress)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            String result = (addressList.stream().distinct().count() <= 1)
                    ? addressList.isEmpty() ? "No Location" : addressList.get(0)
                    : addressList.stream().reduce(this::mergeAddresses).orElse("Multiple Locations");
            addressText.setText(result);
        }
    }

    public final String mergeAddresses(String first, String second) {
        return commonPrefix(first, second);
    }

    /**
     * Example: "abcd" and "abxy" differ at index 2, giving "ab"; when one string is a prefix of
     * the other, the loop ends and the shorter string is returned whole.
     */
    public final String commonPrefix(String first, String second) {
        int len = Math.min(first.length(), second.length());
        for (int i = 0; i < len; i++) {
            if (first.charAt(i) != second.charAt(i)) {
                return first.substring(0, i);
            }
        }
        return first.substring(0, len);
    }

    /**
     * An address counts only when it is non-empty and the latitude is non-null; longitude is not
     * checked. Null results are filtered out in showShareInfos.
     */
    public static String getValidAddress(ShareInfo shareInfo) {
        String address = shareInfo.getAddress();
        return (address != null && !address.isEmpty() && shareInfo.getLatitude() != null)
                ? address
                : null;
    }

    /**
     * start add member page, invoked by add member icon or text
     * @param context context passed to
     */
    public void startAddMember(Context context) {
        if (!ConnectivityHelper.getInstance(context).isConnected()) {
            Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
        } else {
            StatTracker.getInstance().trackClick("click_add_member", null);
            bindSharedService(context);
        }
    }

    /**
     * set click listener
     * @param clickListener clickListener
     */
    public void setOnClickListener(ShareMemberClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * set family change listener
     * @param familyChangeListener familyChangeListener
     */
    public void setOnFamilyChangeListener(FamilyChangeListener familyChangeListener) {
        this.familyChangeListener = familyChangeListener;
    }
}
