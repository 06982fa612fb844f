// Stand-in for the spec-instance entity of the smart-home (IoT) SDK (outside code): the service,
// action and property ids (siid, aiid, piid) through which IotCmdManager sends command bytes. The
// SDK picks them out of the device's spec instance; here they are read from a top-level "siid",
// "aiid" and "piid" when present and stay 0 otherwise.
package iot;

import org.json.JSONObject;

public class IotSpecInfo {
    public int siid;
    public int aiid;
    public int piid;

    public IotSpecInfo() {
    }

    public IotSpecInfo(JSONObject json) {
        if (json != null) {
            this.siid = json.optInt("siid");
            this.aiid = json.optInt("aiid");
            this.piid = json.optInt("piid");
        }
    }

    @Override
    public String toString() {
        return "IotSpecInfo{siid=" + siid + ", aiid=" + aiid + ", piid=" + piid + "}";
    }
}
