/*
 * Base type for every channel message. It holds the message code, and getByteContent chooses the
 * wire form by subtype: plain JSON text for NoEncryptLyraMessage, or the encrypted bytes from
 * encrypt for EncryptLyraMessage. initBy works the other way, filling a message from received
 * bytes.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

/**
 *     协议
 * */
public abstract class LyraMessage {
    //握手请求
    public final static transient int MESSAGE_CODE_HAND_SHAKE_REQ = 1;
    //握手结果
    public final static transient int MESSAGE_CODE_HAND_SHAKE_ACK = 2;
    //获取离线查找状态请求
    public final static transient int MESSAGE_CODE_GET_OFFLINE_FIND_STATE_REQ = 3;
    //获取离线查找状态应答
    public final static transient int MESSAGE_CODE_GET_OFFLINE_FIND_STATE_ACK = 4;
    //获取关闭离线查找所需的rootKEy，req
    public final static transient int MESSAGE_CODE_GET_DEVICE_ROOT_KEY_REQ = 5;
    //获取关闭离线查找所需的rootKEy，ack
    public final static transient int MESSAGE_CODE_GET_DEVICE_ROOT_KEY_ACK = 6;
    //打开关闭离线查找，req
    public final static transient int MESSAGE_CODE_OPEN_DEVICE_OFFLINE_FIND_REQ = 7;
    //打开关闭离线查找，ack
    public final static transient int MESSAGE_CODE_OPEN_DEVICE_OFFLINE_FIND_ACK = 8;
    //启动停止鸣音，req
    public final static transient int MESSAGE_CODE_NOISE_REQ = 9;
    //通知某个设备鸣音状态
    public final static transient int MESSAGE_CODE_NOISE_STATE_CHANGE_REQ = 10;
    /**
     * Public and not transient, so Gson writes it next to each subclass's fields; the static code
     * constants above are left out.
     */
    public int messageCode;

    public LyraMessage(int messageCode) {
        this.messageCode = messageCode;
    }

    public byte[] getByteContent() {
        if (this instanceof NoEncryptLyraMessage) {
            // getBytes() with no argument encodes using the platform default charset.
            return ((NoEncryptLyraMessage)this).toJson().getBytes();
        } else if (this instanceof EncryptLyraMessage){
           return ((EncryptLyraMessage)this).encrypt();
        }
        // Reached only by a class that extends LyraMessage directly, outside both subtypes.
        return null;
    }

    /**
     * Each subclass decodes its own wire format: plain JSON, or bytes that must first be
     * decrypted.
     */
    public abstract void initBy(byte[] bytes);
}
