/*
 * Wraps a single operation code and sends it as a one-byte packet holding its low 8 bits.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class DeviceNotifyOpResponse extends CommonResponse {
    private int btOp;

    public DeviceNotifyOpResponse(int btOp) {
        this.btOp = btOp;
    }

    @Override
    public byte[] convertPacket() {
        return new byte[]{(byte) btOp};
    }

    public int getBtOp() {
        return btOp;
    }
}
