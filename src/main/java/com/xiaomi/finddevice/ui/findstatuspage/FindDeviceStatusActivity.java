package com.xiaomi.finddevice.ui.findstatuspage;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xiaomi.finddevice.ui.StatBaseActivity;

/**
 * The Find Device status page (action com.xiaomi.finddevice.FINDDEVICE_STATUS): hosts
 * FindDeviceStatusFragment. An "extra_auto_action" of the intent ("open_find" or "close_find")
 * goes to the fragment's arguments, which then opens the matching dialog at once.
 */
public class FindDeviceStatusActivity extends StatBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FindDeviceStatusFragment fragment = FindDeviceStatusFragment.newInstance();
            String action = getIntent().getStringExtra(FindDeviceStatusFragment.EXTRA_AUTO_ACTION);
            if (action != null) {
                Bundle arguments = new Bundle();
                arguments.putString(FindDeviceStatusFragment.EXTRA_AUTO_ACTION, action);
                fragment.setArguments(arguments);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    /**
     * OpenOrCloseOperationHelper starts the account app's pages (sign-in, password set-up and
     * check, the keybox) from the activity; the status page handles their results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment statusPage = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (statusPage != null) {
            statusPage.onActivityResult(requestCode, resultCode, data);
        }
    }
}
