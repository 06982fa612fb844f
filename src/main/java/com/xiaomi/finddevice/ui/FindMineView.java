package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.FindDeviceResources;

import app.proxy.Logger;
import findphone.FindPhoneStatusQuery;

/**
 * The "Mine" tab of the main page's bottom sheet: the Find Device setting of this phone, showing
 * whether it is on; a tap opens the Find Device status page. The status is read again each time
 * the tab comes back (resume) and the query stops while the page is paused.
 */
public class FindMineView extends FrameLayout {
    public static final String TAG = "FindMineView";
    /** Opens the Find Device status page of this app. */
    public static final String ACTION_FIND_DEVICE_STATUS = "com.xiaomi.finddevice.FINDDEVICE_STATUS";

    private final TextView findSettingText;
    private final FindPhoneStatusQuery statusQuery = new FindPhoneStatusQuery();

    public FindMineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(FindDeviceResources.Layout.view_find_mine, this, true);
        findSettingText = findViewById(FindDeviceResources.Id.tab_mine_find_setting_text);
        findViewById(FindDeviceResources.Id.tab_mine_find_setting).setOnClickListener(this::onFindSettingClick);
        statusQuery.setListener(this::showFindStatus);
    }

    public void resume() {
        statusQuery.start(getContext());
    }

    public void pause() {
        statusQuery.cancel();
    }

    private void showFindStatus() {
        FindPhoneStatusQuery.FindPhoneQueryResult result = statusQuery.getResult();
        if (result instanceof FindPhoneStatusQuery.FindPhoneQueryStatus) {
            findSettingText.setText(((FindPhoneStatusQuery.FindPhoneQueryStatus) result).isStatusOpen()
                    ? FindDeviceResources.StringRes.tab_mine_setting_find_setting_open_status
                    : FindDeviceResources.StringRes.tab_mine_setting_find_setting_close_status);
        } else {
            findSettingText.setText(null);
        }
    }

    private void onFindSettingClick(View view) {
        Intent intent = new Intent(ACTION_FIND_DEVICE_STATUS).setPackage(getContext().getPackageName());
        try {
            getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.e(TAG, "no Find Device status page", e);
        }
    }
}
