/*
 * Holds a device's run-time information: classic and BLE addresses, ANC and EDR status, protocol
 * MTU, power mode, a TWS role value, an auto-play value, a virtual address and vendor bytes. It is
 * filled only through setters, since no byte parsing appears here. The two array fields are stored
 * and returned by reference, so changes made by a caller show up in this object.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * 设备信息回复内容
 */
public class GetDeviceRunInfoResponse extends CommonResponse{
    private String edrAddr;
    private String bleAddr;
    private int ancStatus;

    private byte[] deviceVirtualAddress;

    /**
     * Read and written through getEdrStatus and setEdrStatus; toString prints it under its field
     * name breStatus.
     */
    private int breStatus;

    private int protocolMtu;
    private int powerMode;
    /**
     * Starts at 0 until setTwsMaster2slave is called.
     */
    private int twsMaster2slave = 0;
    /**
     * Starts at -1, not 0, until setAutoPlay is called, and toString prints -1 in that case.
     */
    private int autoPlay = -1;
    private byte vendorData[];

    public int getAncStatus() {
        return ancStatus;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public byte[] getDeviceVirtualAddress() {
        return deviceVirtualAddress;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public int getEdrStatus() {
        return breStatus;
    }

    public int getPowerMode() {
        return powerMode;
    }

    public int getProtocolMtu() {
        return protocolMtu;
    }

    public int getTwsMaster2slave() {
        return twsMaster2slave;
    }

    public byte[] getVendorData() {
        return vendorData;
    }

    public void setAncStatus(int ancStatus) {
        this.ancStatus = ancStatus;
    }

    public void setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public void setDeviceVirtualAddress(byte[] deviceVirtualAddress) {
        this.deviceVirtualAddress = deviceVirtualAddress;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public void setEdrStatus(int edrStatus) {
        this.breStatus = edrStatus;
    }

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }

    public void setProtocolMtu(int protocolMtu) {
        this.protocolMtu = protocolMtu;
    }

    public void setTwsMaster2slave(int twsMaster2slave) {
        this.twsMaster2slave = twsMaster2slave;
    }

    public void setVendorData(byte[] vendorData) {
        this.vendorData = vendorData;
    }

    @Override
    public String toString() {
        // ancStatus, deviceVirtualAddress and vendorData are left out of this text.
        return "GetDeviceRunInfoResponse{" +
                "edrAddr='" + edrAddr + '\'' +
                ", bleAddr='" + bleAddr + '\'' +
                ", protocolMtu=" + protocolMtu +
                ", breStatus=" + breStatus +
                ", powerMode=" + powerMode +
                ", twsMaster2slave=" + twsMaster2slave +
                ", autoPlay=" + autoPlay +
                '}';
    }
}
