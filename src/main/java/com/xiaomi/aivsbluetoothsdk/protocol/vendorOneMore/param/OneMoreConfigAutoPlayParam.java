/*
 * Builds the command that switches automatic play on wearing. The payload is the vendor header
 * from VendorCommonParam followed by one switch byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Turns automatic play on wearing off (0) or on (1).
 */
public class OneMoreConfigAutoPlayParam extends VendorCommonParam {
    /**
     * Stored as given; nothing limits it to 0 or 1.
     */
    private int autoPlay;

    public OneMoreConfigAutoPlayParam(int autoPlay) {
        super(VendorOneMoreCmd.ONEMORE_CONFIG_AUTOPLAY);
        this.autoPlay = autoPlay;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    /**
     * The five-byte vendor header, then the switch as one byte.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // Only the low 8 bits are sent, so 1 gives the body {0x01}.
        byte[] body = new byte[]{(byte) autoPlay};
        // The result is exactly one byte longer than the header, with the header copied first.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
