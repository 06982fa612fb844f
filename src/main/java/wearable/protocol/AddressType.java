/*
 * Maps each address-kind code to a fixed length value: SHORT_ADDRESS has code 0x00 and length 2,
 * and EXTEND_ADDRESS has code 0x02 and length 8. fromCode turns a received code back into the
 * constant.
 */
package wearable.protocol;

/**
 * 地址类型
 */

public enum AddressType {
    SHORT_ADDRESS((byte)0x00,2), // 短地址类型
    EXTEND_ADDRESS((byte)0x02,8); // 长地址类型

    public int length;
    public byte code;
    
    AddressType(byte code, int length){
        this.code = code;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so this setter (like setCode) changes the value
     * for every user, including later fromCode lookups.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public void setCode(byte code) {
        this.code = code;
    }
    
    /**
     * Scans the constants in order; an unmatched code such as 0x01 returns null, so callers must
     * check.
     */
    public static AddressType fromCode(byte code) {

        for (AddressType addressType : values()) {
            if (addressType.getCode() == code) {
                return addressType;
            }
        }
        return null;
    }
}
