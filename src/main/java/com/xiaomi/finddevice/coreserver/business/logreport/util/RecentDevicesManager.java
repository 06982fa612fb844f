/*
 * Keeps a short list of recently used devices in SharedPreferences as a JSON array string. Every
 * read parses the stored string into a fresh list, and every change writes the whole list back, so
 * no list is held in memory between calls. Entries are identified by fid alone: equals, addDevice
 * and removeDevice each compare only fid.
 */
package com.xiaomi.finddevice.coreserver.business.logreport.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

public class RecentDevicesManager {

    private static final String PREF_NAME = "recent_devices_pref";
    private static final String KEY_DEVICES = "recent_devices";
    /**
     * addDevice trims the list to this size; saveDevices itself applies no limit.
     */
    public static final int MAX_DEVICES = 2;
    public final String TAG = "RecentDevicesManager";

    public static class DeviceInfo {
        public String fid;
        public int componentId;
        public DeviceInfo(String fid, int componentId) {
            this.fid = fid;
            this.componentId = componentId;
        }

        public static DeviceInfo fromJson(JSONObject obj) throws JSONException {
            return new DeviceInfo(obj.getString("fid"), obj.getInt("componentId"));
        }

        public JSONObject toJson() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("fid", fid);
            obj.put("componentId", componentId);
            return obj;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof DeviceInfo) {
                DeviceInfo objDeviceInfo = (DeviceInfo) obj;
                return objDeviceInfo.fid.equals(this.fid);
            }
            return super.equals(obj);
        }
    }
    private final SharedPreferences prefs;
    /**
     * volatile together with the double-checked locking in getInstance lets other threads see a
     * fully constructed instance; the context from the first call opens the preferences, and
     * contexts passed later are ignored.
     */
    private static volatile RecentDevicesManager instance;

    public RecentDevicesManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static RecentDevicesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentDevicesManager.class) {
                if (instance == null) {
                    instance = new RecentDevicesManager(context);
                }
            }
        }
        return instance;
    }

    // 序列化存储
    private void saveDevices(List<DeviceInfo> devices) {
        // If toJson throws partway through, the entries added before it are still saved.
        JSONArray array = new JSONArray();
        try {
            for (DeviceInfo device : devices) {
                array.put(device.toJson());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "saveDevices exception=", e);
        }

        Logger.info(TAG, "saveDevices devices=" + array);
        // apply updates the in-memory preferences at once, so a following getRecentDevices sees
        // the new list, and writes to disk in the background.
        prefs.edit().putString(KEY_DEVICES, array.toString()).apply();
    }

    // 添加新设备（自动去重 + 限制数量）
    public void addDevice(DeviceInfo newDevice) {
        List<DeviceInfo> devices = getRecentDevices();

        // 去重：移除已存在的相同fid设备
        devices.removeIf(d -> d.fid.equals(newDevice.fid));

        // 添加到列表头部
        devices.add(0, newDevice);

        // 限制最大数量
        if (devices.size() > MAX_DEVICES) {
            // Example: stored [A, B], adding C gives [C, A, B], trimmed to [C, A]; adding A to [B,
            // A] gives [A, B].
            devices = devices.subList(0, MAX_DEVICES);
        }

        saveDevices(devices);
    }

    // 获取最近设备列表
    public List<DeviceInfo> getRecentDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        // With no saved string the list is empty; on a parse error the entries read before it are
        // kept.
        String json = prefs.getString(KEY_DEVICES, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    devices.add(DeviceInfo.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Logger.error(TAG, "getRecentDevices exception=", e);
            }
        }
        return devices;
    }

    public void removeDevice(DeviceInfo deviceInfo) {
        List<DeviceInfo> devices = getRecentDevices();
        // An unknown fid leaves the list unchanged, but it is still written back.
        devices.removeIf(d -> d.fid.equals(deviceInfo.fid));
        saveDevices(devices);
    }
}
