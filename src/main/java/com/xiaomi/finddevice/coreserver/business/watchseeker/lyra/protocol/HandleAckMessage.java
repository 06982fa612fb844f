/*
 * Handshake reply carrying this side's app and ROM versions, model name, protocol version and
 * supported message codes, sent as plain JSON. initBy parses UTF-8 JSON into a temporary instance
 * and copies the five fields onto this one.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class HandleAckMessage  extends NoEncryptLyraMessage {

    public String appVersion;
    public String romVersion;
    public List<Integer> supportMessage;
    public int version;
    public String modeName;


    public HandleAckMessage() {
        super(LyraMessage.MESSAGE_CODE_HAND_SHAKE_ACK);
    }

    @Override
    public void initBy(byte[] bytes) {
        String json = new String(bytes, StandardCharsets.UTF_8);
        // Parsing into this.getClass() keeps subclasses intact; keys missing from the JSON leave
        // strings and the list null and version 0.
        HandleAckMessage temp = new Gson().fromJson(json, this.getClass());
        this.supportMessage = temp.supportMessage;
        this.version = temp.version;
        this.modeName = temp.modeName;
        this.appVersion = temp.appVersion;
        this.romVersion = temp.romVersion;
    }

    @Override
    public String toJson() {
       return new Gson().toJson(this);
    }

}
