// Stand-in for the Bluetooth device entity of the smart-home SDK (com.xiaomi.smarthome.core.entity.device,
// outside code): what a scan reports for one device, with the name, alias and status the app's
// device steps fill in. Holds the values it is given, with the parsed advertisement and the raw scan
// record that BleDeviceScanner reads.
package com.xiaomi.smarthome.core.entity.device;

import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;

public class BtDevice {
    public String mac;
    public String model;
    public String did;
    public String name;
    public int rssi;
    public String alias;
    public int status;
    public boolean statusCleared;
    private MiotBleAdvPacket advPacket;
    private byte[] scanRecord;

    public BtDevice() {
    }

    public BtDevice(String mac, String model, String did, MiotBleAdvPacket advPacket, byte[] scanRecord) {
        this.mac = mac;
        this.model = model;
        this.did = did;
        this.advPacket = advPacket;
        this.scanRecord = scanRecord;
    }

    public String getDid() {
        return did;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isStatusCleared() {
        return statusCleared;
    }

    public void setStatusCleared(boolean statusCleared) {
        this.statusCleared = statusCleared;
    }

    public MiotBleAdvPacket getAdvPacket() {
        return advPacket;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "BtDevice{mac=" + mac + ", model=" + model + ", did=" + did + "}";
    }
}
