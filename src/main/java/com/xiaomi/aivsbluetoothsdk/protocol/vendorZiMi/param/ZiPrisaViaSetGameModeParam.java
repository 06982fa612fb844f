/*
 * Sends a game mode as a single byte after the base VendorCommonParam bytes. It passes 84 to the
 * base constructor, the value SetGameModeModel declares, and parsePacket restores the mode from
 * the first byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiPrisaViaSetGameModeParam extends VendorCommonParam {
    private int gameMode;

    public ZiPrisaViaSetGameModeParam() {
    }

    public ZiPrisaViaSetGameModeParam(int gameMode) {
        super(84);
        this.gameMode = gameMode;
    }

    public int getGameMode() {
        return this.gameMode;
    }

    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        int headerLength = header.length;
        // Only the low 8 bits are kept, so mode 256 would be sent as 0.
        byte[] modeData = new byte[]{(byte) this.gameMode};
        byte[] result = new byte[headerLength + 1];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(modeData, 0, result, header.length, 1);
        return result;
    }

    @Override
    public void parsePacket(byte[] data) {
        // An empty array throws ArrayIndexOutOfBoundsException, and bytes above 127 turn negative.
        this.gameMode = data[0];
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }
}
