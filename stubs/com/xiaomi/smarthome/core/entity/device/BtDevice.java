// Stand-in for the Bluetooth device entity of the smart-home SDK (com.xiaomi.smarthome.core.entity.device,
// outside code): what a scan reports for one device. Holds the values it is given; i3() is the
// parsed advertisement and j3() the raw scan record, the SDK's own (shrunk) accessor names that
// BleDeviceScanner calls.
package com.xiaomi.smarthome.core.entity.device;

import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;

public class BtDevice {
    public String mac;
    public String model;
    public String did;
    public String name;
    public int rssi;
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

    public MiotBleAdvPacket i3() {
        return advPacket;
    }

    public byte[] j3() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "BtDevice{mac=" + mac + ", model=" + model + ", did=" + did + "}";
    }
}
