/*
 * Holds the inputs for playing or stopping a sound on a device: identifiers, the EDR address,
 * session keys, an eid map, flags and the RequestSpecParams to send. Every field is public and
 * final and is set once by the constructor. Subclasses decide the transport by implementing
 * createChannelInfo.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import com.xiaomi.finddevice.protocol.DeviceWithComponent;

import java.util.HashMap;
import java.util.HashSet;

import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;

import protocol.spec.RequestSpecParams;

/**
 * 耳机/手机铃声参数
 */
public abstract class BaseNoiseParam {
    public final String fid;
    public final String edrAddress;
    public final String lyraDid;
    public final KeyInfo keyInfo;
    /**
     * Keyed by channel level parsed as an int. Each value is the set of that level's eids, with
     * online and offline merged, as the param tasks build it.
     */
    public final HashMap<Integer, HashSet<String>> eidMap;
    public final boolean autoDisconnect;
    public final boolean isLite;
    public final boolean isBinaural;
    public final RequestSpecParams requestSpecParams;

    public BaseNoiseParam(String fid, String lyraDid, String address, KeyInfo keyInfo, HashMap<Integer, HashSet<String>> eidMap, boolean autoDisconnect, boolean isLite, boolean isBinaural, RequestSpecParams requestSpecParams) {
        this.fid = fid;
        // The constructor's address parameter is stored under the name edrAddress.
        this.edrAddress = address;
        this.lyraDid = lyraDid;
        this.keyInfo = keyInfo;
        this.eidMap = eidMap;
        this.autoDisconnect = autoDisconnect;
        this.isLite = isLite;
        this.isBinaural = isBinaural;
        this.requestSpecParams = requestSpecParams;
    }

    public abstract ChannelInfo createChannelInfo(DeviceWithComponent deviceWithComponent);
}
