/*
 * Shows the "Thing" page of the device list: it keeps only devices whose show-in-page value is
 * "Thing" and lays out an empty-state panel whose position follows the bottom sheet.
 * getListSourceData wraps each device from DeviceListBusiness and keeps the matches, and
 * onDeviceChanged hands those same devices back unwrapped. The empty panel is built once in
 * initViews, after which onSheetCollapsed, onSheetOffsetChanged and onSheetExpanded move it by
 * rewriting its RelativeLayout top margin and fading its icon. The empty panel's "get more" button
 * opens a guide page in an external viewer.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;

import app.map2.OnDeviceChangeListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.command.IotCmdManager;

import java.util.List;
import java.util.Objects;

public class FindThingListView extends BaseDeviceListView {
    public static final String URL_GUIDE = "https://help.example/guide/zh-CN/find/tag?source=find";
    public LinearLayout emptyLayout;
    public View emptyView;
    public View moreButton;
    public ImageView iconView;
    /**
     * Height of the empty-state icon, read from resources; a collapsed sheet shifts the panel up
     * by this amount.
     */
    public int emptyIconHeight;
    /**
     * Measured height of the empty panel; zero means not yet measured, and it is cached once
     * measured.
     */
    public int emptyLayoutHeight;

    public FindThingListView(@NonNull Context context) {
        super(context);

        initViews();
    }

    public FindThingListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    @Override
    public boolean getListSourceData() {
        // Rebuilds the whole list on each call: every device is wrapped, the non-Thing ones are
        // dropped, and the backing list is cleared and refilled, so entries from earlier calls
        // don't remain.
        List<DeviceWithComponent> thingList = DeviceListBusiness.getInstance().getDeviceList()
                .stream().map((device)-> wrapDevice(device))
                .filter(FindThingListView::isThingDevice).toList();
        getAllDeviceList().clear();
        getAllDeviceList().addAll(thingList);
        return false;
    }

    public static DeviceWithComponent wrapDevice(FDevice device) {
        return new DeviceWithComponent("0", device);
    }

    public static boolean isThingDevice(DeviceWithComponent component) {
        return Objects.equals(component.getDevice().getShowInPage(), "Thing");
    }

    @Override
    public boolean getShowAddButton() {
        return true;
    }

    @NonNull
    @Override
    public String getListTitle() {
        return getContext().getString(FindDeviceResources.StringRes.items_page);
    }

    @NonNull
    @Override
    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public void onSheetCollapsed() {
        super.onSheetCollapsed();
        // The cast requires the panel's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        // Same margin that onSheetOffsetChanged gives at offset 0, so the collapsed state and the
        // drag start line up.
        params.topMargin = -emptyIconHeight;
        emptyLayout.setLayoutParams(params);
        iconView.setVisibility(INVISIBLE);
    }

    @Override
    public void onSheetOffsetChanged(float offset) {
        // Reads the height only while it is still zero and the empty view is not in its normal
        // state, so later calls reuse the cached value.
        if (!getEmptyViewIsNormal() && emptyLayoutHeight == 0) {
            emptyLayoutHeight = emptyLayout.getHeight();
        }

        // Clamps the offset to 0..1 so both the alpha and the margin stay between their collapsed
        // and expanded values.
        if (offset < 0.0f) {
            offset = 0.0f;
        }
        if (offset > 1.0f) {
            offset = 1.0f;
        }

        if (offset > 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setAlpha(offset);
        } else {
            iconView.setVisibility(INVISIBLE);
        }

        // Moves the empty layout from above the top edge towards the vertical center as the sheet expands
        float offsetPadding = (getSheetViewExpandedHeight() - emptyLayoutHeight) / 2.0f;
        int topStart = emptyIconHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        // Interpolates from -emptyIconHeight at offset 0 to offsetPadding at offset 1. Example:
        // expanded height 1000, panel 400, icon 100 gives offsetPadding 300, so offset 0 gives
        // -100, offset 0.5 gives 100, and offset 1 gives 300, which is the centered position.
        params.topMargin = (int) ((offsetPadding + topStart) * offset - topStart);
        emptyLayout.setLayoutParams(params);
    }

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    @Override
    public void onDeviceChanged(@Nullable OnDeviceChangeListener listener) {
        if (listener != null) {
            // Passes the unwrapped devices of the current filtered list; with a null listener
            // nothing happens.
            List<FDevice> filterList = getAllDeviceList().stream().map(DeviceWithComponent::getDevice).toList();
            listener.onDeviceChanged(filterList);
        }
    }

    @Override
    public void onSheetExpanded() {
        super.onSheetExpanded();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
        // Centers the panel and zeroes the margin, matching the offset-1 result once the panel
        // height is known.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        params.topMargin = 0;
        emptyLayout.setLayoutParams(params);
        iconView.setVisibility(VISIBLE);
    }

    @Override
    public void onCloseRequested() {
        resetSheet();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        IotCmdManager.getInstance().scheduleUpdateConfig();
    }

    public void initViews() {
        emptyIconHeight =(int) getContext().getResources().getDimension(FindDeviceResources.Dimen.thing_empty_icon_height);
        // Inflated with no parent, so the panel exists before the list places it through
        // addEmptyView.
        emptyView = LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.device_list_empty_thing, null);
        emptyLayout = emptyView.findViewById(FindDeviceResources.Id.ll_empty);
        iconView = emptyView.findViewById(FindDeviceResources.Id.iv_icon);

        moreButton = emptyView.findViewById(FindDeviceResources.Id.tv_get_more);
        moreButton.setOnClickListener(this::onMoreClick);

        addEmptyView();
    }

    private void onMoreClick(View view) {
        openUrl(URL_GUIDE);
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }
}
