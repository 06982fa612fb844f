package com.xiaomi.finddevice.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.xiaomi.finddevice.protocol.FDevice;

import java.util.HashMap;

/**
 * Lost mode for another device, started for result 100 from the detail card with the device as
 * "device_info". A device already in lost mode opens on its lost page, any other on the guide; the
 * guide moves on to the setting page ("lost_mode_setting"). The pages end the activity with their
 * result code (16 cancelled, 17 lost sent, 18-21 the lost page's outcomes).
 */
public class LostModeActivity extends StatBaseActivity {
    public static final String FRAGMENT_GUIDE = "lost_mode_guide";
    public static final String FRAGMENT_SETTING = "lost_mode_setting";
    public static final String FRAGMENT_LOST = "lost_mode_lost";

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
            showFragment("lost".equals(device.getStatus()) ? FRAGMENT_LOST : FRAGMENT_GUIDE);
        }
    }

    /** Shows the page named by tag; a page after the first goes on the back stack. */
    public void showFragment(String tag) {
        Fragment fragment;
        switch (tag) {
            case FRAGMENT_SETTING:
                fragment = LostModeSettingFragment.newInstance(device);
                break;
            case FRAGMENT_LOST:
                fragment = LostModeLostFragment.newInstance(device);
                break;
            default:
                fragment = LostModeGuideFragment.newInstance(device);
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

    /** The statistics parameters of this page: the device's type. */
    public HashMap<String, Object> buildReportParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dev_type", device == null ? "" : device.getDeviceType());
        return params;
    }

    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
