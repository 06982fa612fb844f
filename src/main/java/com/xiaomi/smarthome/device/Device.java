package com.xiaomi.smarthome.device;

/**
 * A smart-home device as the device list knows it: id, model, name, whether it can be used
 * without being bound to the account, and the Bluetooth MAC, product id, token, spec URN and
 * online state the cloud device list reports.
 */
public class Device {
    public String did;
    public String model;
    public String name;
    public boolean canUseNotBind;
    public String mac;
    public int pid;
    public String token;
    public String specUrn;
    public boolean isOnline;

    public String getDid() {
        return did;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getPid() {
        return pid;
    }

    public String getToken() {
        return token;
    }

    public String getSpecUrn() {
        return specUrn;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
