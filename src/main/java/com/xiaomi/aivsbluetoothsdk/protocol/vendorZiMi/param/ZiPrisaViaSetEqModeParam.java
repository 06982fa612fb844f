/*
 * Sends an EQ mode as a single byte after the base VendorCommonParam bytes. It passes 83 to the
 * base constructor, matching SetEqModeModel's command value, and parsePacket reads the mode from
 * the first byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiPrisaViaSetEqModeParam extends VendorCommonParam {
    private int eqMode;

    public ZiPrisaViaSetEqModeParam() {
    }

    public ZiPrisaViaSetEqModeParam(int eqMode) {
        super(83);
        this.eqMode = eqMode;
    }

    public int getEqMode() {
        return this.eqMode;
    }

    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        int headerLength = header.length;
        // Mode 260 would be sent as 4, since only its low 8 bits fit the appended byte.
        byte[] modeData = new byte[]{(byte) this.eqMode};
        byte[] result = new byte[headerLength + 1];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(modeData, 0, result, header.length, 1);
        return result;
    }

    @Override
    public void parsePacket(byte[] data) {
        // Reads only the first byte, sign-extended, and ignores any others. An empty array throws.
        this.eqMode = data[0];
    }

    public void setEqMode(int eqMode) {
        this.eqMode = eqMode;
    }
}
