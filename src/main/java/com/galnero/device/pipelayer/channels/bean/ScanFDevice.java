/*
 * Wraps a scanned SDKBleDevice with a short type tag so it can be passed between components as a
 * Parcelable. The Parcel constructor reads the tag and then the device in the same order that
 * writeToParcel writes them, so the two must change together. getPacketEvent pulls the event
 * content out of the device's advertisement packet.
 */
package com.galnero.device.pipelayer.channels.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.smarthome.core.scan.SDKBleDevice;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;

import androidx.annotation.NonNull;

public class ScanFDevice implements Parcelable {

    /**
     * Every instance built directly from a device gets this tag; a copy read from a Parcel keeps
     * whatever tag was written.
     */
    public static final short DEVICE_TYPE = 1;

    public final short deviceType;

    public final SDKBleDevice sdkBleDevice;
    public ScanFDevice(SDKBleDevice sdkBleDevice){
        this.deviceType = DEVICE_TYPE;
        this.sdkBleDevice = sdkBleDevice;
    }
	
    public ScanFDevice(Parcel p) {
        this.deviceType = (short)p.readInt();
        this.sdkBleDevice = p.readParcelable((SDKBleDevice.class).getClassLoader());
    }
    
    public String getName() {
        return sdkBleDevice.getMacAddress();
    }

    public short getDeviceType() {
        return deviceType;
    }

    /**
     * Returns null when the device has no advertisement packet or the packet has no event.
     */
    public String getPacketEvent() {
        String event = null;
        MiotBleAdvPacket miotBleAdvPacket = sdkBleDevice.getAdvPacket();
        if (miotBleAdvPacket != null && miotBleAdvPacket.event != null) {
            event = miotBleAdvPacket.event.content;
        }
        return event;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScanFDevice> CREATOR = new Parcelable.Creator<ScanFDevice>() {
        @Override
        public ScanFDevice createFromParcel(Parcel in) {
            return new ScanFDevice(in);
        }
        
        @Override
        public ScanFDevice[] newArray(int size) {
            return new ScanFDevice[size];
        }
    };
    
    /**
     * Delegates to getMac, so it returns the wrapped device's model name.
     */
    public String getAddress() {
        return getMac();
    }

    public String getMac() {
        return sdkBleDevice.getModelName();
    }

    public SDKBleDevice getSdkBleDevice() {
        return sdkBleDevice;
    }
    
    @NonNull
    @Override
    public String toString() {
        return "ScanFDevice{" +
                "deviceType=" + deviceType +
                ", sdkBleDevice=" + sdkBleDevice +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The short tag is widened to an int here and cast back to short by the Parcel
        // constructor.
        dest.writeInt(deviceType);
        dest.writeParcelable(sdkBleDevice, flags);
    }
}
