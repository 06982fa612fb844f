/*
 * Collects logs over BLE from up to two of the user's accessories, with an optional gate from a
 * cloud product policy. run picks the devices and sends each a device-info request. Either
 * callback of that request then calls collectionLog, which sends a log-collection command and
 * feeds the returned shards into a BlePacketWriter for that device. totalTaskCount and
 * endTaskCount decide when doFinish really ends the task: run sets the total before any command is
 * sent, and each device's log-collection error callback adds one to the end count. The early exits
 * call doFinish while both are still zero, so those calls pass the gate.
 */
package com.xiaomi.finddevice.coreserver.business.logreport;

import response.ResponseContent;
import response.ResponseSpecResult;

import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.coreserver.business.logreport.util.RecentDevicesManager;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import app.device.CommandBuilder;

import callback.CommandCallback2;

import app.bluetooth.util.AppContext;

import org.json.JSONObject;

import encoding.Base64Util;

import app.proxy.Logger;

import response.DeviceInfoResponse;
import response.LogCollectionResponse;

import wearable.protocol.CommandType;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

public class LogReportTask extends Task {

    private static final String TAG = "LogReportTask";
    private final LogCollectionParam param;
    /**
     * Number of devices a log request goes to; written once in run before any command is sent,
     * then compared with endTaskCount in doFinish.
     */
    private int totalTaskCount = 0;
    /**
     * Counts devices whose log collection has ended; it is incremented inside command callbacks,
     * and the AtomicInteger keeps the increment and the read in doFinish consistent if those
     * callbacks run on different threads.
     */
    private final AtomicInteger endTaskCount = new AtomicInteger(0);

    public LogReportTask(Object inParams) {
        super(inParams);
        // The input must be a LogCollectionParam; any other type throws ClassCastException here,
        // when the task is constructed.
        this.param = (LogCollectionParam) inParams;
    }

