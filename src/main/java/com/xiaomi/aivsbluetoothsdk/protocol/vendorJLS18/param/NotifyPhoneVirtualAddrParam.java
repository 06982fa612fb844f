/*
 * Builds the parameter that carries the phone's virtual address. The address bytes follow the
 * custom opcode byte unchanged.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;

/**
 * Gives the device the phone's virtual communication address.
 */
public class NotifyPhoneVirtualAddrParam extends CustomCommonParam {

    private final byte[] virtualAddr;

    public NotifyPhoneVirtualAddrParam(byte[] virtualAddr) {
        super(VendorJLS18Cmd.JLS18_CMD_A2F_PHONE_VIRTUAL_ADDR);
        // The caller's array is kept by reference, so later changes to it show up in the sent
        // payload.
        this.virtualAddr = virtualAddr;
    }

    public byte[] getVirtualAddr() {
        return virtualAddr;
    }

    @Override
    protected byte[] getCustomData() {
        // A null address leaves only the opcode byte, because CustomCommonParam.getParamData
        // treats null as empty.
        return virtualAddr;
    }
}
