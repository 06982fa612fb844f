/*
 * Sends an adaptive switch value as one byte after the base VendorCommonParam bytes, with 82
 * passed to the base constructor. parsePacket restores the value from the first byte of the array.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiPrisaViaSetVolumeAutoControlParam extends VendorCommonParam {
    private int ancAdaptiveSwitch;

    public ZiPrisaViaSetVolumeAutoControlParam() {
    }

    public ZiPrisaViaSetVolumeAutoControlParam(int ancAdaptiveSwitch) {
        super(82);
        this.ancAdaptiveSwitch = ancAdaptiveSwitch;
    }

    public int getAncAdaptiveSwitch() {
        return this.ancAdaptiveSwitch;
    }

    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        int headerLength = header.length;
        // The switch keeps only its low 8 bits, so a base of n bytes always yields n + 1.
        byte[] switchData = new byte[]{(byte) this.ancAdaptiveSwitch};
        byte[] result = new byte[headerLength + 1];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(switchData, 0, result, header.length, 1);
        return result;
    }

    @Override
    public void parsePacket(byte[] data) {
        // Needs at least one byte, or ArrayIndexOutOfBoundsException is thrown. The byte is
        // sign-extended, so 0xFF is stored as -1.
        this.ancAdaptiveSwitch = data[0];
    }

    public void setAncAdaptiveSwitch(int maancAdaptiveSwitchde) {
        this.ancAdaptiveSwitch = maancAdaptiveSwitchde;
    }
}
