/*
 * Holds one key event value. getParamData appends it as a single byte after the base class's
 * bytes, and parsePacket reads it back from byte 0.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

public class JieliAnbeiPressKeyParam extends VendorCommonParam {
    private int eventType;

    public JieliAnbeiPressKeyParam() {
    }

    public JieliAnbeiPressKeyParam(int keyType) {
        super(1);
        this.eventType = keyType;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramUUIDBytes = super.getParamData();
        byte[] bytes =  new byte[]{(byte) eventType};
        // There is one extra slot, so a 3-byte base result gives a 4-byte packet with the event
        // last.
        byte[] packet = new byte[paramUUIDBytes.length + 1];

        System.arraycopy(paramUUIDBytes, 0, packet, 0, paramUUIDBytes.length);
        System.arraycopy(bytes, 0, packet, paramUUIDBytes.length, 1);
        return packet;
    }

    @Override
    public void parsePacket(byte[] data) {
        // Bytes are signed, so 0xFF is stored as -1.
        eventType = data[0];
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
