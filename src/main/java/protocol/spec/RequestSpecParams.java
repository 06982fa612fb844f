/*
 * Base class for request parameters, holding the four fields every request shares: key type, nonce
 * timestamp, target component id and command type. Each subclass adds its own fields and repeats
 * these four at the end of its toString. The class implements Cloneable without overriding clone,
 * so Object.clone gives a field-by-field shallow copy, and array fields in subclasses stay shared
 * between the copies.
 */
package protocol.spec;

import wearable.protocol.CommandType;
import wearable.protocol.KeyType;

public class RequestSpecParams implements Cloneable {
    public KeyType keyType;
    /**
     * A long that defaults to 0 when never set.
     */
    public long nonceTs;
    /**
     * Held as a byte, so ids must fit in -128 to 127.
     */
    public byte targetComponentId;
    public CommandType commandType;

    public CommandType getCommandType() {
        return commandType;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public long getNonceTs() {
        return nonceTs;
    }

    public byte getTargetComponentId() {
        return targetComponentId;
    }

    public void setCommandType(CommandType type) {
        this.commandType = type;
    }

    public void setKeyType(KeyType keyType) {
        this.keyType = keyType;
    }

    public void setNonceTs(long nonceTs) {
        this.nonceTs = nonceTs;
    }

    public void setTargetComponentId(byte targetComponentId) {
        this.targetComponentId = targetComponentId;
    }

    @Override
    public String toString() {
        return "RequestSpecParams{" +
                "keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
