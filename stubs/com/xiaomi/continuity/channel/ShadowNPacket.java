// Stand-in for the native side of a packet of the continuity SDK's library (micontinuity_sdk; see
// ShadowNChannelManager): a packet keeps its bytes; a message packet (fromMessage, packet type 4) also its message
// type (a new message is a request, one made with a message id answers that request) and its id; a plain one
// (fromBytes) is packet type 1.
package com.xiaomi.continuity.channel;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.xiaomi.continuity.channel.NPacket", isInAndroidSdk = false)
public class ShadowNPacket {
    private byte[] bytes;
    private int messageType;
    private int messageId;
    private boolean received;

    @Implementation
    protected static NPacket fromBytes(byte[] data, int offset, int length) {
        return make(1, Arrays.copyOfRange(data, offset, offset + length), ShadowNChannelManager.BYTES, 0, false);
    }

    @Implementation
    protected static NPacket fromMessage(byte[] data, int msgId) {
        return make(4, data.clone(), msgId == 0 ? ShadowNChannelManager.REQUEST : ShadowNChannelManager.RESPONSE, msgId, false);
    }

    /** A message packet that came from the peer. */
    static NPacket received(byte[] data, int messageType, int messageId) {
        return make(4, data, messageType, messageId, true);
    }

    private static NPacket make(int packetType, byte[] data, int messageType, int messageId, boolean received) {
        NPacket packet = ReflectionHelpers.callConstructor(NPacket.class,
                ReflectionHelpers.ClassParameter.from(PacketInfo.class, new PacketInfo(packetType, data.length, null, null, null)),
                ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null));
        ShadowNPacket shadow = Shadow.extract(packet);
        shadow.bytes = data;
        shadow.messageType = messageType;
        shadow.messageId = messageId;
        shadow.received = received;
        return packet;
    }

    byte[] bytes() {
        return bytes;
    }

    int messageType() {
        return messageType;
    }

    int messageId() {
        return messageId;
    }

    @Implementation
    protected byte[] asBytes() {
        return bytes.clone();
    }

    @Implementation
    protected boolean isReceived() {
        return received;
    }

    @Implementation
    protected int getMsgType() {
        return messageType;
    }

    @Implementation
    protected int GetMsgId() {
        return messageId;
    }
}
