/*
 * Handshake request from the watch, with the same five fields as the ack and likewise unencrypted.
 * WatchSeekerBusiness copies these fields into its bindClient before answering.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class HandleReqMessage extends NoEncryptLyraMessage {

    public String appVersion;
    public String romVersion;
    public List<Integer> supportMessage;
    public int version;
    public String modeName;


    public HandleReqMessage() {
        super(LyraMessage.MESSAGE_CODE_HAND_SHAKE_REQ);
    }

    @Override
    public void initBy(byte[] bytes) {
        String json = new String(bytes, StandardCharsets.UTF_8);
        // A malformed payload makes Gson throw here before any field is copied, so a partial
        // update cannot happen.
        HandleReqMessage temp = new Gson().fromJson(json, this.getClass());
        this.supportMessage = temp.supportMessage;
        this.version = temp.version;
        this.modeName = temp.modeName;
        this.appVersion = temp.appVersion;
        this.romVersion = temp.romVersion;
    }

    @Override
    public String toJson() {
       // Gson writes every public field, so a null field is left out of the output.
       return new Gson().toJson(this);
    }

}
