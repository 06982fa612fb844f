/*
 * Holds the one-byte start mode of a speech request, with -1 meaning no mode has been set.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class StartSpeechParam extends BaseParam {
    /**
     * -1 is the unset marker: getParamData sends no payload for it, and parsePacket leaves it in
     * place when the packet is null or empty.
     */
    private int mStartWay = -1;

    public StartSpeechParam() {
    }

    public StartSpeechParam(int startWay) {
        mStartWay = startWay;
    }

    @Override
    public byte[] getParamData() {
        byte[] temp = null;
        if (-1 != mStartWay) {
            temp = new byte[1];
            // Only the low 8 bits are kept, so a mode of 300 is sent as 44.
            temp[0] = (byte) mStartWay;
        }

        // Stays null when mStartWay is -1, so the request then carries no parameter bytes.
        return temp;
    }

    public int getStartWay() {
        return mStartWay;
    }


    @Override
    public void parsePacket(byte[] data) {
        if (data == null) {
            return;
        }

        if (data.length <= 0) {
            return;
        }

        mStartWay = CHexConver.byteToInt(data[0]);
    }
}
