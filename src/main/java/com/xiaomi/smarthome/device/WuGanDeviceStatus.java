/*
 * Holds a device's model, name, did and integer status, built either directly or from a JSON
 * object, and exposes the status through a getter and equality checks against the values 0 to 3.
 */
package com.xiaomi.smarthome.device;

import org.json.JSONObject;

/**
 * 五感设备状态信息
 */
public class WuGanDeviceStatus extends Device {
    public int status;

    public WuGanDeviceStatus(String model, int status) {
        this.model = model;
        this.status = status;
        this.canUseNotBind = true;
    }

    /**
     * Missing keys fall back to the org.json defaults: an absent status reads as 0, which makes
     * isStatusZero true, and absent strings read as empty.
     */
    public WuGanDeviceStatus(JSONObject jsonObject) {
        this.model = jsonObject.optString("model");
        this.name = jsonObject.optString("goods_name");
        this.status = jsonObject.optInt("status");
        this.did = jsonObject.optString("did");
        this.canUseNotBind = true;
    }

    @Override
    public String getDid() {
        return did;
    }    

    public String getGoodsName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
    public boolean isStatusThree() {
        return status == 3;
    }
    
    public boolean isStatusTwo() {
        return status == 2;
    }

    public boolean isStatusOne() {
        return  status == 1;
    }


    public boolean isStatusZero() {
        return  status == 0;
    }

    @Override
    public String getModel() {
        return model;
    }
}
