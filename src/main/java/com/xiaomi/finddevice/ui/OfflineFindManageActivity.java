/*
 * Handles offline-finding requests for a paired Bluetooth headset identified by the mac extra of
 * the launching intent. onCreate reads the extras and looks the address up with BleHeadsetUtils.
 * It finishes with RESULT_CANCELED when no accessory info is found or when the action is neither
 * of the two known ones. Otherwise it shows either the offline guide dialog or the enable-offline
 * dialog. Confirming either dialog opens FindDeviceStatusActivity with request code 1, and the
 * return from that page finishes this activity with RESULT_OK. Cancelling either dialog finishes
 * it with RESULT_CANCELED.
 */
package com.xiaomi.finddevice.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.BleHeadsetUtils;
import app.proxy.Logger;

import com.xiaomi.finddevice.ui.findstatuspage.FindDeviceStatusActivity;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;

import miuix.appcompat.app.AppCompatActivity;

public class OfflineFindManageActivity extends AppCompatActivity {
    public static final String ENABLE_OFFLINE_ACTION = "com.xiaomi.finddevice.ENABLE_OFFLINE";
    public static final int REQUEST_FIND_STATUS = 1;
    public static final String SHOW_OFFLINE_GUIDE_ACTION = "com.xiaomi.finddevice.SHOW_OFFLINE_GUID";
    public static final String TAG = "OfflineFindManageAct";
    /**
     * These values match the platform's RESULT_CANCELED (0) and RESULT_OK (-1). The code passes a
     * literal 0 where it cancels and OK_RESULT_CODE where it succeeds.
     */
    public static final int CANCELED_RESULT_CODE = 0;
    public static final int OK_RESULT_CODE = -1;
    public static final int FAILED_RESULT_CODE = -2;
    public String macAddress = null;
    public String deviceType = null;
    public String modelName = null;
    public String serialNumber = null;
    public String newFindSupported = null;

    /**
     * Both dialogs' cancel paths share this method; 0 is RESULT_CANCELED.
     */
    private void finishCancelled() {
        Logger.info(TAG, "Operation cancelled.");
        setResult(0);
        finish();
    }

    @NonNull
    public final OfflineGuideDialogFragment createNoticeDialog() {
        // A fresh fragment and listener are built on each call. The listener holds the activity
        // through OfflineFindManageActivity.this, so its callbacks act on the activity that
        // created it.
        OfflineGuideDialogFragment dialog = new OfflineGuideDialogFragment();
        dialog.setListener(new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // As in the enable dialog: the status page is opened, and its result finishes
                // this activity in onActivityResult.
                Intent intent = new Intent(OfflineFindManageActivity.this, FindDeviceStatusActivity.class);
                intent.putExtra("internal_jump", true);
                // The literal 1 equals REQUEST_FIND_STATUS, which is the code onActivityResult
                // checks.
                OfflineFindManageActivity.this.startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel() {
                finishCancelled();
            }
        });
        return dialog;
    }

    @NonNull
    public final EnableOfflineDialogFragment createEnableOfflineDialog() {
        EnableOfflineDialogFragment dialog = new EnableOfflineDialogFragment();
        dialog.setListener(new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(OfflineFindManageActivity.this, FindDeviceStatusActivity.class);
                intent.putExtra("internal_jump", true);
                OfflineFindManageActivity.this.startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel() {
                finishCancelled();
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "onActivityResult called. Request code: " + requestCode + ", Result code: " + resultCode);
        // Request code 1 finishes the activity with RESULT_OK, whatever resultCode the status page
        // returned. Any other request code is ignored, and the activity stays open.
        switch (requestCode) {
            case 1:
                Logger.info(TAG, "Request code matches, calling openAccessoryOfflineFind.");
                setResult(OK_RESULT_CODE);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Extras absent from the intent come back as null, and a null macAddress is still passed
        // to the lookup below.
        this.macAddress = getIntent().getStringExtra("mac");
        this.deviceType = getIntent().getStringExtra("deviceType");
        this.modelName = getIntent().getStringExtra("modelName");
        this.serialNumber = getIntent().getStringExtra("sn");
        this.newFindSupported = getIntent().getStringExtra("isSupportNewFind");
        this.newFindSupported = "true";
        // The lookup result decides the whole flow: when the info is null, the activity finishes
        // cancelled regardless of the action.
        FcsnProvider.AccessoryInfo accessoryInfo = BleHeadsetUtils.getHeadsetAccessoryInfo(getApplicationContext(), this.macAddress);
        if (accessoryInfo != null) {
            this.modelName = accessoryInfo.modelName;
            this.serialNumber = accessoryInfo.sn;
            Logger.debug(TAG, "getheadsetStatus:, " + accessoryInfo.modelName + ", " + accessoryInfo.sn);
            // For SHOW_OFFLINE_GUIDE_ACTION the offline guide dialog is shown.
            if (!SHOW_OFFLINE_GUIDE_ACTION.equals(action)) {
                if (ENABLE_OFFLINE_ACTION.equals(action)) {
                    // The tag names the fragment in the support FragmentManager. The activity
                    // stays open behind the dialog until a listener callback or onActivityResult
                    // finishes it.
                    createEnableOfflineDialog().show(getSupportFragmentManager(), "enable_phone_network_location");
                    return;
                }
                Logger.info(TAG, "Unknown action, finishing activity.");
                setResult(0);
                finish();
                return;
            }
            createNoticeDialog().show(getSupportFragmentManager(), "offline_guide");
            return;
        }
        Logger.info(TAG, "Unknown device, finishing activity.");
        setResult(0);
        finish();
    }
}
