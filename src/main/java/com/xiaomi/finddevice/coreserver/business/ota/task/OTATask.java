/*
 * Drives the firmware update through IotCmdManager on the first component's did and reports
 * progress steps. onNeedUpgrade decides the path. When no update is needed, the task finishes at
 * once with OTA_NO_NEED. Otherwise it reports START, scaled progress, INSTALLING at 100 and then
 * onSuccess. onSuccess triggers checkCurrentVersion, whose every outcome finishes the task.
 * doFinish tracks the result, reports OTA_FINISH with targetVersion, disconnects and saves the
 * version on a worker thread. doError tracks the failure and disconnects. Both paths reset the OTA
 * state to 0.
 */
package com.xiaomi.finddevice.coreserver.business.ota.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.ota.Util;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAParamBean;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAStepBean;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.TimeUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.device.command.BleDeviceManager;
import app.device.command.FindPipeStateManager;

import app.command.IotCmdManager;

import model.OtaDevice;

import app.proxy.Logger;

import callback.OtaListener;

public class OTATask extends Task {

    /**
     * Taken from the params in the constructor and used only when updateVersion saves the version.
     */
    private final Context mContext;
    /**
     * Holds the latest version from onNeedUpgrade. It is replaced by the device's current version
     * when no update is needed or when checkCurrentVersion reports one, and updateVersion stores
     * whatever remains.
     */
    private String targetVersion;
    /**
     * Progress already consumed before the update starts. The device's 0–100 progress is scaled
     * into the range that remains above it.
     */
    private int connectProgress = 0;
    private FDevice fDevice;
    /**
     * Stays -1 until onNeedUpgrade sets it to 0, then takes the server time once installing
     * begins. Tracking receives it as a string.
     */
    private long installPkgStartTime = -1;
    // 升级重试连接次数
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Volatile because listener callbacks write it while doError, doFinish and checkCurrentVersion
     * read it.
     */
    private volatile OtaDevice otaIotDevice;

    public OTATask(Object paramObject) {
        super(paramObject);
        // The input must be an OTAParamBean. Any other type throws ClassCastException, and null
        // throws NullPointerException.
        mContext = ((OTAParamBean) paramObject).mContext;
    }

    @Override
    public void doError(ErrorEvent errorEvent) {
        Logger.info("OTABusiness", "doError errorEvent=" + errorEvent);

        Util.trackOtaInstallFinish(fDevice, String.valueOf(installPkgStartTime), targetVersion, "ota_failed", errorEvent != null ? errorEvent.toString() : "");

        // A null id is passed when no callback has delivered a device yet.
        IotCmdManager.getInstance().disconnect(otaIotDevice == null ? null : otaIotDevice.getDeviceId());
        FindPipeStateManager.getInstance().setOtaState(0);
        super.doError(errorEvent);
    }

    @Override
    public void doFinish(Object retObj) {
        Logger.info("OTABusiness", "doFinish outParams=" + retObj);

        // A null retObj means a normal success. The no-update path passes OTA_NO_NEED, which is
        // reported by its string form.
        String report = retObj == null ? "ota_success" : retObj.toString();
        Util.trackOtaInstallFinish(fDevice, String.valueOf(installPkgStartTime), targetVersion, report, "");

        final OTAStepBean stepBean = new OTAStepBean(OTAStepBean.OTA_FINISH, true, "", 0);
        stepBean.setVersion(targetVersion);
        sendTaskWorkData(stepBean);
        IotCmdManager.getInstance().disconnect(otaIotDevice == null ? null : otaIotDevice.getDeviceId());
        // Runs asynchronously, so super.doFinish can complete before the version has been saved.
        BleDeviceManager.runOnWorker(this::updateVersion);
        FindPipeStateManager.getInstance().setOtaState(0);
        super.doFinish(retObj);
    }

    @Override
    public long getTimeOut() {
        // 600000 ms, that is ten minutes.
        return 600000;
    }

