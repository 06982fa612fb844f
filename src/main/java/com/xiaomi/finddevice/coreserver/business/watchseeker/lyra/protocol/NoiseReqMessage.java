/*
 * Plain-JSON request to start noise on the phone when doPlay is true, or stop it when false; Gson
 * handles both directions.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class NoiseReqMessage extends NoEncryptLyraMessage {
    public boolean doPlay;

    public NoiseReqMessage() {
        super(LyraMessage.MESSAGE_CODE_NOISE_REQ);
    }

    @Override
    public void initBy(byte[] bytes) {
        String json = new String(bytes, StandardCharsets.UTF_8);
        NoiseReqMessage temp = new Gson().fromJson(json, this.getClass());
        // A payload without doPlay leaves it false, so WatchSeekerBusiness treats it as a stop
        // request.
        this.doPlay = temp.doPlay;
    }

    @Override
    public String toJson() {
       return new Gson().toJson(this);
    }
}
