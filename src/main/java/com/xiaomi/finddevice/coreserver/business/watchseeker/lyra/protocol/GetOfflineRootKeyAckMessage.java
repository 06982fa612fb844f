/*
 * Encrypted reply holding root key entries. initByJson parses the decrypted JSON with Gson into a
 * temporary instance and copies its keyMap.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import com.google.gson.Gson;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.PhoneClient;

import java.util.Map;

public class GetOfflineRootKeyAckMessage extends EncryptLyraMessage {

    /**
     * Keyed by fid; each entry repeats its fid alongside the rootKey and rootKeySeq.
     */
    public Map<String, PhoneClient.RootKeyEntry> keyMap;

    public GetOfflineRootKeyAckMessage() {
        super(LyraMessage.MESSAGE_CODE_GET_DEVICE_ROOT_KEY_ACK);
    }


    @Override
    public void initByJson(String json) {
        GetOfflineRootKeyAckMessage temp = new Gson().fromJson(json, getClass());
        keyMap = temp.keyMap;
    }


}
