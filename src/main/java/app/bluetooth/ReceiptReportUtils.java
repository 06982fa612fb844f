/*
 * Builds the request arguments for reporting command receipts: a JSON payload plus fid and account
 * arguments under "cloudsp_" keys. Single receipts take their content from CommandReplyBuilder,
 * while batches serialize ReceiptInfo objects holding per-component connection, wear, battery and
 * GPS state. Both builders stamp a cloud-relative time from RebootClearStorage and return null on
 * any failure, so callers must check the result. ReceiptInfo.fromJson and toJson share field
 * names, so a receipt can be stored as JSON and rebuilt.
 */
package app.bluetooth;

import android.content.Context;
import android.os.SystemClock;

import app.device.common.AccountHelper;
import app.proxy.Logger;

import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.command.command.CommandReplyBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报回执信息工具类
 */
public class ReceiptReportUtils {

    /**
     * Matches the literal version 5 written into each payload below.
     */
    public static final int VERSION = 5;

    // 获取要上报的回执参数
    public static HashMap<String, String> buildReportArgs(Context context, int command, int componentId, int msgId, JSONObject locationInfo, String deviceType) {
        // Any exception, including one from the reply builder or the account lookup, is logged and
        // turns into a null return.
        try {
            JSONObject receiptContent = new CommandReplyBuilder(context).buildLocationReply(command, deviceType, componentId, locationInfo);

            // Cloud time advanced by the time elapsed since the first request
            long timestamp = (SystemClock.elapsedRealtime() - RebootClearStorage.getFirstRequestTime(context)) + RebootClearStorage.getCloudTime(context);
            // With elapsedRealtime 50,000, a first request at 20,000 and a cloud time of
            // 9,000,000, the timestamp is 9,030,000. Because elapsedRealtime counts from boot,
            // changing the device's wall clock does not shift it. fid and userId appear both
            // inside this JSON and as separate arguments.
            JSONObject receiptInfos = new JSONObject().put("isContentEncrypted", false).put("timestamp", timestamp).put("version", 5).put("userId", AccountHelper.getAccountName(context)).put("msgId", msgId).put("fid", DeviceFidManager.getFid(context)).put("receiptContent", receiptContent);
            HashMap<String, String> args = newArgsMap();
            // The whole payload is sent as a single JSON string value.
            args.put("cloudsp_receiptInfos", receiptInfos.toString());
            args.put("cloudsp_fid", DeviceFidManager.getFid(context));
            args.put("cloudsp_userId", AccountHelper.getAccountName(context));
            return args;
        } catch (Exception e) {
            Logger.log("build report args failed", e);
            return null;
        }
    }

    public static HashMap<String, String> newArgsMap() {
        return new HashMap<>();
    }

    // 获取要上报的回执参数
    public static HashMap<String, String> buildEarphonesReportArgs(Context context, int command, int componentId, int msgId, JSONObject locationInfo) {
        return buildReportArgs(context, command, componentId, msgId, locationInfo, "mi_earphones");
    }

    // 获取要上报的回执参数
    public static HashMap<String, String> buildPhoneReportArgs(Context context, int command, int componentId, int msgId, JSONObject locationInfo) {
        return buildReportArgs(context, command, componentId, msgId, locationInfo, "phone");
    }

    /**
     * A null infoList throws inside the try and gives null; an empty list gives an empty
     * receiptContent array.
     */
    public static HashMap<String, String> buildMultipleReceiptsArgs(Context context, List<ReceiptInfo> infoList) {
        try {
            JSONArray receiptArray = new JSONArray();
            for (ReceiptInfo receipt : infoList) {
                receiptArray.put(receipt.toJson());
            }

            long timestamp = (SystemClock.elapsedRealtime() - RebootClearStorage.getFirstRequestTime(context)) + RebootClearStorage.getCloudTime(context);
            // Batches always use msgId 9 and an array as receiptContent, whereas buildReportArgs
            // uses the caller's msgId and a single object.
            JSONObject receiptInfos = new JSONObject().put("isContentEncrypted", false).put("timestamp", timestamp).put("version", 5).put("userId", AccountHelper.getAccountName(context)).put("msgId", 9).put("fid", DeviceFidManager.getFid(context)).put("receiptContent", receiptArray);
            HashMap<String, String> args = newArgsMap();
            args.put("cloudsp_receiptInfos", receiptInfos.toString());
            args.put("cloudsp_fid", DeviceFidManager.getFid(context));
            args.put("cloudsp_userId", AccountHelper.getAccountName(context));
            return args;
        } catch (Exception e) {
            Logger.log("build report args with multiple receipts failed", e);
            return null;
        }
    }

    public static HashMap<String, List<String>> newListArgsMap() {
        return new HashMap<>();
    }

    /**
     * Fields are public and mutable; a new instance defaults to the earphone type and to its
     * wall-clock creation time in milliseconds.
     */
    public static class ReceiptInfo {
        public int command;
        public String deviceType = "mi_earphones";
        public long timestamp = System.currentTimeMillis();
        public String fid;
        public List<ComponentInfo2> componentList = new ArrayList<>();

