/*
 * Key identifiers with codes 0x00 to 0x06, where NONE means no encryption; LocalData keeps one of
 * them as roleKeyType. fromCode returns null for any other code, such as 0x07.
 */
package wearable.protocol;

/**
 * 密钥类型
 */

public enum KeyType {
    /** 不需要加密 */
    NONE((byte)0x00), 
    /** 设备密钥 */
    DEVICE_KEY((byte)0x01), 
    /** 主密钥 */
    PRIMARY_KEY((byte)0x02),           
    /** 次密钥 */
    SECONDARY_KEY((byte)0x03),
    /** 第三密钥 */
    THIRD_KEY((byte)0x04),
    /** 配件公钥 */
    ACCESSORY_PUBLIC_KEY((byte)0x05),
    /** 会话密钥 */
    SESSION_KEY((byte)0x06);
    
    public byte code;

    KeyType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static KeyType fromCode(byte code) {

        for (KeyType keyType : KeyType.values()) {
            if (keyType.getCode() == code) {
                return keyType;
            }
        }
        return null;
    }
}
