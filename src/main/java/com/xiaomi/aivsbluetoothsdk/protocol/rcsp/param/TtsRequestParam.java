/*
 * Encodes and decodes a speech synthesis request: three one-byte fields, a two-byte package size
 * at offsets 3 and 4, then the text from offset 5. The one-byte setters keep only the low 8 bits;
 * the package size is stored as given and narrowed only when encoded.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Device request for speech synthesis (opcode 0x32): request ID, output way, compress way,
 * package size (two bytes big-endian), then the text bytes.
 */
public class TtsRequestParam extends BaseParam {
    private int ttsRequestID;
    private int outputWay;
    private int compressWay;
    private int ttsPackageSize;
    private byte[] ttsText;

    public int getTtsRequestID() {
        return ttsRequestID;
    }

    public void setTtsRequestID(int ttsRequestID) {
        this.ttsRequestID = ttsRequestID & 0xFF;
    }

    public int getOutputWay() {
        return outputWay;
    }

    public void setOutputWay(int outputWay) {
        this.outputWay = outputWay & 0xFF;
    }

    public int getCompressWay() {
        return compressWay;
    }

    public void setCompressWay(int compressWay) {
        this.compressWay = compressWay & 0xFF;
    }

    public int getTtsPackageSize() {
        return ttsPackageSize;
    }

    public void setTtsPackageSize(int ttsPackageSize) {
        // Not masked, unlike the other setters; only two bytes of its encoding reach the payload.
        this.ttsPackageSize = ttsPackageSize;
    }

    public byte[] getTtsText() {
        return ttsText;
    }

    public void setTtsText(byte[] ttsText) {
        // Stored without copying; a null text encodes as no text bytes.
        this.ttsText = ttsText;
    }

    @Override
    public byte[] getParamData() {
        int len = ttsText == null ? 0 : ttsText.length;
        // Five header bytes plus the text: e.g. 10 text bytes give 15 bytes, null text gives 5.
        byte[] data = new byte[5 + len];
        data[0] = (byte) ttsRequestID;
        data[1] = (byte) outputWay;
        data[2] = (byte) compressWay;
        // Copies exactly two bytes, so the array int2byte2 returns must hold at least two.
        System.arraycopy(CHexConver.int2byte2(ttsPackageSize), 0, data, 3, 2);
        if (len > 0) {
            System.arraycopy(ttsText, 0, data, 5, len);
        }
        return data;
    }

    @Override
    public void parsePacket(byte[] data) {
        // Input shorter than the five header bytes leaves every field unchanged.
        if (data == null || data.length < 5) {
            return;
        }
        ttsRequestID = CHexConver.byteToInt(data[0]);
        outputWay = CHexConver.byteToInt(data[1]);
        compressWay = CHexConver.byteToInt(data[2]);
        ttsPackageSize = CHexConver.bytesToInt(data[3], data[4]);
        // Reset so a header-only payload doesn't keep text from an earlier parse.
        ttsText = null;
        if (data.length > 5) {
            ttsText = new byte[data.length - 5];
            System.arraycopy(data, 5, ttsText, 0, ttsText.length);
        }
    }

    @Override
    public String toString() {
        return "TtsRequestParam{" +
                "ttsRequestID=" + ttsRequestID +
                ", outputWay=" + outputWay +
                ", compressWay=" + compressWay +
                ", ttsPackageSize=" + ttsPackageSize +
                ", ttsText=" + (ttsText == null ? "null" : new String(ttsText)) +
                '}';
    }
}
