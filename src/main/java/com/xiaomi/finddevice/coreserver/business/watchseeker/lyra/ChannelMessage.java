/*
 * Carries one message over the channel: LyraMessageFactory fills it from a LyraMessage and
 * SeekerLyraManager serializes it with Gson, so these field names become the JSON keys the peer
 * receives.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import java.nio.charset.StandardCharsets;

public class ChannelMessage {
    /**
     * 消息码
     */
    int msgCode;
    /**
     * [{@link LyraMessage}] 消息内容
     */
    byte[] msgContent;
    /**
     * 缓存的 session key 的版本号 long
     */
    long sessionKeySeq;

    String did;


    @Override
    public String toString() {
        return "ChannelMessage{" +
                ", msgCode=" + msgCode +
                ", msgContent=" + new String(msgContent, StandardCharsets.UTF_8) +
                ", sessionKeySeq=" + sessionKeySeq +
                ", did='" + did + '\'' +
                '}';
    }

}
