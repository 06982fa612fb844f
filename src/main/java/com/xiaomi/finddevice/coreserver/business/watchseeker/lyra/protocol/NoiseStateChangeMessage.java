/*
 * Plain-JSON notice of noise playback state; WatchSeekerBusiness sends it when phone noise starts,
 * finishes or fails.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class NoiseStateChangeMessage extends NoEncryptLyraMessage {
    /**
     * Static, so Gson leaves these out; only state and messageCode are sent, for example state 1
     * while playing and 2 after finish or error.
     */
    public static final int STATE_PLAYING = 1;
    public static final int STATE_END = 2;
    public int state;

    public NoiseStateChangeMessage() {
        super(LyraMessage.MESSAGE_CODE_NOISE_STATE_CHANGE_REQ);
    }

    @Override
    public void initBy(byte[] bytes) {
        String json = new String(bytes, StandardCharsets.UTF_8);
        NoiseStateChangeMessage temp = new Gson().fromJson(json, this.getClass());
        // Only state is copied; a missing field leaves it 0, which matches neither constant.
        this.state = temp.state;
    }

    @Override
    public String toJson() {
       return new Gson().toJson(this);
    }
}
