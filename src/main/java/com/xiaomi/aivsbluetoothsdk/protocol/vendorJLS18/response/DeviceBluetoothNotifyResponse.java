/*
 * Wraps one operation value and emits it as a two-byte packet after the inherited custom opcode.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response;

public class DeviceBluetoothNotifyResponse extends CustomCommonResponse {
    private int btOp;

    public DeviceBluetoothNotifyResponse(int btOP) {
        btOp = btOP;
    }

    @Override
    public byte[] convertPacket() {
        byte[] data = new byte[2];
        data[0] = (byte) getCustomOpCode();
        // The cast keeps only the low eight bits, so 300 goes out as 44.
        data[1] = (byte) btOp;
        return data;
    }

    public int getBtOp() {
        return btOp;
    }
}
