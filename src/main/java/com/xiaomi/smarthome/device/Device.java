package com.xiaomi.smarthome.device;

/**
 * A smart-home device as the device list knows it: id, model, name, and whether it can be used
 * without being bound to the account.
 */
public class Device {
    public String did;
    public String model;
    public String name;
    public boolean canUseNotBind;

    public String getDid() {
        return did;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }
}
