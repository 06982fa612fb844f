package com.xiaomi.finddevice.ui.findstatuspage;

import android.os.Bundle;

import com.xiaomi.finddevice.ui.StatBaseActivity;

/**
 * The Find Device privacy page opened from the status page's "privacyPolicy" entry: hosts
 * FindDevicePrivacyPolicyFragment. The fragment sets RESULT_OK once the agreement is revoked, and
 * the status page then closes as well.
 */
public class FindDevicePrivacyPolicyActivity extends StatBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FindDevicePrivacyPolicyFragment())
                    .commit();
        }
    }
}
