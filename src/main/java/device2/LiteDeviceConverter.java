/*
 * Converts protocol FDevice objects into LiteDevice values, and writes a LiteDevice list as a JSON
 * array of objects holding deviceId, name and type, or as that array's string form.
 */
package device2;

import com.xiaomi.finddevice.protocol.FDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.proxy.Logger;

public class LiteDeviceConverter {
    public static JSONArray toJsonArray(List<LiteDevice> devices) {
        // 创建 JSONArray 来存放设备信息
        JSONArray jsonArray = new JSONArray();
        // Any exception, including one from a null list, is logged and the array built so far is
        // returned, so a null list gives an empty array and a failure keeps the earlier devices.
        try {
            for (LiteDevice device : devices) {
                JSONObject deviceJson = new JSONObject();
                deviceJson.put("deviceId", device.getDeviceId());
                deviceJson.put("name", device.getName());
                deviceJson.put("type", device.getType());
                jsonArray.put(deviceJson);
            }
        } catch (Exception ex) {
            Logger.error("should not happen ---" + ex);
        }
        return jsonArray;
    }


    public static String toJsonString(List<LiteDevice> devices) {
        return toJsonArray(devices).toString();
    }

    public static LiteDevice fromFDevice(FDevice fDevice) {
        // A null device gives null.
        if (fDevice == null) {
            return null;
        }
        return new LiteDevice(fDevice.getDeviceName(), fDevice.getFid(), fDevice.getDeviceType());
    }

    public static List<LiteDevice> fromFDeviceList(List<FDevice> fDevices) {
        // A null list gives null; null entries are skipped, so the result may be shorter than the
        // input but keeps its order.
        if (fDevices == null) {
            return null;
        }
        List<LiteDevice> liteDevices = new ArrayList<>();
        for (FDevice fDevice : fDevices) {
            if (fDevice == null) {
                continue;
            }
            liteDevices.add(fromFDevice(fDevice));
        }
        return liteDevices;
    }
}