    @Override
    public void run(Object inParams) throws InterruptedException {
        String question = param.getQuestionType();
        Logger.info(TAG, "log collection: run start questionType=" + question);

        // A null question type skips the policy check. Otherwise the task goes on only if the
        // cloud policy maps the question type to a non-empty value; the mapped value is not used
        // after that check.
        if (question != null) {
            CloudApi cloudApi = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
            try {
                JSONObject res = cloudApi.getAccessoryProductPolicy();
                Logger.info(TAG, "log collection: getAccessoryProduct res=" + res.toString());
                // A non-zero code ends the task at once; totalTaskCount is still 0 here, so
                // doFinish passes its gate.
                if (res.optInt("code") != 0) {
                    doFinish(null);
                    return;
                }
                JSONObject data = res.getJSONObject("data");
                JSONObject feedbackPolicy = data.getJSONObject("feedbackPolicy");
                JSONObject questionTypeMap = feedbackPolicy.getJSONObject("questionTypeMap");
                // getString throws when the key is absent, so an unmapped question type reaches
                // the catch below and ends the task the same way as a non-zero code.
                String questionType = questionTypeMap.getString(question);
                Logger.info(TAG, "log collection: getAccessoryProduct question=" + questionType);
                if (TextUtils.isEmpty(questionType)) {
                    doFinish(null);
                    return;
                }
            } catch (Exception e) {
                Logger.error(TAG, "log collection: getAccessoryProduct error=" + e.getMessage());
                doFinish(null);
                return;
            }
        }

        List<RecentDevicesManager.DeviceInfo> recentDevices = RecentDevicesManager.getInstance(AppContext.getContext()).getRecentDevices();
        Logger.info(TAG, "log collection: RecentDevices=" + recentDevices.size());
        List<FDevice> fids = new ArrayList<>();
        // 先取最近连接的 2 个
        Iterator<RecentDevicesManager.DeviceInfo> iterator = recentDevices.iterator();
        // A recent entry whose fid no longer resolves to a device is removed from the manager and
        // from this list, so the contains check further down does not see it. Recent devices are
        // taken without checking LOG_COLLECTION support.
        while (fids.size() < 2 && iterator.hasNext()) {
            RecentDevicesManager.DeviceInfo recentFid = iterator.next();
            FDevice device = DeviceDataManager.INSTANCE.findThingByFidSync(recentFid.fid);
            if (device != null) {
                fids.add(device);
            } else {
                RecentDevicesManager.getInstance(AppContext.getContext()).removeDevice(recentFid);
                iterator.remove();
            }
        }
        // 最近连接的不足 2 个，从用户设备列表这取
        if (fids.size() < 2) {
            List<FDevice> devices = DeviceDataManager.INSTANCE.findThingsSync();
            for (FDevice device : devices) {
                // From the full device list, only devices whose supported commands include the
                // LOG_COLLECTION code are candidates.
                if (device.getSupportCommand() != null && device.getSupportCommand().contains((int) CommandType.LOG_COLLECTION.getCode())) {
                    RecentDevicesManager.DeviceInfo deviceInfo = new RecentDevicesManager.DeviceInfo(device.getFid(), 0);
                    if (recentDevices.contains(deviceInfo)) {
                        // 如果已经在最近连接里，不再重复取
                        continue;
                    }
                    // A device taken here is also added to the recent-device manager before it is
                    // used. Example: one valid recent device and three supporting devices, one of
                    // which is that recent device: that one is skipped, the first of the others is
                    // added, and the loop stops at 2.
                    RecentDevicesManager.getInstance(AppContext.getContext()).addDevice(deviceInfo);
                    fids.add(device);
                    if (fids.size() >= 2) {
                        break;
                    }
                }
            }
        }

        // This may be 0 when no device qualifies. In that case nothing is sent and the task
        // finishes here.
        totalTaskCount = fids.size();
        Logger.info(TAG, "log collection:  totalTaskCount=" + totalTaskCount);
        if (totalTaskCount == 0) {
            doFinish(null);
            return;
        }

        for (FDevice fDevice : fids) {
            List<ComponentInfo> componentInfo = fDevice.getComponentInfo();
            // did falls back to the fid when there is no first component or it is null.
            String did = (componentInfo == null || componentInfo.isEmpty() || componentInfo.get(0) == null) ? fDevice.getFid() : componentInfo.get(0).getDid();
            String fid = fDevice.getFid();
            String address = fDevice.getAccessoryDeviceInfo().getMac();
            // The session keys are stored as Base64 and are decoded to raw bytes for KeyInfo.
            byte[] primaryKey = Base64Util.decode(fDevice.getSessionInfo().getPrimaryKey());
            byte[] secondaryKey = Base64Util.decode(fDevice.getSessionInfo().getSecondaryKey());
            KeyInfo keyInfo = new KeyInfo(primaryKey, secondaryKey);

            // The eid map has the single key 0, holding the union of online and offline eids. The
            // set drops duplicates, and a null list is replaced by an empty one so addAll cannot
            // fail.
            HashMap<Integer, HashSet<String>> eids = new HashMap<>();
            List<String> onlinePartsEidList = EidManager.getInstance().getOnlinePartsEidList(fDevice, String.valueOf(0));
            List<String> offlinePartsEidList = EidManager.getInstance().getOfflinePartsEidList(fDevice, String.valueOf(0));
            if (onlinePartsEidList == null) {
                onlinePartsEidList = new ArrayList<>();
            }
            if (offlinePartsEidList == null) {
                offlinePartsEidList = new ArrayList<>();
            }
            HashSet<String> components = new HashSet<>();
            components.addAll(onlinePartsEidList);
            components.addAll(offlinePartsEidList);
            eids.put(0, components);

            Logger.info(TAG, "log collection:  fid=" + fid + " did=" + did + " name=" + fDevice.getAccessoryDeviceInfo().getCustomInfo().getName());
            // The device-info request is used only to learn the firmware version. Both callbacks
            // go on to collectionLog, so a failed info request still leads to log collection.
            CmdSender.INSTANCE.sendCmd(
                    new ChannelInfo("channel_ble", fid, address), // mac 地址
                    false,
                    keyInfo,
                    false,
                    eids,
                    true,
                    CommandBuilder.buildSessionGetDeviceInfo((byte) 0),
                    new CommandCallback2() {
                        @Override
                        public void onCommandResponse(String deviceAddress, String deviceFid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                            Logger.error(TAG, "DeviceInfo onCommandResponse: " + " fid=" + deviceFid + " address=" + deviceAddress + responseSpecResult);
                            // Starts from the stored firmware version and replaces it only when a
                            // successful response holds a DeviceInfoResponse under Region.ALL; a
                            // failed cast is logged and keeps the stored value.
                            String firmwareVersion = getFirmwareVersion(fDevice);
                            if (responseSpecResult != null && (responseSpecResult.getResponseCode() != null && responseSpecResult.getResponseCode() == ResultCode.SUCCESS)) {
                                Map<Region, ResponseContent> responseMap = responseSpecResult.getResponseMap();
                                if (responseMap != null && responseMap.containsKey(Region.ALL)) {
                                    try {
                                        ResponseContent content = responseMap.get(Region.ALL);
                                        DeviceInfoResponse deviceInfoResponse = (DeviceInfoResponse) content;
                                        firmwareVersion = deviceInfoResponse.getFirmwareVersion();
                                        Logger.info(TAG, "getFirmwareVersion: " + firmwareVersion);
                                    } catch (Exception e) {
                                        Logger.error(TAG, "getFirmwareVersion error: " + e.getMessage());
                                    }
                                }
                            }
                            // The fid passed on comes from the callback's deviceFid, while the
                            // address, keys, eids and did come from this loop iteration.
                            collectionLog(deviceFid, address, keyInfo, eids, fDevice.getDeviceType(), did, firmwareVersion, fDevice.getAccessoryDeviceInfo().getDidModel());
                        }

                        @Override
                        public void onErrCode(String deviceAddress, String deviceFid, Long nonceTs, Integer errorCode, String errorMsg) {
                            Logger.error(TAG, "DeviceInfo onErrCode: " + " fid=" + deviceFid + " address=" + deviceAddress + " nonceTs=" + nonceTs + " errorCode=" + errorCode + " errorMsg=" + errorMsg);
                            String firmwareVersion = getFirmwareVersion(fDevice);
                            collectionLog(deviceFid, address, keyInfo, eids, fDevice.getDeviceType(), did, firmwareVersion, fDevice.getAccessoryDeviceInfo().getDidModel());
                        }
                    }
            );
        }
    }

