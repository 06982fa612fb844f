package com.xiaomi.finddevice.v2.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.common.util.MultiuserUtils;

public class StopNoiseActivity extends Activity {
    private int MSG_STOP_NOISE = 1;
    private Handler mHandler;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the owner user check happens before any activity setup.
        MultiuserUtils.ensureRunAsOwnerUser();
        super.onCreate(savedInstanceState);

        // The only message this handler receives is the auto stop, so any message simply dismisses
        // the dialog; that dismissal then runs the dismiss listener.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mDialog.dismiss();
            }
        };
        mDialog = new AlertDialog.Builder(this, miui.R.style.Theme_Light_Dialog_Alert)
                .setTitle(R.string.find_device_noise_title)
                .setPositiveButton(R.string.find_device_stop_noise, null)
                .show();
        // Stops a tap outside the dialog from dismissing it and so stopping the noise.
        mDialog.getWindow().setCloseOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way the dialog closes, whether the button, the timeout or another
                // dismissal, ends up here, so stopping the noise and restoring the screen buttons
                // happen in one place.
                mHandler.removeMessages(MSG_STOP_NOISE);
                NoiseService.stopNoiseService(StopNoiseActivity.this);
                toggleScreenButtonState(false);
                finish();
            }
        });
        // Writes 1 to the secure setting, and the dismiss path writes 0 again; the value stays 1
        // across a configuration change, where the new instance writes it again.
        toggleScreenButtonState(true);
        // Dismiss the dialog automatically after five minutes.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_STOP_NOISE),
                300000L);
    }

    private void toggleScreenButtonState(boolean enable) {
        Settings.Secure.putInt(getContentResolver(), "screen_buttons_state", enable ? 1 : 0);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is closed with the activity. On a configuration change the new
        // instance shows its own dialog, so the noise is not stopped then.
        if (mDialog != null && mDialog.isShowing()) {
            if (isChangingConfigurations()) {
                mDialog.setOnDismissListener(null);
            }
            mDialog.dismiss();
        }
        super.onDestroy();
        // Removes the pending timeout so the handler does not dismiss a dialog belonging to a
        // destroyed activity.
        mHandler.removeMessages(MSG_STOP_NOISE);
    }
}
