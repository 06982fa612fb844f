package com.xiaomi.aivsbluetoothsdk.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Hooks that let the integrating app decide transport, bonding and device selection per vendor and
 * product id.
 */
public interface ICustomizeCommWay {
    /**
     * To customize the communication mode, it says which way to communicate.
     * @param vendorId The device vendor id. You may want to dispatch by vendor id.
     * @param productId The device vendor product id. You may want to dispatch by product id.
     * @return
     * 1 COMMUNICATION_WITH_DEVICE_VIA_BLE_ONLY
     * 2 COMMUNICATION_WITH_DEVICE_VIA_BLE_PREFERRED
     * 3 COMMUNICATION_WITH_DEVICE_VIA_SPP_ONLY(default)
     * 4 COMMUNICATION_WITH_DEVICE_VIA_SPP_PREFERRED
     */
    int getCustomizeCommWay(int vendorId, int productId);

    /**
     * 做BLE连接时是否创建绑定，true表示创建绑定，false表示不创建
     * @param address The device address to be bonded.
     * @return The value of true or false
     */
    boolean createBondWithoutDialog(String address, int vendorId);


    /**
     * 厂商为客户定制的PID，当同时配对的设备的时候，通过此接口传递，SDK判断是否为指定的PID是否是同一个厂商
     * @param vendorId
     * @param productId
     * @return
     */
    boolean isFastPairDevice(int vendorId, int productId);


    /**
     * 是否支持判断设备或app的版本校验
     * @param vendorId
     * @param version
     * @return true不支持校验，false 支持校验
     */
    boolean judgeDeviceMatchAppVersion(int vendorId, int version);

    /**
     * 主动断开设备时的逻辑
     * @param defaultDevice 默认的设备
     * @return The disconnect device
     */
    BluetoothDevice getDeviceToDisconnect(BluetoothDevice defaultDevice);

    /**
     * 配置激活设备时的逻辑
     * @return activeDevice
     */
    BluetoothDevice getDeviceToActive();

}
