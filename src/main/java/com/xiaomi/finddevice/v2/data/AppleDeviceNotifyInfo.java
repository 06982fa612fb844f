/*
 * Reads a notification payload from JSON into an object that only offers getters. fromJson fills
 * every field from the nested data object, and a field whose key is absent stays null.
 */
package com.xiaomi.finddevice.v2.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppleDeviceNotifyInfo {
    private String appleFid;

    private SeparateNotifyInfo separateNotifyInfo;

    // 通过JSONObject创建AppleDeviceNotifyInfo
    public static AppleDeviceNotifyInfo fromJson(JSONObject jsonObject) {
        // Never returns null for a non-null argument. When data is missing, the result has a null
        // appleFid and a null separateNotifyInfo. A missing key makes optString return the given
        // null fallback instead of throwing.
        AppleDeviceNotifyInfo info = new AppleDeviceNotifyInfo();

        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj == null) {
            return info;
        }

        //取出 appleFid
        info.appleFid = dataObj.optString("appleFid", null);

        //取出 separateNotifyInfo
        JSONObject separateObj = dataObj.optJSONObject("separateNotifyInfo");
        if (separateObj != null) {
            SeparateNotifyInfo separateInfo = new SeparateNotifyInfo();
            separateInfo.featureStatus = separateObj.optString("featureStatus", null);
            separateInfo.notifyFid = separateObj.optString("notifyFid", null);
            // locationIdList stays null when the array is absent and becomes an empty list for an
            // empty array. optLong turns an entry that cannot be read as a number into 0, so [5,
            // "x"] yields [5, 0].
            JSONArray idArr = separateObj.optJSONArray("locationIdList");
            if (idArr != null) {
                separateInfo.locationIdList = new ArrayList<>();
                for (int i = 0; i < idArr.length(); i++) {
                    separateInfo.locationIdList.add(idArr.optLong(i));
                }
            }
            info.separateNotifyInfo = separateInfo;
        }
        return info;
    }

    public String getAppleFid() {
        return appleFid;
    }

    public SeparateNotifyInfo getSeparateNotifyInfo() {
        return separateNotifyInfo;
    }

    public static class SeparateNotifyInfo {
        private String featureStatus;
        private List<Long> locationIdList;
        private String notifyFid;

        public String getFeatureStatus() {
            return featureStatus;
        }

        public List<Long> getLocationIdList() {
            return locationIdList;
        }

        public String getNotifyFid() {
            return notifyFid;
        }
    }
}
