// Stand-in for the scanned-device entity of the smart-home SDK (com.smarthome.core.scan, outside
// code): one BLE device seen by a scan, with its parsed advertisement, raw scan record, model,
// did and the time it was last seen. Parcelable so ScanFDevice can carry it.
package com.smarthome.core.scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;

public class SDKBleDevice implements Parcelable {
    private MiotBleAdvPacket packet;
    private String macAddress;
    private byte[] scanData;
    private String modelName;
    private long updateTimeMillis;
    private String did;

    public SDKBleDevice(MiotBleAdvPacket packet, String macAddress, byte[] scanData, String modelName,
                        long updateTimeMillis, String did) {
        this.packet = packet;
        this.macAddress = macAddress;
        this.scanData = scanData;
        this.modelName = modelName;
        this.updateTimeMillis = updateTimeMillis;
        this.did = did;
    }

    protected SDKBleDevice(Parcel in) {
        this.macAddress = in.readString();
        this.scanData = in.createByteArray();
        this.modelName = in.readString();
        this.updateTimeMillis = in.readLong();
        this.did = in.readString();
        this.packet = (MiotBleAdvPacket) in.readSerializable();
    }

    public MiotBleAdvPacket getPacket() {
        return packet;
    }

    public void setPacket(MiotBleAdvPacket packet) {
        this.packet = packet;
    }

    public MiotBleAdvPacket getAdvPacket() {
        return packet;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public byte[] getScanData() {
        return scanData;
    }

    public void setScanData(byte[] scanData) {
        this.scanData = scanData;
    }

    public String getModelName() {
        return modelName;
    }

    public long getUpdateTimeMillis() {
        return updateTimeMillis;
    }

    public void setUpdateTimeMillis(long updateTimeMillis) {
        this.updateTimeMillis = updateTimeMillis;
    }

    public String getDid() {
        return did;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        dest.writeByteArray(scanData);
        dest.writeString(modelName);
        dest.writeLong(updateTimeMillis);
        dest.writeString(did);
        dest.writeSerializable(packet);
    }

    public static final Creator<SDKBleDevice> CREATOR = new Creator<SDKBleDevice>() {
        @Override
        public SDKBleDevice createFromParcel(Parcel in) {
            return new SDKBleDevice(in);
        }

        @Override
        public SDKBleDevice[] newArray(int size) {
            return new SDKBleDevice[size];
        }
    };

    @Override
    public String toString() {
        return "SDKBleDevice{mac=" + macAddress + ", model=" + modelName + ", did=" + did + ", packet=" + packet + "}";
    }
}
