package app.bluetooth.command;

import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.OtherChannelCommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;

/**
 * One unit of work for a device's data handler: either raw bytes received from the link (type 1,
 * data set) or an RCSP packet to send (packet set), with the timeout and the callback that waits
 * for its reply.
 */
public class BleDataPacket {
    /** 1 for bytes received from the device; 0 for a packet to send. */
    private int type;
    private byte[] data;
    private int packetType;
    private BasePacket packet;
    private int timeout;
    private CommandCallback callback;
    private OtherChannelCommandCallback callbackV2;
    /** Target byte of the other channel, taken when the packet is queued. */
    private int target;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getPacketType() {
        return packetType;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    public BasePacket getPacket() {
        return packet;
    }

    public void setPacket(BasePacket packet) {
        this.packet = packet;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public CommandCallback getCallback() {
        return callback;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    public OtherChannelCommandCallback getCallbackV2() {
        return callbackV2;
    }

    public void setCallbackV2(OtherChannelCommandCallback callbackV2) {
        this.callbackV2 = callbackV2;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "BleDataPacket{type=" + type + ", packetType=" + packetType
                + ", dataLen=" + (data == null ? 0 : data.length)
                + ", packet=" + packet + ", timeout=" + timeout + ", target=" + target + '}';
    }
}
