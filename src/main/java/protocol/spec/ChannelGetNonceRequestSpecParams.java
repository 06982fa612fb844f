/*
 * Request parameters for fetching a channel nonce; they add a role key type to the common request
 * fields.
 */
package protocol.spec;

import wearable.protocol.KeyType;

public class ChannelGetNonceRequestSpecParams extends RequestSpecParams {

    /**
     * A separate field from the inherited keyType; toString prints both.
     */
    public KeyType roleKeyType;

    public KeyType getRoleKeyType() {
        return roleKeyType;
    }

    public void setRoleKeyType(KeyType roleKeyType) {
        this.roleKeyType = roleKeyType;
    }

    @Override
    public String toString() {
        return "ChannelGetNonceRequestSpecParams{" +
                "roleKeyType=" + roleKeyType +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
