/*
 * Encodes and decodes a language understanding request as one request ID byte followed by the raw
 * text bytes. Parsing a non-empty payload and then calling getParamData gives back the same bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Device request for language understanding (opcode 52): request ID, then the text bytes.
 */
public class NlpRequestParam extends BaseParam {
    private int nlpRequestID;
    private byte[] nlpText;

    public int getNlpRequestID() {
        return nlpRequestID;
    }

    public void setNlpRequestID(int nlpRequestID) {
        this.nlpRequestID = nlpRequestID & 0xFF;
    }

    public byte[] getNlpText() {
        return nlpText;
    }

    public void setNlpText(byte[] nlpText) {
        // Stores the caller's array itself, so later changes to it show in the next payload.
        this.nlpText = nlpText;
    }

    @Override
    public byte[] getParamData() {
        // Null text counts as empty: e.g. 3 text bytes give a 4-byte payload, null text just the
        // ID byte.
        int len = nlpText == null ? 0 : nlpText.length;
        byte[] data = new byte[1 + len];
        data[0] = (byte) nlpRequestID;
        if (len > 0) {
            System.arraycopy(nlpText, 0, data, 1, len);
        }
        return data;
    }

    @Override
    public void parsePacket(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        nlpRequestID = CHexConver.byteToInt(data[0]);
        // Reset so a payload with only the ID byte doesn't keep text from an earlier parse.
        nlpText = null;
        if (data.length > 1) {
            nlpText = new byte[data.length - 1];
            System.arraycopy(data, 1, nlpText, 0, nlpText.length);
        }
    }

    @Override
    public String toString() {
        return "NlpRequestParam{" +
                "nlpRequestID=" + nlpRequestID +
                ", nlpText=" + (nlpText == null ? "null" : new String(nlpText)) +
                '}';
    }
}
