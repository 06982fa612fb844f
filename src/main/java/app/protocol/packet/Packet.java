/*
 * Common base for request and response packets: it holds the key prefix, the opcode and a TAG that
 * subclasses overwrite. Its log calls go through app.proxy.Logger under that TAG, and subclasses
 * supply the opcode, key and tid accessors.
 */
package app.protocol.packet;

import app.proxy.Logger;

public abstract class Packet {
    public String TAG = "Packet";

    public String prefix;
    public int opcode;

    public static final int KIND_REQUEST = 1;
    public static final int KIND_RESPONSE = 2;

    public Packet(String key) {
        this.prefix = key;
    }

    public void logInfo(String msg, Object... params) {
        Logger.info(TAG, msg, params);
    }

    public void logError(String msg, Object... params) {
        Logger.error(TAG, msg, params);
    }

    public String getPrefix() {
        return prefix;
    }

    public abstract int getOpcode();

    public abstract String getKey();

    public abstract int getTid();
}
