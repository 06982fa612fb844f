/*
 * Base for messages sent as readable text; getByteContent turns each subclass's toJson output into
 * bytes.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

public abstract class NoEncryptLyraMessage extends LyraMessage{
    public NoEncryptLyraMessage(int messageCode) {
        super(messageCode);
    }

    public abstract String toJson();
}
