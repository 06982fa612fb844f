/*
 * Implements the DeviceEventListener callbacks by forwarding device events to app components: key
 * decryption, BLE broadcast lookup, recent-device tracking, scan-record handling, connection
 * statistics and firmware version updates. Every callback works from the single Context given at
 * construction. Most callbacks catch every exception and only log it, so failures never reach the
 * caller, and decodeThirdKey returns null instead.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import broadcast.BroadcastData;

import app.ble2.HexUtils;

import ble.broadcast.BroadcastDeviceStateManager;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.logreport.util.RecentDevicesManager;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.fcsn.FindMyBroadcastHandler;

import app.device.command.DeviceEventListener;

import app.device.common.AccountHelper;
import app.device.common.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

import app.proxy.Logger;

import app.stat.StatTracker;

import wearable.protocol.CommandType;
import wearable.protocol.Region;

public class PipeLayerConfigImpl implements DeviceEventListener {
    public final String TAG = "PipeLayerConfigImpl";
    private final Context mContext;

    public PipeLayerConfigImpl(Context context) {
        mContext = context;
    }

    @Override
    public String decodeThirdKey(String tPublicKey, String iv, String encryptedThirdKey) {
        try {
            FindDeviceStatusManagerInternal statusManager = FindDeviceStatusManagerInternal.get(mContext);
            return statusManager.decryptThirdKey(mContext, tPublicKey, iv, encryptedThirdKey).thirdKey;
        } catch (Exception e) {
            Logger.e(TAG, "decodeThirdKey error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public BroadcastData getBleBroadcastData(String fid, int componentId) {
        return BroadcastDeviceStateManager.getInstance().getBleBroadcastBean(fid, componentId);
    }

    @Override
    public void markOperationDevice(String fid, int componentId) {
        if (componentId == Region.ALL.getCode()) {
            FDevice fDevice = DeviceDataManager.INSTANCE.findThingByFidSync(fid);
            if (fDevice != null && fDevice.getSupportCommand() != null && fDevice.getSupportCommand().contains((int)CommandType.LOG_COLLECTION.getCode())) {
                RecentDevicesManager.getInstance(mContext).addDevice(new RecentDevicesManager.DeviceInfo(fid, componentId));
            }
        }
    }

    @Override
    public void reportScanRecord(String address, byte[] scanRecordBytes, int rssi) {
        try {
            String scanRecord = HexUtils.bytesToHex(scanRecordBytes);
            Logger.i(TAG, "reportScanRecordBytes address=" + address + " hexString=" + scanRecord);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("broadcastContencryptBase64dFindMy", scanRecord);
            jsonObject.put("broadcastElapseTs", String.valueOf(SystemClock.elapsedRealtime()));
            jsonObject.put("mac", address);
            jsonObject.put("rssi", rssi);
            FindMyBroadcastHandler handler = new FindMyBroadcastHandler(mContext);
            handler.handle(jsonObject.toString(), "findapp");
        } catch (Exception e) {
            Logger.e(TAG, "Error parsing scan result:" + e);
        }
    }

    @Override
    public void trackConnectEnd(String fid, String channel, String address, UUID deviceUuid, boolean success, String failedReason) {
        try {
            Logger.i(TAG, "trackConnectEnd fid=" + fid + " channel=" + channel + " address=" + address + " uuid=" + deviceUuid + " result=" + success + " reason=" + failedReason);
            Map<String, Object> map = new HashMap<>();
            map.put("end_time", TimeUtils.currentServerTime());
            map.put("mask_userid", AccountHelper.getHashedAccountName(Application.getCurrent()));
            map.put("target_fid", fid);
            map.put("action_type", "connect_end");
            map.put("task_id", deviceUuid.toString());
            map.put("result", success ? "success" : "failed");
            map.put("failed_reason", failedReason);
            map.put("address", address);
            map.put("type", channel);
            StatTracker.getInstance().trackStatistic("statistic_connect_end", map);
        } catch (Exception e) {
            Logger.e("OTABusiness", "trackConnectEnd error=" + e);
        }
    }

    @Override
    public void trackConnectStart(String fid, String channel, String address, UUID deviceUuid) {
        try {
            Logger.i(TAG, "trackConnectStart fid=" + fid + " channel=" + channel + " address=" + address + " uuid=" + deviceUuid);
            Map<String, Object> trackFirmwareUpgradeData = new HashMap<>();
            trackFirmwareUpgradeData.put("start_time", TimeUtils.currentServerTime());
            trackFirmwareUpgradeData.put("mask_userid", AccountHelper.getHashedAccountName(Application.getCurrent()));
            trackFirmwareUpgradeData.put("target_fid", fid);
            trackFirmwareUpgradeData.put("task_id", deviceUuid.toString());
            trackFirmwareUpgradeData.put("action_type", "connect_start");
            trackFirmwareUpgradeData.put("address", address);
            trackFirmwareUpgradeData.put("type", channel);
            StatTracker.getInstance().trackStatistic("statistic_connect_start", trackFirmwareUpgradeData);
        } catch (Exception e) {
            Logger.e("OTABusiness", "trackConnectStart error=" + e);
        }
    }

    @Override
    public void updateVersion(String fid, String version) {
        Logger.i("BleConnManagerPipeLayerConfigImpl", "updateVersion fid=" + fid + " version=" + version);
        try {
            if (TextUtils.isEmpty(version)) {
                return;
            }
            if (TextUtils.isEmpty(fid)) {
                return;
            }
            // Only the first ComponentInfo supplies the known version, and an unknown device skips
            // the comparison entirely. Example: stored 1.2.0 and incoming 1.2.0 returns early. An
            // empty component list gives an old version of "", which never equals the non-empty
            // incoming version, so the update goes ahead.
            FDevice oldDevice  = DeviceListBusiness.getInstance().getDeviceByFid(fid);
            if (oldDevice != null) {
                List<ComponentInfo> componentInfoList = oldDevice.getComponentInfo();
                ComponentInfo componentInfo = componentInfoList != null && !componentInfoList.isEmpty() ? componentInfoList.get(0 ) : null;
                String oldVersion = componentInfo != null ? componentInfo.getFirmwareVersion() : "";
                if(Objects.equals(oldVersion, version)) {
                    Logger.i("BleConnManagerPipeLayerConfigImpl", "-- updateVersion don't do version is same --");
                    return;
                }
            }
            FindDeviceStatusManagerInternal statusManager = FindDeviceStatusManagerInternal.get(mContext);
            // The accessory version is written through the status manager first, and only then is
            // the fid's entry in DeviceListBusiness refreshed. If the first step throws, the
            // refresh is skipped and the error is only logged.
            JSONObject jsonObject = statusManager.updateAccessoryVersion(mContext, fid, version);
            Logger.i("BleConnManagerPipeLayerConfigImpl", "updateVersion jsonObject=" + jsonObject);
            DeviceListBusiness.getInstance().updateSingleDevice(fid);
        } catch (Exception e) {
            Logger.i("BleConnManagerPipeLayerConfigImpl", "updateVersion error=" + e);
        }
    }
}
