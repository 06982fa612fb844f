/*
 * Holds primary and secondary key bytes plus a key type, which is chosen once at construction from
 * which keys are present.
 */
package app.device.command;

import androidx.annotation.NonNull;

import wearable.protocol.KeyType;

public class KeyInfo {
    public byte[] primaryKey;
    public byte[] secondaryKey;
    /**
     * Not recomputed if the public key fields are reassigned later.
     */
    public  KeyType keyType = null;


    public KeyInfo(byte[] primaryKey, byte[] secondaryKey) {
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        // The first non-empty key decides the type, so a non-empty primary wins even when
        // secondary is also set. Two null or zero-length arrays give THIRD_KEY.
        if (primaryKey != null && primaryKey.length > 0) {
            keyType = KeyType.PRIMARY_KEY;
        } else if (secondaryKey != null && secondaryKey.length > 0) {
            keyType = KeyType.SECONDARY_KEY;
        } else {
            keyType = KeyType.THIRD_KEY;
        }
    }

    public KeyInfo(){
            keyType = KeyType.THIRD_KEY;
    }



    @NonNull
    @Override
    public String toString() {
        //密钥内容不输出，避免写入日志
        String primaryKeyStr = primaryKey!=null?"***":null;
        String secondKeyStr = secondaryKey!=null?"***":null;
        return "KeyInfo{" +
                "keyType=" + keyType +
                ", primaryKey=" + primaryKeyStr +
                ", secondaryKey=" + secondKeyStr+
                '}';
    }
}
