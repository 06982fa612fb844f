/*
 * Sends an ANC turbo mode as one byte after the VendorCommonParam bytes. It passes 85 to the base
 * constructor, the same value SetAncTurboModeModel declares. parsePacket reads the mode back from
 * the first byte of the array.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiPrisaViaSetAncTurboParam extends VendorCommonParam {
    private int ancTurboMode;

    public ZiPrisaViaSetAncTurboParam() {
    }

    public ZiPrisaViaSetAncTurboParam(int ancTurboMode) {
        super(85);
        this.ancTurboMode = ancTurboMode;
    }

    public int getAncTurboMode() {
        return this.ancTurboMode;
    }

    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        int headerLength = header.length;
        // The mode keeps only its low 8 bits, so the result is always one byte longer than the
        // base data.
        byte[] modeData = new byte[]{(byte) this.ancTurboMode};
        byte[] result = new byte[headerLength + 1];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(modeData, 0, result, header.length, 1);
        return result;
    }

    @Override
    public void parsePacket(byte[] data) {
        // An empty array throws ArrayIndexOutOfBoundsException, and values over 127 come back
        // negative.
        this.ancTurboMode = data[0];
    }

    public void setAncTurboMode(int maancTurboModede) {
        this.ancTurboMode = maancTurboModede;
    }
}
