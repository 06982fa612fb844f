package com.xiaomi.finddevice.ui.historylocation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.device.common.AccountHelper;
import app.proxy.Logger;

import bottomsheet.CustomBottomSheetAdapter;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;

import java.util.ArrayList;
import java.util.List;

import util.ScreenUtils;

import miuix.recyclerview.widget.RecyclerView;

import app.bluetooth.UIUtils;

/**
 * Shows one device's location history inside a bottom sheet in one of three states: loading,
 * empty, or a day-grouped list. setShowDevice stores the device and calls loadHistory, which shows
 * loading and registers this view for selections. The history arrives in a callback, is posted
 * onto the view's thread, and then shows the empty state or builds a HistoryLocationAdapter.
 * Selection callbacks post a scroll that maps a history index to its list position, group titles
 * included. Height follows the enclosing CustomBottomSheetView, found up the parent chain on
 * attach, and isFullHeight picks its visible-region height (loading, empty) or its total height
 * (list), including when the sheet reports a region change.
 */
public class HistoryLocationListView extends FrameLayout implements HistoryLocationBusiness.DeviceHistorySelectListener,
        CustomBottomSheetView.RegionChangeListener {

    /**
     * Called with the shown device when the close button is tapped.
     */
    public interface HistoryLocationExitListener {
        void onExit(FDevice device);
    }

    public HistoryLocationExitListener exitListener = null;

    public View closeButton;

    public TextView hintText;

    /**
     * 加载View
     */
    public View loadingView = null;

    /**
     * 无定位信息View
     */
    public View emptyView = null;

    public List<HistoryLocationInfo> historyList;

    public RecyclerView recyclerView = null;

    public FDevice showDevice = null;

    public HistoryLocationAdapter adapter;

    public CustomBottomSheetView bottomSheetView;
    /**
     * 是否显示为全高度
     */
    public boolean isFullHeight = false;

    public HistoryLocationListView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public HistoryLocationListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HistoryLocationListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public HistoryLocationListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void hideAllViews() {
        // Hides the list, the empty state and the loading view at once, before showHistory picks
        // which one to show.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.history_location_list, this, true);
        closeButton = findViewById(FindDeviceResources.Id.image_close);
        hintText = findViewById(FindDeviceResources.Id.history_hint);
        if (getContext() != null) {
            // The hint string is formatted with the two integer arguments given here.
            String hintS = getContext()
                    .getString(FindDeviceResources.StringRes.history_hint_b, 7, 14);
            hintText.setText(hintS);
        }
        closeButton.setOnClickListener(this::onCloseClick);
        // Screen readers announce the close image as a Button with the confirm text as its
        // description.
        closeButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getContext().getString(
                        FindDeviceResources.StringRes.find_device_status_guide_close_phone_find__button_confirm));
                info.setClassName(Button.class.getName());
            }
        });
        loadingView = findViewById(FindDeviceResources.Id.loading_view);
        emptyView = findViewById(FindDeviceResources.Id.empty_state);
        recyclerView = findViewById(FindDeviceResources.Id.location_list);
        boolean isLargeScreen = ScreenUtils.isLargeScreen(getContext());
        // On screens that are neither large nor wide, a 47dp bottom padding with clipToPadding off
        // lets the last rows scroll above that strip.
        if (!isLargeScreen && !CustomBottomSheetAdapter.isWideScreen(getContext())) {
            // 设置RecyclerView的ClipToPadding为false，并设置底部边距
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), (int) UIUtils.dpToPxForDialog(getContext(), 47));
        }
    }

    private void findBottomSheet() {
        // 从父类或者父类的父类或..
        View node = (View) getParent();
        while (node != null) {
            if (node instanceof CustomBottomSheetView) {
                bottomSheetView = (CustomBottomSheetView) node;
                return;
            }
            if (node.getParent() instanceof View) {
                node = (View) node.getParent();
                continue;
            }
            break;
        }
    }

    private void onCloseClick(View view) {
        if (exitListener != null) {
            exitListener.onExit(showDevice);
        }
    }

    private void applyTotalHeight() {
        // Clears isFullHeight and matches the sheet's total height. Layout params are only
        // reassigned when the height actually changes.
        isFullHeight = false;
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

    private void applyVisibleHeight() {
        // Sets isFullHeight and matches the sheet's visible region height, skipping the layout
        // update when nothing changes.
        isFullHeight = true;
        if (bottomSheetView != null) {
            int visibilityRegionHeight = bottomSheetView.getVisibilityRegionHeight();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (visibilityRegionHeight == params.height) {
                return;
            }
            params.height = visibilityRegionHeight;
            setLayoutParams(params);
        }
    }

    private void showLoading() {
        // Loading uses the visible region height, as the empty state does.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        applyVisibleHeight();
    }

    @Override
    public void onRegionChanged(int visibilityRegionHeight, int totalHeight) {
        // The sheet reports both heights, and isFullHeight, last set by the apply methods, picks
        // which one this view follows.
        int height = isFullHeight ? visibilityRegionHeight : totalHeight;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (height == params.height) {
            return;
        }
        params.height = height;
        setLayoutParams(params);
    }

    public FDevice getShowDevice() {
        return showDevice;
    }

    //删除所有定位记录
    public final void deleteAllHistory() {
        // Removes the records for the shown device and switches to the empty state. The adapter is
        // left as it is but hidden.
        Logger.log("delete all location");
        HistoryLocationBusiness.getInstance().removeAllHistoryLocation(showDevice);
        showEmpty();
    }

    public final void scrollToIndex(int index) {
        // Needs a non-empty historyList with index inside it. trueIndex counts group titles up to
        // the entry. For days A, A, B and index 2, the day changes once, so trueIndex is 2 and the
        // position is 4: title A, two A rows, title B, then the B row.
        HistoryLocationInfo pre = historyList.get(0);
        // 因为recyclerView有分组标题,所以实际要跳的index是historyList的index+组执行的标题数量
        int trueIndex = 1;
        for (int i = 0; i <= index; i++) {
            HistoryLocationInfo cur = historyList.get(i);
            if (!cur.getTimeDay().equals(pre.getTimeDay())) {
                trueIndex++;
            }
            pre = cur;
        }
        adapter.setSelectedIndex(trueIndex + index);
        recyclerView.smoothScrollToPosition(trueIndex + index);
        Logger.log("index:" + index + " location:" + historyList.get(index));
    }

    public final void showHistory(List<HistoryLocationInfo> historyList) {
        this.historyList = historyList;
        hideAllViews();
        // Null and empty lists both lead to the empty state. Otherwise the business show listener,
        // if set, is told about the device and list before the list is built.
        if (historyList == null || historyList.isEmpty()) {
            //没有历史记录，显示空页面
            showEmpty();
        } else {
            if (HistoryLocationBusiness.getInstance().getShowDeviceHistoryListener() != null) {
                HistoryLocationBusiness.getInstance().getShowDeviceHistoryListener().onShow(showDevice, historyList);
            }
            showGroupedList(historyList);
        }
    }

    public final void postHistory(List<HistoryLocationInfo> historyList) {
        // The history callback may run on another thread, so showing it is posted to the view's
        // message queue.
        post(() -> {
            showHistory(historyList);
        });
    }

    /**
     * 按照日期(timeDay)分组,每组的first为分组头,second为该日期下的定位记录
     */

    public final void showGroupedList(List<HistoryLocationInfo> historyList) {
        // Groups only consecutive entries with the same timeDay. A day that appears again after
        // another day starts a new group with the same title.
        List<Pair<String, List<HistoryLocationInfo>>> list = new ArrayList<>();
        for (HistoryLocationInfo info : historyList) {
            String timeDay = info.getTimeDay();
            if (list.size() == 0 || !list.get(list.size() - 1).first.equals(timeDay)) {
                list.add(new Pair<>(timeDay, new ArrayList<>()));
            }
            list.get(list.size() - 1).second.add(info);
        }
        // The delete-all row appears only when the device's user id equals the signed-in account
        // name. This requires setShowDevice to have run first.
        adapter = new HistoryLocationAdapter(list, getContext(),
                showDevice.getUserId().equals(AccountHelper.getAccountName(Application.getCurrent())));
        adapter.setDeleteAllListener(() -> {
            deleteAllHistory();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // The list state takes the sheet's total height.
        applyTotalHeight();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The sheet is looked up only when none is cached. Once it is found, this view follows its
        // offsets and reapplies the height mode it had before.
        if (bottomSheetView == null) {
            findBottomSheet();
        }
        if (bottomSheetView != null) {
            bottomSheetView.addOffsetListener(this);
        }
        if (isFullHeight) {
            applyVisibleHeight();
        } else {
            applyTotalHeight();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window switches to visible height and stops listening. The cached sheet is
        // cleared so the next attach looks it up again.
        applyVisibleHeight();
        if (bottomSheetView != null) {
            bottomSheetView.removeOffsetListener(this);
        }
        bottomSheetView = null;
    }

    @Override
    public void onSelect(int index) {
        // The scroll is posted, so it runs after any pending list setup queued before it.
        post(() -> scrollToIndex(index));
    }

    public final void showEmpty() {
        // The empty state uses the sheet's visible region height.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        applyVisibleHeight();
    }

    public void setHistoryLocationExitListener(HistoryLocationExitListener listener) {
        this.exitListener = listener;
    }

    public void setShowDevice(FDevice device) {
        // Setting a device always starts a new load for it.
        showDevice = device;
        loadHistory();
    }

    public final void loadHistory() {
        // Shows loading before the request and makes this view the selection listener for the
        // shared business instance.
        showLoading();
        HistoryLocationBusiness.getInstance().setDeviceHistorySelectListener(this);
        HistoryLocationBusiness.getInstance().getDeviceHistoryLocationList(showDevice, historyList -> {
            postHistory(historyList);
        });
    }

    public void setContentAlpha(float alpha) {
        // Only the list and empty state fade. The loading view keeps its alpha.
        recyclerView.setAlpha(alpha);
        emptyView.setAlpha(alpha);
    }

}
