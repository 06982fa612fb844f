/*
 * Sends the phone's virtual address bytes as the whole payload, with no length check or framing.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the phone virtual address command (opcode 0x0C): the address bytes.
 */
public class SetPhoneVirtualAddrParam extends BaseParam {
    private byte[] virtualAddr;

    public SetPhoneVirtualAddrParam(byte[] virtualAddr) {
        // Keeps the caller's array itself; only getParamData and parsePacket copy.
        this.virtualAddr = virtualAddr;
    }

    @Override
    public byte[] getParamData() {
        // Hands out a copy so callers can't alter the stored address; null yields a null payload.
        return virtualAddr == null ? null : virtualAddr.clone();
    }

    @Override
    public void parsePacket(byte[] data) {
        virtualAddr = data == null ? null : data.clone();
    }

    @Override
    public String toString() {
        return "SetPhoneVirtualAddrParam{" +
                "virtualAddr=" + (virtualAddr == null ? "null" : CHexConver.byte2HexStr(virtualAddr, virtualAddr.length)) +
                '}';
    }
}
