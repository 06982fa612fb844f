/*
 * Encrypted request naming the devices whose root keys are wanted. The decrypted JSON is parsed by
 * Gson, and only fidList is copied.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GetOfflineRootKeyReqMessage extends EncryptLyraMessage {

    /**
     * Starts as an empty list, so a newly built request has no fids rather than a null list.
     */
    public List<String> fidList = new ArrayList<String>();

    public GetOfflineRootKeyReqMessage() {
        super(LyraMessage.MESSAGE_CODE_GET_DEVICE_ROOT_KEY_REQ);
    }

    @Override
    public void initByJson(String json) {
        GetOfflineRootKeyReqMessage reqMessage =
                new Gson().fromJson(json, this.getClass());
        fidList = reqMessage.fidList;
    }
}
