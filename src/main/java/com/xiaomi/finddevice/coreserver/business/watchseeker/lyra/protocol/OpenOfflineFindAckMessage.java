/*
 * Message type tagged with MESSAGE_CODE_OPEN_DEVICE_OFFLINE_FIND_ACK (8), holding a
 * package-private fidList that initBy and toJson do not read or write.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import java.util.List;

public class OpenOfflineFindAckMessage extends NoEncryptLyraMessage {
    List<String> fidList;

    public OpenOfflineFindAckMessage() {
        super(LyraMessage.MESSAGE_CODE_OPEN_DEVICE_OFFLINE_FIND_ACK);
    }

    @Override
    public void initBy(byte[] bytes) {

    }

    @Override
    public String toJson() {
        return "";
    }
}
