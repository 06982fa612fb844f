/*
 * Wraps one command response: key type, top-level result code, a nonce timestamp, target component
 * id, command type and a map from Region to ResponseContent payloads. It does not extend
 * ResponseContent, so its result code is separate from the one each payload carries.
 */
package response;

import java.util.Map;

import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

public class ResponseSpecResult {
    public KeyType keyType;
    public ResultCode responseCode;
    public long nonceTs;
    public byte targetComponentId;
    public CommandType commandType;
    /**
     * Values are typed as the base class, so reading subclass fields needs a cast to the type that
     * matches commandType; nothing here ties the two together.
     */
    public Map<Region, ResponseContent> responseMap;

    public CommandType getCommandType() {
        return commandType;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public long getNonceTs() {
        return nonceTs;
    }

    public ResultCode getResponseCode() {
        return responseCode;
    }

    public Map<Region, ResponseContent> getResponseMap() {
        return responseMap;
    }

    public byte getTargetComponentId() {
        return targetComponentId;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    public void setKeyType(KeyType keyType) {
        this.keyType = keyType;
    }

    public void setNonceTs(long nonceTs) {
        this.nonceTs = nonceTs;
    }

    public void setResponseCode(ResultCode responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMap(Map<Region, ResponseContent> responseMap) {
        this.responseMap = responseMap;
    }

    public void setTargetComponentId(byte targetComponentId) {
        this.targetComponentId = targetComponentId;
    }

    @Override
    public String toString() {
        // The map prints through each payload's own toString, so the output nests the per-region
        // contents.
        return "ResponseSpecResult{" +
                "keyType=" + keyType +
                ", responseCode=" + responseCode +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                ", responseMap=" + responseMap +
                '}';
    }
}
