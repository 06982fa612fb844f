/*
 * Holds the two one-byte fields of a speech recognition request and turns them into or out of a
 * two-byte payload. The setters keep only the low 8 bits, so the byte casts in getParamData lose
 * nothing.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Device request for speech recognition (opcode 48): request ID, then whether partial results
 * are wanted (1) or not (0).
 */
public class AsrRequestParam extends BaseParam {
    private int asrRequestID;
    private int isNeedAsrPartial;

    public int getAsrRequestID() {
        return asrRequestID;
    }

    public void setAsrRequestID(int asrRequestID) {
        // Keeps 0..255; e.g. 300 (0x12C) is stored as 44 (0x2C).
        this.asrRequestID = asrRequestID & 0xFF;
    }

    public int getIsNeedAsrPartial() {
        return isNeedAsrPartial;
    }

    public void setIsNeedAsrPartial(int isNeedAsrPartial) {
        this.isNeedAsrPartial = isNeedAsrPartial & 0xFF;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) asrRequestID, (byte) isNeedAsrPartial};
    }

    @Override
    public void parsePacket(byte[] data) {
        // Null or shorter input leaves both fields as they were; bytes past the second are
        // ignored.
        if (data != null && data.length >= 2) {
            asrRequestID = CHexConver.byteToInt(data[0]);
            isNeedAsrPartial = CHexConver.byteToInt(data[1]);
        }
    }

    @Override
    public String toString() {
        return "AsrRequestParam{" +
                "asrRequestID=" + asrRequestID +
                ", isNeedAsrPartial=" + isNeedAsrPartial +
                '}';
    }
}
