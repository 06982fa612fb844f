/*
 * Builds a scrollable list of trackers in code, without a layout file: a plural title with the
 * count, then one text row per tracker. The constructor copies the given list and builds the views
 * at once, so later changes to the caller's list are not shown. Tapping a row asks the hosting
 * FindMainActivity's bottom sheet helper to open a TrackingDetailView for that tracker's eid,
 * passing on the same map view.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.v2map.V2MapView;

import java.util.ArrayList;
import java.util.List;

import app.tracking2.TrackDevice;
import bottomsheet.BottomSheetConfig;
import bottomsheet.BottomSheetModalUIHelper;

/**
 * The sheet listing the unknown trackers that follow the user, opened from the device list's
 * follow banner when there are several. A tap on a tracker opens its detail sheet.
 */
public class TrackingDeviceListView extends FrameLayout {
    public final List<TrackDevice> devices;
    public final V2MapView mapView;

    public TrackingDeviceListView(@NonNull Context context, List<TrackDevice> devices, V2MapView mapView) {
        super(context);
        // A null list becomes empty, which gives the plural title for zero and no rows.
        this.devices = devices == null ? new ArrayList<>() : new ArrayList<>(devices);
        this.mapView = mapView;
        initViews();
    }

    public final void initViews() {
        // 16 dp in pixels, used for the outer padding and for each row's top and bottom padding;
        // at density 2 this is 32.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getContext());
        title.setText(getResources().getQuantityString(FindDeviceResources.Plurals.find_tag_follow_you,
                devices.size(), devices.size()));
        title.setTextSize(18);
        list.addView(title);

        for (TrackDevice device : devices) {
            TextView row = new TextView(getContext());
            row.setPadding(0, pad, 0, pad);
            // The row falls back to the device type when the name is empty, and adds the address
            // on a second line only when one is present.
            String name = TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceType() : device.getDeviceName();
            row.setText(TextUtils.isEmpty(device.getAddress()) ? name : name + "\n" + device.getAddress());
            row.setOnClickListener(v -> onDeviceClick(device, v));
            list.addView(row);
        }

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        addView(scrollView);
    }

    /** Opens the tracker's detail sheet over this list. */
    public final void onDeviceClick(TrackDevice device, View view) {
        BottomSheetModalUIHelper helper = ((FindMainActivity) getContext()).getBottomSheetHelper();
        if (helper != null) {
            helper.orderStartBottomSheet(new BottomSheetConfig.Builder(
                    new TrackingDetailView(getContext(), device.getEid(), "0", mapView), "TrackingDetailView").build());
        }
    }
}