    @Override
    public void run(Object paramObject) {
        FindPipeStateManager.getInstance().setOtaState(10003);
        OTAParamBean openMiBeaconBean = (OTAParamBean) paramObject;
        // Comes from the beacon task as 0, and is read again on every retry because run is
        // re-entered with the same object.
        connectProgress = openMiBeaconBean.getProgress();
        Logger.info("OTABusiness", "OTATask start------->" + (openMiBeaconBean.fDevice == null ? null : openMiBeaconBean.fDevice.getFid()));
        fDevice = openMiBeaconBean.fDevice;
        // Only the first component is updated. An empty component list makes get(0) throw before
        // anything is sent.
        IotCmdManager.getInstance().startOta(fDevice.getComponentInfo().get(0).getDid(), new OtaListener() {
            @Override
            public void onFailed(OtaDevice iotDevice, int errCode, String reason) {
                Logger.info("OTABusiness", "startOTA fail to retryCount=" + retryCount.get() + " code=" + errCode + " reason=" + reason);
                // Failures with the count at 0, 1 and 2 increment it and rerun after 300 ms on the
                // worker thread. At 3 the error is reported with the device's own code.
                if (retryCount.get() < 3) {
                    retryCount.incrementAndGet();
                    BleDeviceManager.runOnWorker(() -> {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            Logger.error("OTABusiness", "startOTA sleep error=" + e);
                        }
                        OTATask.this.run(paramObject);
                    });
                    return;
                }
                // Stored so that doError can disconnect this device.
                otaIotDevice = iotDevice;

                ErrorEvent event = new ErrorEvent();
                event.code = errCode;
                event.msg = "OTA failed " + reason;
                OTATask.this.doError(event);
            }

            @Override
            public void onSuccess(OtaDevice iotDevice) {
                otaIotDevice = iotDevice;
                checkCurrentVersion();
            }

            @Override
            public void onProgress(int progress) {
                // With connectProgress 20 and progress 50, this gives 50 × 0.8 = 40, plus 20, for
                // 60. With an offset of 0, the value passes through unchanged, and 100 always maps
                // to 100.
                int realProgress = (int) (progress * ((100.0f - connectProgress) / 100.0f)) + connectProgress;
                final OTAStepBean stepBean = new OTAStepBean(OTAStepBean.OTA_PROGRESS, true, "", realProgress);
                sendTaskWorkData(stepBean);
            }

            @Override
            public void onInstalling() {
                Util.trackOtaDownloadEnd(fDevice, targetVersion,"success", "");

                // Set here so that the finish tracking can report when installing began.
                installPkgStartTime = TimeUtils.currentServerTime();
                Logger.info("OTABusiness","onInstalling");
                final OTAStepBean stepBean = new OTAStepBean(OTAStepBean.OTA_INSTALLING, true, "", 100);
                sendTaskWorkData(stepBean);
            }

            @Override
            public void onUpgrading() {
                Logger.info("OTABusiness","onUpgrading");
            }

            @Override
            public boolean onNeedUpgrade(OtaDevice iotDevice, String currentVersion, String latestVersion) {
                Logger.info("OTABusiness","onNeedUpgrade " + currentVersion + " " + latestVersion);
                // Reset so that a run that never reaches installing, such as the no-update path,
                // tracks 0 instead of -1.
                installPkgStartTime = 0;
                targetVersion = latestVersion;

                // The result is also returned to the caller. False follows the no-update path,
                // which finishes the task immediately.
                boolean isNeed = Util.isNeedUpdate(currentVersion, latestVersion);
                if (!isNeed) {
                    // The current version is recorded so that updateVersion stores the version the
                    // device already runs.
                    targetVersion = currentVersion;
                    otaIotDevice = iotDevice;
                    final OTAStepBean stepBean = new OTAStepBean(OTAStepBean.OTA_NO_NEED, true, "", 0);
                    sendTaskWorkData(stepBean);
                    OTATask.this.doFinish(OTAStepBean.OTA_NO_NEED);
                } else {
                    final OTAStepBean stepBean = new OTAStepBean(OTAStepBean.OTA_START, true, "", 0);
                    sendTaskWorkData(stepBean);
                    Util.trackOtaDownloadStart(fDevice, targetVersion);
                }
                return isNeed;
            }
        });
    }


    /**
     * Asks the device for its version after a successful update, and every outcome finishes the
     * task with null, reported as "ota_success". Only onNeedUpgrade changes targetVersion, to the
     * reported current version, and it returns false. A failure or plain success keeps the latest
     * version from the update.
     */
    private void checkCurrentVersion() {
        IotCmdManager.getInstance().checkVersion(otaIotDevice, new OtaListener() {
            @Override
            public void onFailed(OtaDevice iotDevice, int errCode, String reason) {
                Logger.info("OTABusiness", "checkCurrentVersion onFailed code=" + errCode + " reason=" + reason);
                OTATask.this.doFinish(null);
            }

            @Override
            public void onSuccess(OtaDevice iotDevice) {
                Logger.info("OTABusiness", "checkCurrentVersion onSuccess");
                OTATask.this.doFinish(null);
            }

            @Override
            public void onProgress(int progress) {
                Logger.info("OTABusiness", "checkCurrentVersion onProgress progress=" + progress);
            }

            @Override
            public void onInstalling() {
                Logger.info("OTABusiness","checkCurrentVersion onInstalling");
            }

            @Override
            public void onUpgrading() {
                Logger.info("OTABusiness","checkCurrentVersion onUpgrading");
            }

            @Override
            public boolean onNeedUpgrade(OtaDevice iotDevice, String currentVersion, String latestVersion) {
                Logger.info("OTABusiness","checkCurrentVersion currentVersion=" + currentVersion + " latestVersion=" + latestVersion);
                targetVersion = currentVersion;
                OTATask.this.doFinish(null);
                return false;
            }
        });
    }

    /**
     * Saves targetVersion for this device through the status manager, then refreshes its entry in
     * the device list. An empty or null version skips the save. Any exception is only logged,
     * because this runs on the worker thread after the task has finished.
     */
    private void updateVersion() {
        try {
            Logger.info("OTABusiness","updateVersion targetVersion="+targetVersion);
            if (TextUtils.isEmpty(targetVersion)) {
                Logger.info("OTABusiness","updateVersion targetVersion is null");
                return;
            }
            final JSONObject jsonObject = FindDeviceStatusManagerInternal.get(mContext).updateAccessoryVersion(mContext, fDevice.getFid(), targetVersion);
            Logger.info("OTABusiness","updateVersion jsonObject="+jsonObject);
            DeviceListBusiness.getInstance().updateSingleDevice(fDevice.getFid());
        } catch (Exception e) {
            Logger.info("OTABusiness","updateVersion error="+e);
        }
    }
}
