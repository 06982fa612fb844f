package com.xiaomi.finddevice.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.xiaomi.finddevice.protocol.FDevice;

/**
 * Erasing another device, started for result 101 from the detail card with the device as
 * "device_info". A device with an erase under way opens on the result page, any other on the
 * guide; the guide moves on to the setting page ("erase_data_setting"). The pages end the activity
 * with their result code (16 cancelled, 17 erase sent, 19 error).
 */
public class EraseDataActivity extends StatBaseActivity {
    public static final String FRAGMENT_GUIDE = "erase_data_guide";
    public static final String FRAGMENT_SETTING = "erase_data_setting";
    public static final String FRAGMENT_RESULT = "erase_data_result";

    public FDevice device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getParcelableExtra("device_info");
        if (device == null) {
            finishWithResult(16, null);
            return;
        }
        if (savedInstanceState == null) {
            boolean erasing = device.getWipeInfo() != null && "enable".equals(device.getWipeInfo().getStatus());
            showFragment(erasing ? FRAGMENT_RESULT : FRAGMENT_GUIDE);
        }
    }

    /** Shows the page named by tag; a page after the first goes on the back stack. */
    public void showFragment(String tag) {
        Fragment fragment;
        switch (tag) {
            case FRAGMENT_SETTING:
                fragment = EraseDataSettingFragment.newInstance(device);
                break;
            case FRAGMENT_RESULT:
                fragment = EraseDataResultFragment.newInstance(device);
                break;
            default:
                fragment = EraseDataGuideFragment.newInstance(device);
                break;
        }
        boolean first = getSupportFragmentManager().findFragmentById(android.R.id.content) == null;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, tag);
        if (!first) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
