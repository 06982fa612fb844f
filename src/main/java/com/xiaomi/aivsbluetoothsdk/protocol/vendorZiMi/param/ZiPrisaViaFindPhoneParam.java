/*
 * Carries a find switch and an earbud id, with 86 passed to the VendorCommonParam constructor.
 * getParamData appends both values as single bytes after the base class's bytes. parsePacket reads
 * them back from the first two bytes of the array it is given.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiPrisaViaFindPhoneParam extends VendorCommonParam {

    private int findEnable;

    private int earbudId;

    public ZiPrisaViaFindPhoneParam() {
    }

    public ZiPrisaViaFindPhoneParam(int findEnable, int earbudId) {
        super(86);
        this.findEnable = findEnable;
        this.earbudId = earbudId;
    }

    public int getEarbudId() {
        return this.earbudId;
    }

    public int getFindEnable() {
        return this.findEnable;
    }

    @Override
    public byte[] getParamData() {
        // The result is the base bytes, then findEnable, then earbudId, so a 3-byte base gives 5
        // bytes. Each value is cut to its low 8 bits.
        byte[] header = super.getParamData();
        int headerLength = header.length;
        byte[] enableData = new byte[]{(byte) this.findEnable};
        byte[] earbudData = new byte[]{(byte) this.earbudId};
        byte[] result = new byte[headerLength + 2];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(enableData, 0, result, header.length, 1);
        System.arraycopy(earbudData, 0, result, header.length + 1, 1);
        return result;
    }

    @Override
    public void parsePacket(byte[] data) {
        // Needs at least two bytes, or indexing throws ArrayIndexOutOfBoundsException. Signed
        // bytes mean 0x80 is stored as -128.
        this.findEnable = data[0];
        this.earbudId = data[1];
    }

    public void setEarbudId(int earbudId) {
        this.earbudId = earbudId;
    }

    public void setFindEnable(int findEnable) {
        this.findEnable = findEnable;
    }
}
