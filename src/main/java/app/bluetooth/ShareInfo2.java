/*
 * Holds one location-sharing entry parsed from JSON, with mutable fields exposed both directly and
 * through getters and setters. fromJson reads top-level share fields and an optional nested
 * userInfo object.
 */
package app.bluetooth;

import org.json.JSONObject;

public class ShareInfo2 {
    public String shareLocation;
    public String shareFid;
    public String deviceName;
    public long userId;
    public String nickname;
    public String icon;

    /**
     * A null nickname becomes an empty string, here and in setNickname; other strings are stored
     * as given, so icon may be null.
     */
    public ShareInfo2(String shareLocation, String shareFid, String deviceName, long userId, String nickname, String icon) {
        this.shareLocation = shareLocation;
        this.shareFid = shareFid;
        this.deviceName = deviceName;
        this.userId = userId;
        this.nickname = nickname != null ? nickname : "";
        this.icon = icon;
    }

    /**
     * Missing keys take defaults: shareLocation is "off" and shareFid and shareDeviceName are
     * empty. Without userInfo, userId is 0 and nickname and icon are empty. For example,
     * {"shareFid":"f1"} yields location "off", fid "f1" and userId 0. The JSON key shareDeviceName
     * feeds deviceName.
     */
    public static ShareInfo2 fromJson(JSONObject json) {
        JSONObject userInfo = json.optJSONObject("userInfo");
        return new ShareInfo2(
            json.optString("shareLocation", "off"),
            json.optString("shareFid", ""),
            json.optString("shareDeviceName", ""),
            userInfo != null ? userInfo.optLong("userId", 0L) : 0L,
            userInfo != null ? userInfo.optString("nickname", "") : "",
            userInfo != null ? userInfo.optString("icon", "") : ""
        );
    }

    public String getShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(String shareLocation) {
        this.shareLocation = shareLocation;
    }

    public String getShareFid() {
        return shareFid;
    }

    public void setShareFid(String shareFid) {
        this.shareFid = shareFid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname != null ? nickname : "";
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
