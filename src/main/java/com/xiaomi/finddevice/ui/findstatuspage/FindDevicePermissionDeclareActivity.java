package com.xiaomi.finddevice.ui.findstatuspage;

import android.os.Bundle;

import app.permission3.PermissionDeclareFragment;

import com.xiaomi.finddevice.ui.StatBaseActivity;

/**
 * The Find Device permission declaration page: hosts PermissionDeclareFragment with the
 * "intent_purpose" of the starting intent: PURPOSE_DECLARE (0) when turning Find Device on needs the
 * user's consent first, PURPOSE_REVOKE (1) from the status page's permission settings entry.
 */
public class FindDevicePermissionDeclareActivity extends StatBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int purpose = getIntent().getIntExtra(PermissionDeclareFragment.PURPOSE_EXTRA,
                    PermissionDeclareFragment.PURPOSE_DECLARE);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PermissionDeclareFragment.newInstance(purpose))
                    .commit();
        }
    }
}
