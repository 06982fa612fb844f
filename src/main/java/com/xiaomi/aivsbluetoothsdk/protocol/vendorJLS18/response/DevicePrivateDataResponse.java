/*
 * Holds the private data the device reported for a JLS18 query: its classic and BLE addresses, the
 * classic link status and its power mode. Each value is filled through a setter after parsing.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response;

/**
 * Device private data parsed by ParseJLS18Cmd: EDR and BLE addresses, EDR status, power mode.
 */
public class DevicePrivateDataResponse extends CustomCommonResponse {

    /**
     * Addresses are kept as strings exactly as the setter received them; no format check is made
     * here.
     */
    private String edrAddr;
    private String bleAddr;
    private int protocolMtu;
    private int edrStatus;
    private int powerMode;

    public String getEdrAddr() {
        return edrAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public int getProtocolMtu() {
        return protocolMtu;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setEdrStatus(int edrStatus) {
        this.edrStatus = edrStatus;
    }

    public int getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }

    @Override
    public String toString() {
        // Addresses print inside quotes, so an address that was never set shows as 'null'.
        return "DevicePrivateDataResponse{" +
                "edrAddr='" + edrAddr + '\'' +
                ", bleAddr='" + bleAddr + '\'' +
                ", protocolMtu=" + protocolMtu +
                ", edrStatus=" + edrStatus +
                ", powerMode=" + powerMode +
                '}';
    }
}
