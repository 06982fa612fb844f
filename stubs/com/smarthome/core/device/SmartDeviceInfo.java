// Stand-in for the device-info entity of the smart-home (IoT) SDK (outside code): a bound device
// from the cloud list with the MAC, product id, key and token the SDK's Bluetooth layer needs.
package com.smarthome.core.device;

import com.xiaomi.smarthome.device.Device;

public class SmartDeviceInfo {
    private Device device;
    private String mac;
    private int productId;
    private String key;
    private String token;

    public void setDevice(Device device) {
        this.device = device;
        if (device != null) {
            this.mac = device.getMac();
            this.productId = device.getPid();
            this.token = device.getToken();
        }
    }

    public Device getDevice() {
        return device;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "SmartDeviceInfo{did=" + (device == null ? null : device.getDid()) + ", mac=" + mac + ", productId=" + productId + "}";
    }
}
