package com.xiaomi.finddevice.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnero.device.pipelayer.channels.bean.ScanFDevice;
import com.xiaomi.finddevice.protocol.IotItemInfo;
import com.xiaomi.finddevice.ui.FindMainActivity;

import app.command.IotCmdManager;
import app.proxy.Logger;
import listener.ScanListener;

import wellavo.AssociateAccountStep;
import wellavo.DeviceRecognizedStep;
import wellavo.EnableDeviceFindStep;
import wellavo.EnableFailedStep;
import wellavo.EnableSuccessStep;
import wellavo.MultiStepDialogController;
import wellavo.OpenFindStep;
import wellavo.StepController;
import wellavo.StepId;
import wellavo.StepNavigator;

/**
 * Hosts the dialog flow for a tag found nearby: device recognized, connect and bind it to the
 * account, enable finding, then success or failure. Started by QueryAndLaunchDialogFlowService
 * with the scan extras (FIND_DEVICE_PID, FIND_DEVICE_BLE_RESULT) and by the device list's add
 * button (action com.xiaomi.finddevice.bluetooth.miconnect), which names no device: the flow then
 * scans (IotCmdManager.startScan) and goes on with the first unregistered device found. The start
 * intent is the controller's data intent.
 */
public class FindMiConnectActivity extends Activity implements StepNavigator {
    public static final String TAG = "FindMiConnectActivity";

    /**
     * Set while an instance is between onCreate and onDestroy, so the service does not start a
     * second flow.
     */
    private static volatile boolean sAlive;

    private MultiStepDialogController controller;

    public static boolean isAlive() {
        return sAlive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAlive = true;
        Logger.info(TAG, "onCreate");

        controller = new MultiStepDialogController(this, this);
        controller.putExtra(StepController.KEY_DATA_INTENT, getIntent());

        controller.addStep(new DeviceRecognizedStep(StepId.STEP_DEVICE_RECOGNIZED));
        controller.addStep(new AssociateAccountStep(StepId.STEP_ASSOCIATE_ACCOUNT));
        controller.addStep(new EnableDeviceFindStep(StepId.STEP_ENABLE_DEVICE_FIND));
        controller.addStep(new OpenFindStep(StepId.STEP_ENABLE_DEVICE_FINDING));
        controller.addStep(new EnableSuccessStep(StepId.STEP_ENABLE_SUCCESS));
        controller.addStep(new EnableFailedStep(StepId.STEP_ENABLE_FAILED));

        controller.setConnectListener((dialog, which) -> onConnectClicked());
        controller.setDetailsListener((dialog, which) -> {
            startActivity(new Intent(this, FindMainActivity.class));
            requestFinish();
        });
        controller.setCancelListener((dialog, which) -> requestFinish());
        // With a dismiss listener set, a dismissal the flow did not ask for finishes the activity.
        controller.setDismissListener(dialog -> Logger.info(TAG, "dialog dismissed"));

        if (getIntent().getIntExtra("FIND_DEVICE_PID", -1) == -1 && controller.getScanResult() == null) {
            IotCmdManager.getInstance().startScan(IotCmdManager.SCAN_TIMEOUT_MS, new DeviceScan());
        } else {
            showRecognized();
        }
    }

    private void showRecognized() {
        // The tree has no naming step, so the tag keeps its model's name and the default icon (0).
        controller.setIotItemInfo(new IotItemInfo(controller.getCustomName(), "0"));
        controller.showStep(StepId.STEP_DEVICE_RECOGNIZED.getStepId());
    }

    /** The add button's scan: the first device it hands on is the one the flow adds. */
    private final class DeviceScan implements ScanListener<ScanFDevice> {
        @Override
        public void onDeviceFound(ScanFDevice device) {
            controller.runOnMainThread(() -> {
                if (isFinishing() || controller.getExtra(StepController.KEY_SCANNED_DEVICE) != null) {
                    return;
                }
                controller.putExtra(StepController.KEY_SCANNED_DEVICE, device);
                IotCmdManager.getInstance().stopScan();
                showRecognized();
            });
        }

        @Override
        public void onSearchStopped() {
            controller.runOnMainThread(this::onScanEnded);
        }

        @Override
        public void onSearchCanceled() {
            controller.runOnMainThread(this::onScanEnded);
        }

        private void onScanEnded() {
            if (!isFinishing() && !isDestroyed() && controller.getExtra(StepController.KEY_SCANNED_DEVICE) == null) {
                Logger.info(TAG, "scan ended with no device");
                controller.finishWithResult(StepController.RESULT_TIMEOUT);
            }
        }
    }

    /**
     * The dialog's main button moves the flow on from the current step: recognized to binding,
     * bound to enabling finding, and on to the enabling itself. On any other step (account limit,
     * done, failed) it closes the flow.
     */
    private void onConnectClicked() {
        StepId current = StepId.fromId(controller.getCurrentStepId());
        Logger.info(TAG, "connect clicked on " + current);
        if (current == StepId.STEP_DEVICE_RECOGNIZED) {
            requestShowStep(StepId.STEP_ASSOCIATE_ACCOUNT.getStepId());
        } else if (current == StepId.STEP_ASSOCIATE_ACCOUNT
                && controller.getExtra(StepController.KEY_BIND_DEVICE_RESULT) != null) {
            requestShowStep(StepId.STEP_ENABLE_DEVICE_FIND.getStepId());
        } else if (current == StepId.STEP_ENABLE_DEVICE_FIND) {
            requestShowStep(StepId.STEP_ENABLE_DEVICE_FINDING.getStepId());
        } else {
            requestFinish();
        }
    }

    @Override
    public void requestShowStep(String stepName) {
        controller.showStep(stepName);
    }

    @Override
    public void requestFinish() {
        finish();
    }

    @Override
    public void requestDismiss() {
        if (controller.dialog != null) {
            controller.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sAlive = false;
        controller.release();
    }
}
