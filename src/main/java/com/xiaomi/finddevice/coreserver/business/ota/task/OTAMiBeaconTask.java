/*
 * Opens the beacon on the accessory over BLE as the step before the OTA. run builds a key from the
 * session's primary key and merges the online and offline part eids into one set. It then sends
 * the command with params.params through CmdSender. When any region answers SUCCESS, it
 * disconnects, reports an OPEN_MI_BEACON step, resets progress to 0 and finishes with the same
 * params, which OTAMission hands to OTATask. Every failure path goes through doError, which reruns
 * run once from the stored inParams after 300 ms before the failure is tracked and the OTA state
 * is cleared to 0.
 */
package com.xiaomi.finddevice.coreserver.business.ota.task;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.coreserver.business.ota.Util;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAParamBean;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAStepBean;
import com.xiaomi.finddevice.protocol.FDevice;

import response.ResponseContent;
import response.ResponseSpecResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import wearable.protocol.Region;
import wearable.protocol.ResultCode;

import app.device.HexUtil;

import app.device.command.BleDeviceManager;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.FindPipeStateManager;
import app.device.command.KeyInfo;

import app.proxy.Logger;

import callback.CommandCallback2;

/**
 * Sends the open-MiBeacon command to the accessory before the OTA task starts.
 */
public class OTAMiBeaconTask extends Task {

    /**
     * Set only after run's null check passes, so the failure tracking in doError may receive null.
     */
    private FDevice fDevice;
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Kept by run so that doError can rerun with exactly the same input.
     */
    private Object inParams = null;

    public OTAMiBeaconTask(OTAParamBean paramObject) {
        super(paramObject);
    }

