/*
 * Shows the parts of one earphone device as a second-level list. displayComponentDevices stores
 * the parent device; getListSourceData then fetches a fresh copy by fid and user id and splits it
 * into component entries, with a smart split for full-version devices and a plain per-component
 * split otherwise. When there is no device, it cannot be found, or a smart split gives at most one
 * entry, it returns true. A local broadcast receiver, registered only while attached, reacts to
 * accessory-close events whose mac matches the stored device's accessory.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;

import app.map2.OnDeviceChangeListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.stat.StatTracker;

import app.bluetooth.DeviceNameUtils;

import app.proxy.Logger;

public class FindEarPhoneSecondListView extends BaseDeviceListView { // earphone second list
    public OpenOrCloseOperationHelper operationHelper;
    public View emptyView;
    public TextView hintText;
    /**
     * Set by displayComponentDevices, cleared by resetList, and read by the load and by the close
     * receiver.
     */
    public FDevice earphoneDevice = null;
    public BroadcastReceiver closeAccessoryReceiver;

    /**
     * listType is accepted but not used.
     */
    public FindEarPhoneSecondListView(@NonNull Context context, @NonNull String listType, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FindEarPhoneSecondListView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public void resetList() {
        earphoneDevice = null;
        Logger.log("PCF_ clearEarphoneFDevice");
    }

    public void displayComponentDevices(List<DeviceWithComponent> components, FDevice device) {
        Logger.log("PCF_ displayComponentDevices" + components.size());
        // The device is stored before the components are shown and the title is set from its
        // display name.
        earphoneDevice = device;
        showDevices(components);
        showCloseButton();
        setTitle(DeviceNameUtils.getDeviceNameForDevice(device));
    }

    public void initViews() {
        operationHelper = new OpenOrCloseOperationHelper((Activity) getContext(), new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {});
        emptyView = LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.device_list_empty_device, null);
        // hintText holds the enable-find button, which gets the open-find click handler.
        hintText = emptyView.findViewById(FindDeviceResources.Id.btn_enable_find);
        hintText.setOnClickListener(this::onEnableFindClick);
        addEmptyView();
        // The receiver is only created here; registration waits for onAttachedToWindow.
        createCloseReceiver();
    }

    public final void onEnableFindClick(View view) {
        reportOpenFindClick();
        operationHelper.openPhoneFind(operationHelper, false);
    }

    @Override
    public @NonNull View getEmptyView() {
        return emptyView;
    }

    @Override
    public boolean getListSourceData() {
        // The field is copied into a local so that a concurrent resetList cannot null
        // it between the checks.
        FDevice earphoneFDevice = earphoneDevice;
        if (earphoneFDevice == null) return true;
        // The device is looked up again so the list reflects its latest state; if it is gone the
        // method returns true.
        FDevice freshDevice = DeviceListBusiness.getInstance().getDeviceByFidAndUserId(earphoneFDevice.getFid(), earphoneFDevice.getUserId());
        if (freshDevice == null) {
            return true;
        }
        // The list is cleared before splitting, so an early return of true after this point leaves
        // it empty.
        getAllDeviceList().clear();
        if (DeviceExtensionsKt.isFullVersion(freshDevice)) { // full version: split smartly; a single entry goes back to the main list
            List<DeviceWithComponent> list = DeviceExtensionsKt.smartSplitByMiEarPhone(freshDevice);
            Logger.log("PCF_ displayListByListType allDeviceList.size: " + list.size());
            // Zero or one entry returns true; isSecondListActionEnabled only decides whether a log
            // line is written.
            if (list.size() <= 1) {
                if (isSecondListActionEnabled()) {
                    Logger.log("PCF_ getListSourceData backToMain success");
                }
                return true;
            } else {
                getAllDeviceList().addAll(list);
            }
        } else {
            // Non-full-version devices add every component from the plain split, with no size
            // check.
            getAllDeviceList().addAll(DeviceExtensionsKt.splitByComponentByMiEarPhone(freshDevice));
        }
        return false;
    }

    @Override
    public @NonNull String getListTitle() {
        return getContext().getString(FindDeviceResources.StringRes.items_page);
    }

    @Override
    public boolean getShowAddButton() {
        return false; // No add button on items page
    }

    @Override
    public void onCloseRequested() {
        // Closing does nothing here beyond an optional log line.
        if (isSecondListActionEnabled()) {
            Logger.log("PCF_ closeClick backToMain success");
        }
    }

    @Override
    @RequiresApi(api = 34)
    public void onDeviceChanged(@Nullable OnDeviceChangeListener changeListener) {
    }

    @Override
    public void release() {
        super.release();
        operationHelper.release();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        operationHelper.onReceiveRequestCode(operationHelper, requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so close events are only seen while the
        // view is attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(closeAccessoryReceiver, new IntentFilter("com.xiaomi.finddevice.action.ACCESSORY_CLOSE_SUCCESS"));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(closeAccessoryReceiver);
    }

    private void createCloseReceiver() {
        closeAccessoryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logWithTag("FindDeviceListView", "PCF_onReceive CloseAccessoryFindReceiver: intent is null");
                    return;
                }
                // A missing or empty mac extra is logged and ignored.
                String mac = intent.getStringExtra("mac");
                if (mac == null || mac.isEmpty()) {
                    Logger.logWithTag("FindDeviceListView", "PCF_onReceive CloseAccessoryFindReceiver: mac is null or empty");
                    return;
                }

                // Local copy, so a concurrent resetList cannot null the device between the checks
                // below.
                FDevice deviceToClose = earphoneDevice;
                if (deviceToClose == null) {
                    Logger.logWithTag("FindDeviceListView", "PCF_onReceive CloseAccessoryFindReceiver: earphoneFDevice is null");
                    return;
                }

                AccessoryDeviceInfo accessoryDevice = deviceToClose.getAccessoryDeviceInfo();
                if (accessoryDevice == null) {
                    Logger.logWithTag("FindDeviceListView", "PCF_onReceive CloseAccessoryFindReceiver: accessoryInfo is null");
                    return;
                }

                String targetMac = accessoryDevice.getMac();
                if (targetMac == null) {
                    Logger.logWithTag("FindDeviceListView", "PCF_onReceive CloseAccessoryFindReceiver: targetMac is null");
                    return;
                }

                // Case-sensitive comparison with the accessory mac; a match currently only leads
                // to log lines.
                if (mac.equals(targetMac)) {
                    Logger.logWithTag("FindDeviceListView", "PCF_onReceive CloseAccessoryFindReceiver: mac=" + mac + ", device=" + earphoneDevice);
                    if (isSecondListActionEnabled()) {
                        Logger.log("PCF_ getListSourceData backToMain success");
                    }
                } else {
                    Logger.logWithTag("FindDeviceListView", "PCF_onReceive CloseAccessoryFindReceiver: mac not match. received=" + mac + ", expected=" + targetMac);
                }
            }
        };
    }

    /**
     * Records the same click key as the first-page list.
     */
    private void reportOpenFindClick() {
        StatTracker.getInstance().recordClick("click_open_find_login", null);
    }
}
