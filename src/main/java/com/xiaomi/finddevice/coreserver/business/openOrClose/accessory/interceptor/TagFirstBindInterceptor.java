/*
 * After an accessory is opened, runs a mission that acts only for a MiTag. It waits for the tag to
 * appear in the device list, then sends it a get-device-info command on the "channel_ble" channel,
 * keyed with its session primary key and the EIDs of part 0. onHandleData only schedules the task
 * through CoreServer; TagFirstBindTask.run does the work and ends through doFinish or doError,
 * either directly or from the command callback. Non-tag types, a missing device and a non-bean
 * parameter all finish without error.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.interceptor;

import response.ResponseSpecResult;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryType;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.device.HexUtil;
import app.device.CommandBuilder;
import callback.CommandCallback2;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import app.proxy.Logger;

public class TagFirstBindInterceptor implements OpenSuccessInterceptor {
    @Override
    public void onHandleData(AccessoryOpenBean params) {
        // params becomes the task's inParams, which run checks and casts back to
        // AccessoryOpenBean.
        SingleTaskMission m = new SingleTaskMission(new TagFirstBindTask(params), null, "tagFirstBind");
        CoreServer.getInstance().executeMission(m);
    }

    @Override
    public void onHandleUI(AccessoryOpenBean params) {

    }

    public static class TagFirstBindTask extends Task {
        private static final String TAG = "TagFirstBindTask";

        public TagFirstBindTask(Object inParams) {
            super(inParams);
        }

        @Override
        public long getTimeOut() {
            return 65000L;
        }

        @Override
        public void run(Object inParams) {
            // Any other object, including null, falls to the else branch and finishes without
            // error.
            if (inParams instanceof AccessoryOpenBean) {
                AccessoryOpenBean accessoryOpenBean = (AccessoryOpenBean) inParams;
                try {
                    String fid = accessoryOpenBean.getFid();
                    String deviceName = accessoryOpenBean.getDeviceName();
                    AccessoryType accessoryType = accessoryOpenBean.getAccessoryType();
                    Logger.info( TAG,  "TagFirstBindTask run fid=" + fid + " accessoryTyp=" + accessoryType + " deviceName=" + deviceName);
                    // Other accessory types finish at once with no result, so this interceptor
                    // does real work only for tags.
                    if (accessoryType != AccessoryType.MI_TAG) {
                        Logger.info( TAG,  "TagFirstBindTask is not tag");
                        doFinish(null);
                        return;
                    }
                    FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFid(fid);
                    // With i running from 0 through 5, the loop sleeps at most six times for 1000
                    // ms each, so the lookup is tried seven times over about 6 seconds.
                    int i = 0;
                    // the device list may not contain the newly opened tag yet, so poll for it
                    while (fDevice == null && i <= 5) {
                        Logger.info( TAG,  "TagFirstBindTask fDevice is null retryCount=" + i);
                        Thread.sleep(1000);
                        fDevice = DeviceListBusiness.getInstance().getDeviceByFid(fid);
                        i++;
                    }
                    // If the tag never appears, the task finishes rather than reporting an error.
                    if (fDevice == null) {
                        Logger.info( TAG,  "TagFirstBindTask fDevice is null");
                        doFinish(null);
                        return;
                    }
                    // Both KeyInfo arguments are decoded from the same primary-key hex string.
                    KeyInfo keyInfo = new KeyInfo(HexUtil.hexToBytes(fDevice.getSessionInfo().getPrimaryKey()),
                            HexUtil.hexToBytes(fDevice.getSessionInfo().getPrimaryKey()));
                    // EIDs are requested for parts id "0", which matches the key 0 used in eidInfo
                    // below.
                    List<String> sharedOnlinePartsEidList = EidManager.getInstance().getOnlinePartsEidList(fDevice, String.valueOf(0));
                    List<String> sharedOfflinePartsEidList = EidManager.getInstance().getOfflinePartsEidList(fDevice, String.valueOf(0));
                    // Null lists are replaced by empty ones so that addAll below cannot throw.
                    if (sharedOnlinePartsEidList == null) {
                        sharedOnlinePartsEidList = new ArrayList<>();
                    }
                    if (sharedOfflinePartsEidList == null) {
                        sharedOfflinePartsEidList = new ArrayList<>();
                    }
                    // A set merges the online and offline EIDs and drops any that appear in both
                    // lists.
                    HashSet<String> eids = new HashSet<>();
                    eids.addAll(sharedOnlinePartsEidList);
                    eids.addAll(sharedOfflinePartsEidList);


                    HashMap<Integer, HashSet<String>> eidInfo = new HashMap<>();
                    eidInfo.put(0, eids);
                    // mac stays empty when the device has no accessory info; the channel is still
                    // built and the command is still sent.
                    String mac = "";
                    if (fDevice.getAccessoryDeviceInfo() != null) {
                        mac = fDevice.getAccessoryDeviceInfo().getMac();
                    }
                    ChannelInfo channel = new ChannelInfo("channel_ble", fDevice.getFid(), mac);
                    // run returns once the command is handed to CmdSender; the task completes only
                    // when one of the callbacks below calls doFinish or doError.
                    CmdSender.INSTANCE.sendCmd(channel,
                            false,
                            keyInfo,
                            false,
                            eidInfo,
                            true,
                            CommandBuilder.buildSessionGetDeviceInfo((byte) 0),
                            new CommandCallback2() {

                        @Override
                        public void onCommandResponse(String source, String partsId,
                                                      ResponseSpecResult responseSpecResult, byte[] rspData) {
                            // Any response counts as completion; responseSpecResult is logged but
                            // not checked.
                            Logger.info( TAG,  "firstBind getDeviceInfo onCommandResponse responseSpecResult=" + responseSpecResult);
                            doFinish(null);
                        }

                        @Override
                        public void onErrCode(String source, String partsId, Long sequence,
                                              Integer errCode, String errMsg) {
                            Logger.info( TAG,  "firstBind getDeviceInfo onErrCode errorCode=" + errCode + " errorMsg=" + errMsg);
                            // The sender's error code and message are passed on unchanged in the
                            // ErrorEvent.
                            ErrorEvent errorEvent = new ErrorEvent();
                            errorEvent.code = errCode;
                            errorEvent.msg = errMsg;
                            doError(errorEvent);
                        }
                    });
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that was cleared when sleep threw, so code
                    // further up can still see the interruption. This catch must come before catch
                    // (Exception), which would otherwise already cover InterruptedException.
                    Thread.currentThread().interrupt();
                    Logger.error(TAG, "TagFirstBindTask interrupted", e);
                    ErrorEvent errorEvent = new ErrorEvent();
                    errorEvent.code = -2;
                    errorEvent.exception = e;
                    doError(errorEvent);
                } catch (Exception e) {
                    // Any other failure, such as a NullPointerException from a null session info,
                    // reports code -2 with the exception attached.
                    Logger.error(TAG, "TagFirstBindTask error", e);
                    ErrorEvent errorEvent = new ErrorEvent();
                    errorEvent.code = -2;
                    errorEvent.exception = e;
                    doError(errorEvent);
                }
            } else {
                Logger.info(TAG, "TagFirstBindTask run error");
                doFinish(null);
            }
        }

    }
}
