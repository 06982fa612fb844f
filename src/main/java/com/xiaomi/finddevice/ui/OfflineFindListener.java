/*
 * Receives the outcome of opening phone offline find, which onOpenPhoneResult starts after
 * RESULT_OK. It shows a success or failure toast and then refreshes the fragment's device list,
 * and it returns early if the fragment has no context.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.BusinessOpenOrCloseOperation;

import app.proxy.Logger;

public class OfflineFindListener implements BusinessOpenOrCloseOperation.BusinessOpenPhoneOfflineFindListener {
    private final FindMainFragment fragment;

    public OfflineFindListener(FindMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpenPhoneOfflineFindMissionBegin() {
        // do nothing
    }

    @Override
    public void onOpenPhoneOfflineFindMissionFinish(boolean resultTaskOpenPhoneOfflineFind) {
        Context phoneContext = fragment.getContext();
        if (phoneContext == null) {
            Logger.w(FindMainFragment.TAG, "onOpenPhoneOfflineFindMissionFinish - activity is null");
            return;
        }
        if (!resultTaskOpenPhoneOfflineFind) {
            Toast.makeText(fragment.getContext(), R.string.open_find_device_action_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getContext(), R.string.open_find_device_action_success, Toast.LENGTH_SHORT).show();
        }

        // The refresh runs after either outcome, so the list is reloaded even when opening failed.
        fragment.deviceListView.refreshDevices();
    }
}