        public static ReceiptInfo fromJson(JSONObject json) {
            try {
                ReceiptInfo receiptInfo = new ReceiptInfo();
                // Missing keys fall back to org.json defaults of 0, "" and false, so an absent
                // deviceType replaces the "mi_earphones" default with "".
                receiptInfo.command = json.optInt("command");
                receiptInfo.timestamp = json.optLong("timestamp");
                receiptInfo.fid = json.optString("fid");
                receiptInfo.deviceType = json.optString("deviceType");

                JSONArray componentArray = json.optJSONArray("componentList");
                if (componentArray != null) {
                    for (int i = 0; i < componentArray.length(); i++) {
                        // getJSONObject throws on an element that is not an object, which abandons
                        // the whole parse.
                        JSONObject componentJson = componentArray.getJSONObject(i);
                        ComponentInfo2 componentInfo2 = new ComponentInfo2();
                        componentInfo2.did = componentJson.optString("did");
                        componentInfo2.componentId = componentJson.optInt("componentId");
                        // A missing status is read as "disconnected".
                        componentInfo2.connectStatus = componentJson.optString("connectStatus", "disconnected");
                        // Wear and box flags are read only for earphones, matching toJson, which
                        // writes them only for that type.
                        if ("mi_earphones".equals(receiptInfo.deviceType)) {
                            JSONObject statusJson = componentJson.optJSONObject("miEarphonesComponentStatus");
                            if (statusJson != null) {
                                componentInfo2.wearing = statusJson.optBoolean("wearing");
                                componentInfo2.inBox = statusJson.optBoolean("inBox");
                            }
                        }

                        // Without a batteryInfo object, the level, charging flag and update time
                        // stay 0, false and 0.
                        JSONObject batteryJson = componentJson.optJSONObject("batteryInfo");
                        if (batteryJson != null) {
                            componentInfo2.batteryLevel = batteryJson.optInt("level");
                            componentInfo2.charging = batteryJson.optBoolean("charging");
                            componentInfo2.clientUpdateTime = batteryJson.optLong("clientUpdateTime");
                        }

                        JSONObject gpsJson = componentJson.optJSONObject("gpsInfo");
                        if (gpsJson != null) {
                            componentInfo2.gpsInfo = gpsJson;
                        }
                        receiptInfo.componentList.add(componentInfo2);
                    }
                }

                return receiptInfo;
            } catch (Exception e) {
                Logger.log("ReceiptInfo fromJson failed", e);
                // Partial results are discarded, and the caller gets a ReceiptInfo with default
                // fields and no components.
                return new ReceiptInfo();
            }
        }

        public JSONObject toJson() {
            try {
                // org.json's put removes the key when the value is null, so a null fid here, or a
                // null connectStatus below, leaves that key out.
                JSONObject json = new JSONObject().put("command", command).put("timestamp", timestamp).put("fid", fid).put("deviceType", deviceType);
                JSONArray jsonArray = new JSONArray();
                Iterator<ComponentInfo2> it = componentList.iterator();
                while (it.hasNext()) {
                    ComponentInfo2 componentInfo2 = it.next();
                    JSONObject componentJson = new JSONObject().put("componentId", componentInfo2.componentId);
                    String did = componentInfo2.did;
                    // A null did is written as "xxxx", which fromJson then reads back as that
                    // string.
                    if (did == null) {
                        did = "xxxx";
                    }
                    componentJson.put("did", did).put("connectStatus", componentInfo2.connectStatus);

                    if ("mi_earphones".equals(deviceType)) {
                        componentJson.put("miEarphonesComponentStatus", new JSONObject().put("wearing", componentInfo2.wearing).put("inBox", componentInfo2.inBox));
                    }

                    // batteryInfo is always written, so zeros appear when no battery data was set.
                    componentJson.put("batteryInfo", new JSONObject().put("level", componentInfo2.batteryLevel).put("charging", componentInfo2.charging).put("clientUpdateTime", componentInfo2.clientUpdateTime));

                    // gpsInfo is optional in both directions: it is omitted here when null and
                    // left null by fromJson when absent.
                    if (componentInfo2.gpsInfo != null) {
                        componentJson.put("gpsInfo", componentInfo2.gpsInfo);
                    }

                    jsonArray.put(componentJson);
                }

                json.put("componentList", jsonArray);
                return json;
            } catch (Exception e) {
                Logger.log("ReceiptInfo toJson failed", e);
                // Any failure gives an empty object with no command or componentList.
                return new JSONObject();
            }
        }

        /**
         * A plain data holder for one component, filled either by fromJson or by the full
         * constructor.
         */
        public static class ComponentInfo2 {
            public int componentId;
            public String did;
            public boolean wearing;
            public boolean inBox;
            public int batteryLevel;
            public boolean charging;
            public long clientUpdateTime;
            public String connectStatus;
            public JSONObject gpsInfo;

            public ComponentInfo2() {
            }

            public ComponentInfo2(String did, String componentId, boolean wearing, boolean inBox, int batteryLevel, boolean charging, long clientUpdateTime, String connectStatus, JSONObject locationInfo) {
                this.did = did;
                // Throws NumberFormatException when componentId is not a decimal integer, for
                // example "left".
                this.componentId = Integer.parseInt(componentId);
                this.wearing = wearing;
                this.inBox = inBox;
                this.batteryLevel = batteryLevel;
                this.charging = charging;
                this.clientUpdateTime = clientUpdateTime;
                this.connectStatus = connectStatus;
                // The location JSON is stored as gpsInfo, and toJson writes it under that key.
                this.gpsInfo = locationInfo;
            }
        }
    }
}
