/*
 * Device role byte: 0x01 for the controlling side and 0x00 for the controlled side. fromCode
 * returns null for anything else.
 */
package wearable.protocol;

/**
 * 设备的角色
 */
public enum Role {
    CONTROLLER((byte) 0x01), // 控制者
    CONTROLEE((byte) 0x00); // 受控者

    public byte code;

    Role(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static Role fromCode(byte code) {
        for (Role role : Role.values()) {
            if (role.getCode() == code) {
                return role;
            }
        }
        return null;
    }
}
