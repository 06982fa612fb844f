/*
 * Builds the JSON reply bodies that report device status, location and noise playback state. Each
 * public build method reads the device fid and battery info from the context at call time and
 * stamps a timestamp from currentTimestamp. It then nests a component object (did, componentId,
 * batteryInfo) inside a list wrapper, using the smaller final helpers to assemble those pieces.
 * Noise replies also attach a noiseInfo block and report a failed playback under the NOISE command
 * code. Every builder can throw JSONException from org.json.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.SystemClock;

import app.bluetooth.BatteryReader;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.FindDeviceEnums;

import com.xiaomi.finddevice.protocol.BatteryInfo;
import com.xiaomi.finddevice.protocol.MiEarphonesComponentStatus;
import com.xiaomi.finddevice.v2.RebootClearStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandReplyBuilder {

    /**
     * Holds the application context rather than the one passed in, so a builder never keeps a
     * short-lived Activity context alive.
     */
    public final Context context;

    public CommandReplyBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.context = context.getApplicationContext();
    }

    /**
     * The top level carries fid, command, timestamp and a one-element deviceList. That element,
     * from buildComponentListJson, repeats the fid as "did" and wraps the component in its own
     * componentList.
     */
    public JSONObject buildStatusReply(int commandType, String deviceType, int componentId) throws JSONException {
        String fid = DeviceFidManager.getFid(context);
        BatteryInfo batteryInfo = BatteryReader.readBatteryInfo(context);
        long updateTime = currentTimestamp();

        JSONObject batteryJson = buildBatteryJson(batteryInfo);
        JSONObject componentJson = buildComponentJson(fid, componentId, batteryJson);
        JSONObject deviceListItem = buildComponentListJson(fid, componentId, componentJson);

        return new JSONObject()
                .put("fid", fid)
                .put("command", commandType)
                .put("timestamp", updateTime)
                .put("deviceList", new JSONArray()
                        .put(deviceListItem));
    }

    /**
     * The result has the same shape as buildStatusReply; gpsInfo is added at the top level only
     * when it is non-null, so the key is absent rather than null otherwise.
     */
    public JSONObject buildLocationReply(int commandType, String deviceType, int componentId, JSONObject gpsInfo) throws JSONException {
        JSONObject locationReply = buildStatusReply(commandType, deviceType, componentId);
        if (gpsInfo != null) {
            locationReply.put("gpsInfo", gpsInfo);
        }

        return locationReply;
    }

    /**
     * Unlike buildStatusReply, this reply has no top-level fid, and its deviceList entry comes
     * from buildDeviceListEntry, which carries fid and deviceType instead of did.
     */
    public JSONObject buildNoiseReply(int commandType, String deviceType, int componentId, String msgId) throws JSONException {
        String fid = DeviceFidManager.getFid(context);
        BatteryInfo batteryInfo = BatteryReader.readBatteryInfo(context);
        long updateTime = currentTimestamp();

        JSONObject batteryJson = buildBatteryJson(batteryInfo);
        JSONObject componentJson = buildComponentJson(fid, componentId, batteryJson);
        addNoiseInfo(componentJson, commandType, updateTime, msgId);

        // 播放失败时按 NOISE 命令上报
        int actualCommand = commandType;
        // The noiseInfo status still reads "failed" in this case, because addNoiseInfo ran with
        // the original code before this remapping.
        if (commandType == FindDeviceEnums.CommandType.NOISE_FAILED.getCode()) {
            actualCommand = FindDeviceEnums.CommandType.NOISE.getCode();
        }

        JSONObject deviceListItem = buildDeviceListEntry(fid, deviceType, componentId, componentJson);
        return new JSONObject()
                .put("command", actualCommand)
                .put("timestamp", updateTime)
                .put("deviceList", new JSONArray()
                        .put(deviceListItem));
    }

    /**
     * Flat variant: fid, deviceType and componentList sit directly on the top-level object, with
     * no deviceList wrapper.
     */
    public JSONObject buildNoiseListReply(int commandType, String deviceType, int componentId, String msgId) throws JSONException {
        String fid = DeviceFidManager.getFid(context);
        BatteryInfo batteryInfo = BatteryReader.readBatteryInfo(context);
        long updateTime = currentTimestamp();

        JSONObject batteryJson = buildBatteryJson(batteryInfo);
        JSONObject componentJson = buildComponentJson(fid, componentId, batteryJson);
        addNoiseInfo(componentJson, commandType, updateTime, msgId);

        // 播放失败时按 NOISE 命令上报
        int actualCommand = commandType;
        if (commandType == FindDeviceEnums.CommandType.NOISE_FAILED.getCode()) {
            actualCommand = FindDeviceEnums.CommandType.NOISE.getCode();
        }

        return new JSONObject()
                .put("command", actualCommand)
                .put("timestamp", updateTime)
                .put("fid", fid)
                .put("deviceType", deviceType)
                .put("componentList", new JSONArray()
                        .put(componentJson));
    }

    /**
     * STOP_NOISE maps to "stopped" and NOISE maps to "playing"; every other code, including
     * NOISE_FAILED and non-noise codes, maps to "failed". In org.json, a null msgId leaves
     * noiseMsgId out.
     */
    public final void addNoiseInfo(JSONObject componentJson, int commandType, long updateTime, String msgId)
            throws JSONException {

        boolean isPlaying = false;
        String noiseStatus;
        if (commandType == FindDeviceEnums.CommandType.STOP_NOISE.getCode()) {
            noiseStatus = "stopped";
        } else if (commandType == FindDeviceEnums.CommandType.NOISE.getCode()) {
            noiseStatus = "playing";
            isPlaying = true;
        } else {
            noiseStatus = "failed";
        }
        JSONObject noiseInfo = new JSONObject()
                .put("noiseMsgId", msgId)
                .put("noiseStatus", noiseStatus)
                .put("updateTime", updateTime);
        if (isPlaying) {
            // Only a playing status gets an end time, one minute after the update time; for
            // example, updateTime 1,000,000 gives endTime 1,060,000.
            noiseInfo.put("endTime", updateTime + 60000L);
        }
        componentJson.put("noiseInfo", noiseInfo);
    }

    /**
     * True for exactly the three noise-related codes that addNoiseInfo distinguishes.
     */
    public final boolean isNoiseCommand(int commandType) {
        return commandType == FindDeviceEnums.CommandType.NOISE.getCode()
                || commandType == FindDeviceEnums.CommandType.STOP_NOISE.getCode()
                || commandType == FindDeviceEnums.CommandType.NOISE_FAILED.getCode();
    }

    /**
     * Moves the stored cloud time forward by the elapsedRealtime distance from the stored
     * first-request time. For example, elapsed 50,000, first 20,000 and cloud 1,700,000,000,000
     * give 1,700,000,030,000. elapsedRealtime does not follow wall-clock changes.
     */
    public final long currentTimestamp() {
        return SystemClock.elapsedRealtime()
                - RebootClearStorage.getFirstRequestTime(context)
                + RebootClearStorage.getCloudTime(context);
    }

    public final JSONObject buildComponentJson(String fid, int componentId, JSONObject batteryJson)
            throws JSONException {
        return new JSONObject()
                .put("did", fid)
                .put("componentId", componentId)
                .put("batteryInfo", batteryJson);
    }

    /**
     * Unlike buildComponentJson, this also embeds earphone status and GPS objects, which the
     * caller supplies already built.
     */
    public final JSONObject buildComponentWithGps(String fid, int componentId, JSONObject batteryJson, JSONObject miEarphonesComponentStatusJson, JSONObject gpsJson)
            throws JSONException {
        return new JSONObject()
                .put("did", fid)
                .put("componentId", componentId)
                .put("miEarphonesComponentStatus", miEarphonesComponentStatusJson)
                .put("gpsInfo", gpsJson)
                .put("batteryInfo", batteryJson);
    }

    public final JSONObject buildComponentListJson(String fid, int componentId, JSONObject componentJson)
            throws JSONException {
        return new JSONObject()
                .put("did", fid)
                .put("componentId", componentId)
                .put("componentList", new JSONArray().put(componentJson));
    }

    /**
     * batteryInfo must not be null; each field is read directly from it.
     */
    public final JSONObject buildBatteryJson(BatteryInfo batteryInfo) throws JSONException {
        return new JSONObject()
                .put("level", batteryInfo.getBatteryLevel())
                .put("charging", batteryInfo.getCharging())
                .put("clientUpdateTime", batteryInfo.getClientUpdateTime());
    }

    public final JSONObject buildEarphonesJson(MiEarphonesComponentStatus info) throws JSONException {
        return new JSONObject()
                .put("wearing", info.getWearing())
                .put("inBox", info.getInBox());
    }

    /**
     * Differs from buildComponentListJson by keying the device as "fid" rather than "did" and by
     * adding deviceType.
     */
    public final JSONObject buildDeviceListEntry(String fid, String deviceType, int componentId, JSONObject componentJson) throws JSONException {
        return new JSONObject()
                .put("fid", fid)
                .put("deviceType", deviceType)
                .put("componentId", componentId)
                .put("componentList", new JSONArray().put(componentJson));
    }
}
