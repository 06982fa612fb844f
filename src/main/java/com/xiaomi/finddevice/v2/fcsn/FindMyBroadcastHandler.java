/*
 * Takes a JSON string that describes a FindMy broadcast and reads the broadcast content, RSSI, MAC
 * and a boot-relative timestamp from it. handle sends broadcasts whose content starts with 0202 to
 * BroadcastDeviceStateManager with true and those starting with 0203 with false. Any other content
 * is only logged.
 */
package com.xiaomi.finddevice.v2.fcsn;

import android.content.Context;
import android.os.SystemClock;

import ble.broadcast.BroadcastDeviceStateManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

/**
 * FindMy广播处理器
 */
public class FindMyBroadcastHandler {
    private static final String TAG = "FindMyBroadcastHandler";
    private final Context context;
    private static final String TYPE_02 = "0202";
    private static final String TYPE_03 = "0203";

    public FindMyBroadcastHandler(Context context) {
        this.context = context;
    }

    // 处理 0202 类型
    private void handleType02(String broadcast, int rssi, String mac, Long broadcastElapseTs, String type) {
        Logger.debug(TAG, "02 broadCast" + broadcast + ", rssi: "+ rssi + " mac: "+mac+", broadcastElapseTs: "+broadcastElapseTs);
        BroadcastDeviceStateManager.getInstance().onBroadcastReceived(broadcast, rssi, mac, broadcastElapseTs, true, type);
    }

    // 处理 0203 类型
    private void handleType03(String broadcast, int rssi, String mac, Long broadcastElapseTs, String type) {
        Logger.debug(TAG, "03 broadCast" + broadcast + ", rssi: "+ rssi + " mac: "+mac+", broadcastElapseTs: "+broadcastElapseTs);
        BroadcastDeviceStateManager.getInstance().onBroadcastReceived(broadcast, rssi, mac, broadcastElapseTs, false, type);
    }

    // 处理未知类型
    private void handleUnknown(String broadcast) {
        Logger.warn(TAG, "unknown broadCast");
    }

    // 总入口（从JSON结果中取FindMy广播内容）
    public void handle(String data, String type) {
        Logger.debug("parseScanResult Found findmy broadcast: " + data+ " source: "+type);
        try {
            if(data == null){
                Logger.warn(TAG, "decodeData is null");
                return;
            }

            JSONObject obj = new JSONObject(data);
            // optString returns an empty string when the key is missing, so neither prefix matches
            // and the data falls into the unknown branch.
            String broadcast = obj.optString("broadcastContencryptBase64dFindMy");
            // A missing rssi reads as 0 and is passed on unchanged.
            int rssi = obj.optInt("rssi");
            String mac = obj.optString("mac");
            // 未提供broadcastElapseTs时使用当前开机时长
            Long broadcastElapseTs =  obj.optLong("broadcastElapseTs");
            if(broadcastElapseTs == 0) {
                broadcastElapseTs = SystemClock.elapsedRealtime();
            }
            // 判定类型
            if (broadcast.startsWith(TYPE_02)) {
                handleType02(broadcast, rssi, mac, broadcastElapseTs, type);
            } else if (broadcast.startsWith(TYPE_03)) {
                handleType03(broadcast, rssi , mac, broadcastElapseTs, type);
            } else {
                handleUnknown(data);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "Failed to parse decodeData: " + e.getMessage());
        }
    }
}
