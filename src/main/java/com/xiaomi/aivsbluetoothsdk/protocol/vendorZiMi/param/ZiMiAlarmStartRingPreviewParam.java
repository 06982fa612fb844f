/*
 * Encodes the ring-preview command. The base class builds the header for
 * ZIMI_ALARM_START_RING_PREVIEW, and getParamData appends the tone number as one byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Plays an alarm tone for preview.
 */
public class ZiMiAlarmStartRingPreviewParam extends VendorCommonParam {
    private int toneSeq;

    public ZiMiAlarmStartRingPreviewParam(int toneSeq) {
        super(VendorZiMiCmd.ZIMI_ALARM_START_RING_PREVIEW);
        this.toneSeq = toneSeq;
    }

    public int getToneSeq() {
        return toneSeq;
    }

    /**
     * The five-byte vendor header, then toneSeq as one byte.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // The tone number is not range-checked, and only its low 8 bits are sent, so tone 3 goes
        // out as 03 and 259 also as 03.
        byte[] body = new byte[]{(byte) toneSeq};
        // The result is header length plus one, with the tone byte last.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
