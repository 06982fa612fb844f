/*
 * Holds the reply to a JLS18 custom command, with the custom opcode kept apart from the raw data.
 * When the reply is packed again, the two are joined as [customOpCode, rawData...].
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

import java.util.Arrays;

/**
 * Response of a JLS18 custom command: the custom opcode byte, then any data.
 */
public class CustomCommonResponse extends CommonResponse {

    /**
     * Set after construction through setCustomOpCode, and stays 0 until then.
     */
    private int customOpCode;

    public CustomCommonResponse() {
    }

    public int getCustomOpCode() {
        return customOpCode;
    }

    public void setCustomOpCode(int customOpCode) {
        this.customOpCode = customOpCode;
    }

    /**
     * [customOpCode, rawData...] when sent back to the device.
     */
    @Override
    public byte[] convertPacket() {
        byte[] raw = getRawData();
        // Null raw data counts as empty, so the packet is then just the opcode byte. For example,
        // op 5 with raw {1, 2} gives {5, 1, 2}.
        int len = raw == null ? 0 : raw.length;
        byte[] data = new byte[1 + len];
        // The cast keeps only the low 8 bits, so op 0x105 is sent as 0x05.
        data[0] = (byte) customOpCode;
        if (len > 0) {
            System.arraycopy(raw, 0, data, 1, len);
        }
        return data;
    }

    @Override
    public String toString() {
        return "CustomCommonResponse{" +
                "customOpCode=" + customOpCode +
                ", rawData=" + Arrays.toString(getRawData()) +
                '}';
    }
}
