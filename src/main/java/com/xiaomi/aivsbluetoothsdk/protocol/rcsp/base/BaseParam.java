/*
 * Carries an opcode and a raw parameter byte array for a command; parsePacket does nothing here.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import java.util.Arrays;

public class BaseParam {

    private int xmOpCode;

    private byte[] paramData;

    public BaseParam()
    {

    }

    public void parsePacket(byte[] data) {

    }

    /**
     * Hands out a fresh copy, so callers cannot alter the stored array; a null array stays null.
     * setParamData, by contrast, keeps the caller's array as given.
     */
    public byte[] getParamData() {
        byte[] bytes = null;
        if(null != paramData){
            bytes = new byte[paramData.length];
            System.arraycopy(paramData,0,bytes,0,paramData.length);
        }
        return bytes;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    @Override
    public String toString() {
        return "BaseParam{" +
                "xmOpCode=" + xmOpCode +
                ", paramData=" + Arrays.toString(paramData) +
                '}';
    }
}