    @Override
    public void doError(ErrorEvent event) {
        Logger.info("OTABusiness", "openMiBeacon fail to retryCount=" + retryCount.get() + " errorEvent=" + event);
        // Allows one retry. On the first failure the count goes from 0 to 1 and run is called
        // again. A second failure finds 1 and falls through to the final error, so there are at
        // most two attempts.
        if (retryCount.get() < 1) {
            // run stores inParams before validating it. A null params object therefore gets no
            // retry, but params with a null fDevice are retried once.
            if (inParams != null) {
                retryCount.incrementAndGet();
                // The retry runs on the worker thread after a 300 ms pause. An interrupt during
                // the sleep is only logged, and run still executes.
                BleDeviceManager.runOnWorker(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Logger.error("OTABusiness", "openMiBeacon sleep error=" + e);
                    }
                    Object object = inParams;
                    run(object);
                });
                return;
            } else{
                Logger.info("OTABusiness", "openMiBeacon fail to retry but inParams=null");
            }
        }
        // The start time is "-1" and the version is "null" because no install was started at this
        // stage.
        Util.trackOtaInstallFinish(fDevice, "-1", "null", "ota_open_mi_beacon_failed", event != null ? event.toString() : "");
        FindPipeStateManager.getInstance().setOtaState(0);
        super.doError(event);
    }

    @Override
    public long getTimeOut() {
       // 120000 ms, that is two minutes.
       return 120000;
    }

    @Override
    public void run(Object rawParams) {
        // The state is set before validation, so even invalid input marks the OTA as running until
        // doError resets it to 0.
        FindPipeStateManager.getInstance().setOtaState(10001);
        inParams = rawParams;
        OTAParamBean params = (OTAParamBean) rawParams;
        if (params == null || params.fDevice == null) {
            Logger.error("OTABusiness", "OTAMiBeaconTask params or fDevice is null params=" + params);
            ErrorEvent event = new ErrorEvent();
            event.code = -1002;
            event.msg = "params or fDevice is null";
            doError(event);
            return;
        }
        fDevice = params.fDevice;

        Logger.info("OTABusiness", "OTAMiBeaconTask start------->" + params.fDevice.getFid());

        // The same primary-key bytes fill both KeyInfo arguments.
        KeyInfo keyInfo = new KeyInfo(HexUtil.hexToBytes(params.fDevice.getSessionInfo().getPrimaryKey()), HexUtil.hexToBytes(params.fDevice.getSessionInfo().getPrimaryKey()));

        List<String> onlineList = EidManager.getInstance().getOnlinePartsEidList(params.fDevice, String.valueOf(0));
        List<String> offlineList = EidManager.getInstance().getOfflinePartsEidList(params.fDevice, String.valueOf(0));

        // Null lists are replaced by empty ones so that the union below cannot fail.
        if (onlineList == null) {
            onlineList = new ArrayList<>();
        }
        if (offlineList == null) {
            offlineList = new ArrayList<>();
        }
        // Despite its name, this set holds both online and offline eids, with duplicates dropped
        // by the HashSet.
        HashSet<String> globalOfflineList = new HashSet<>();
        globalOfflineList.addAll(onlineList);
        globalOfflineList.addAll(offlineList);
        // The combined set is the only entry and sits under key 0.
        HashMap<Integer, HashSet<String>> offlineListMap = new HashMap<>();
        offlineListMap.put(0, globalOfflineList);

        final ChannelInfo channelInfo = new ChannelInfo("channel_ble", params.fDevice.getFid(),params.fDevice.getAccessoryDeviceInfo().getMac());
        CmdSender.INSTANCE.sendCmd(channelInfo, false, keyInfo, false, offlineListMap, false, params.params, new CommandCallback2() {
            @Override
            public void onCommandResponse(String mac, String fid, ResponseSpecResult responseSpecResult, byte[] bytes) {
                Logger.info("OTABusiness", "openMiBeacon onCommandResponse responseSpecResult=" + responseSpecResult);
                boolean isSuccess = false;
                // The overall result must be SUCCESS and at least one region's content must also
                // be SUCCESS. The first such region finishes the task and the loop breaks, so a
                // response finishes it at most once.
                if (responseSpecResult != null && responseSpecResult.getResponseCode() == ResultCode.SUCCESS) {
                    Map<Region, ResponseContent> map = responseSpecResult.getResponseMap();

                    for (Map.Entry<Region, ResponseContent> entry : map.entrySet()) {
                        ResponseContent responseContent = entry.getValue();
                        if (responseContent != null && responseContent.getResponseCode() == ResultCode.SUCCESS) {
                            isSuccess = true;
                            // 断开蓝牙
                            CmdSender.INSTANCE.disconnect("channel_ble", params.fDevice.getFid());
                            final OTAStepBean stepBean = new OTAStepBean(OTAStepBean.OPEN_MI_BEACON, true, "openMiBeacon success", 0);
                            sendTaskWorkData(stepBean);
                            // Progress is reset to 0 before the params go on, so OTATask's
                            // progress offset is 0 and its reported progress matches the device's
                            // value one to one.
                            params.setProgress(0);
                            // Hands the params over as output after a 1000 ms delay, and
                            // OTAMission passes them to OTATask.
                            OTAMiBeaconTask.this.doFinishDelay(params, 1000);
                            FindPipeStateManager.getInstance().setOtaState(10002);
                            break;
                        }
                    }
                }
                // A null result, a non-success code, or no successful region all end in doError
                // and its single retry.
                if (!isSuccess) {
                    ErrorEvent event = new ErrorEvent();
                    event.code = -1002;
                    event.msg = "openMiBeacon failed";
                    OTAMiBeaconTask.this.doError(event);
                }
            }

            @Override
            public void onErrCode(String mac, String fid, Long scid, Integer errCode, String errMsg) {
                Logger.info("OTABusiness", "openMiBeacon onErrCode errorCode=" + errCode + " errorMsg=" + errMsg);
                ErrorEvent event = new ErrorEvent();
                // Code -1001 marks a transport error, kept apart from -1002, which covers bad
                // input and failed responses.
                event.code = -1001;
                event.msg = "openMiBeacon onErrCode " + errMsg;
                OTAMiBeaconTask.this.doError(event);
            }
        });
    }
}