    /**
     * Sends the log-collection command to one device over a new BLE channel. A fresh
     * BlePacketWriter, tagged with device type, did, firmware version and model, is created on
     * each call, so shards from different devices never share a writer.
     */
    private void collectionLog(String fid, String address, KeyInfo keyInfo, HashMap<Integer, HashSet<String>> eids, String deviceType, String did, String firmwareVersion, String deviceModel) {
        BlePacketWriter writer = new BlePacketWriter(deviceType, did, firmwareVersion, deviceModel);
        ChannelInfo channelInfo = new ChannelInfo("channel_ble", fid, address); // mac 地址
        // Ack is turned off only on this log-collection channel; the device-info channel built in
        // run does not set it.
        channelInfo.setAckRequired(false);
        CmdSender.INSTANCE.sendCmd(
                channelInfo,
                false,
                keyInfo,
                false,
                eids,
                true,
                CommandBuilder.buildLogCollection((byte) 0),
                new CommandCallback2() {
                    @Override
                    public void onCommandResponse(String deviceAddress, String deviceFid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                        // Each successful response carries one shard: its shard number, its log
                        // bytes and the total shard count.
                        if (responseSpecResult != null && (responseSpecResult.getResponseCode() == ResultCode.SUCCESS)) {
                            Map<Region, ResponseContent> responseMap = responseSpecResult.getResponseMap();
                            if (!responseMap.isEmpty() && responseMap.containsKey(Region.ALL)) {
                                try {
                                    LogCollectionResponse content = (LogCollectionResponse) responseMap.get(Region.ALL);
                                    writer.onPacketReceived(content.getCurrentShardingNo(), content.getLogData());
                                    // Reaching the total only logs. Example: allShardingNo 3, so
                                    // after the third shard getPacketCount is 3 and both lines are
                                    // logged. Writing the file, counting the device and calling
                                    // doFinish happen only in onErrCode below.
                                    if (writer.getPacketCount() >= content.getAllShardingNo()) {
                                        Logger.info(TAG, "onCommandResponse: " + " fid=" + deviceFid + " address=" + deviceAddress + " responseSpecResult=" + responseSpecResult);
                                        Logger.info(TAG, "onCommandResponse: " + " fid=" + deviceFid + " address=" + deviceAddress + " writer.getPacketCount()=" + writer.getPacketCount() + " content.getAllShardingNo()=" + content.getAllShardingNo());
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "onCommandResponse error: " + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrCode(String deviceAddress, String deviceFid, Long nonceTs, Integer errorCode, String errorMsg) {
                        Logger.error(TAG, "onErrCode: " + " fid=" + deviceFid + " address=" + deviceAddress + " nonceTs=" + nonceTs + " errorCode=" + errorCode + " errorMsg=" + errorMsg);
                        // The error code and message are stored as shard 0 before the write, so
                        // the file records why collection stopped.
                        writer.onPacketReceived(0, (errorCode + " " + errorMsg).getBytes());
                        try {
                            writer.writeToFile();
                        } catch (IOException e) {
                            Logger.error(TAG, "writeToFile onErrCode error: " + e.getMessage());
                        }
                        // Counted whether or not the write succeeds, so the task can still end
                        // through this device.
                        endTaskCount.incrementAndGet();
                        doFinish(null);
                    }
                }
        );
    }

    /**
     * Returns null for a null device, an empty string when there is no first component, and
     * otherwise that component's firmware version; it serves as the fallback when the device-info
     * reply gives none.
     */
    private String getFirmwareVersion(FDevice fDevice) {
        if (fDevice == null) {
            return null;
        }
        List<ComponentInfo> componentList = fDevice.getComponentInfo();
        ComponentInfo componentInfo = null;
        if (componentList != null && !componentList.isEmpty()) {
            componentInfo = componentList.get(0);
        }
        return componentInfo == null ? "" : componentInfo.getFirmwareVersion();
    }

    @Override
    public long getTimeOut() {
        return 300000; // 5min
    }

    @Override
    public void doFinish(Object outParams) {
        // Each call before every device has ended returns here. Example: with totalTaskCount 2,
        // the first device error makes endTaskCount 1, and 1 < 2 returns; the second makes it 2
        // and the task finishes. With 0 devices, 0 < 0 is false, so the task finishes at once.
        if (endTaskCount.get() < totalTaskCount) {
            return;
        }
        Logger.info(TAG, "log collection:  endTaskCount=" + endTaskCount.get() + " totalTaskCount=" + totalTaskCount);
        super.doFinish(outParams);
    }
}
