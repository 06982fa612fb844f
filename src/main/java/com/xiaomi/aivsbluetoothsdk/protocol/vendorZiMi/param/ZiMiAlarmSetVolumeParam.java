/*
 * Encodes the set-volume command. The base class builds the header for ZIMI_ALARM_SET_VOLUME, and
 * getParamData appends two bytes: which volume is meant, then its level.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets a volume: volumeType is RCSP.ZM_ALARM_ATTR_DEVICE_VOLUME or RCSP.ZM_ALARM_ATTR_ALARM_VOLUME.
 */
public class ZiMiAlarmSetVolumeParam extends VendorCommonParam {
    /**
     * This is an attribute constant that selects the device or the alarm volume; it is sent as
     * given, with no check.
     */
    private int volumeType;
    private int volume;

    public ZiMiAlarmSetVolumeParam(int volumeType, int volume) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_VOLUME);
        this.volumeType = volumeType;
        this.volume = volume;
    }

    public int getVolumeType() {
        return volumeType;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * The five-byte vendor header, then the volume type and the volume, one byte each.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // The order is fixed: the type goes at offset header.length and the level right after it.
        // Both keep only their low 8 bits, so a level of 15 is sent as 0F.
        byte[] body = new byte[]{(byte) volumeType, (byte) volume};
        // The result is always two bytes longer than the header.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
