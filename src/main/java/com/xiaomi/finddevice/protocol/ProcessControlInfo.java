/*
 * Parses the cloud's process-control object into immutable flags plus two mask strings that
 * accompany a tracking alert. AccessoryOpenResult.fromJson builds it from the processControl key,
 * and convertToFDeviceEntity reads its showTrackingAlert flag.
 */
package com.xiaomi.finddevice.protocol;

import org.json.JSONObject;

public class ProcessControlInfo {
    private final boolean showTrackingAlert;
    private final boolean tryOpenOfflineFind;
    private final boolean switchToMainRole;
    private final String primaryUserIdMask;
    private final String primaryPhoneMask;

    public ProcessControlInfo(boolean showTrackingAlert, boolean tryOpenOfflineFind, boolean switchToMainRole, String primaryUserIdMask, String primaryPhoneMask) {
        this.showTrackingAlert = showTrackingAlert;
        this.tryOpenOfflineFind = tryOpenOfflineFind;
        this.switchToMainRole = switchToMainRole;
        this.primaryUserIdMask = primaryUserIdMask;
        this.primaryPhoneMask = primaryPhoneMask;
    }

    /**
     * Returns null for a null object. Each flag falls back to false when its key is missing.
     */
    public static ProcessControlInfo fromJson(JSONObject rootJson) {
        if (rootJson == null) {
            return null;
        }
        boolean _showTrackingAlert = rootJson.optBoolean("showTrackingAlert");
        boolean _tryOpenOfflineFind = rootJson.optBoolean("tryOpenOfflineFind");
        boolean _switchToMainRole = rootJson.optBoolean("switchToMainRole");
        String _primaryUserIdMask = "";
        String _primaryPhoneMask = "";
        // The masks are read only when showTrackingAlert is true and a subRoleTrackingAlertInfo
        // object exists; otherwise both stay empty strings, so an instance from this parser has
        // non-null masks. Example: showTrackingAlert false with a filled subRoleTrackingAlertInfo
        // still yields empty masks.
        if (_showTrackingAlert) {
            JSONObject subRoleTrackingAlertInfoJson = rootJson.optJSONObject("subRoleTrackingAlertInfo");
            if (subRoleTrackingAlertInfoJson != null) {
                _primaryUserIdMask = subRoleTrackingAlertInfoJson.optString("primaryUserIdMask", "");
                _primaryPhoneMask = subRoleTrackingAlertInfoJson.optString("primaryPhoneMask", "");
            }
        }
        return new ProcessControlInfo(_showTrackingAlert, _tryOpenOfflineFind, _switchToMainRole, _primaryUserIdMask, _primaryPhoneMask);
    }

    public String getPrimaryPhoneMask() {
        return primaryPhoneMask;
    }

    public String getPrimaryUserIdMask() {
        return primaryUserIdMask;
    }

    public boolean isShowTrackingAlert() {
        return showTrackingAlert;
    }

    public boolean isSwitchToMainRole() {
        return switchToMainRole;
    }

    public boolean isTryOpenOfflineFind() {
        return tryOpenOfflineFind;
    }
}
