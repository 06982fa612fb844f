/*
 * Outcome codes 0x01 to 0x07 for a command. Through fromCode, 0x00 and any other value map to
 * null, so callers must handle a missing result.
 */
package wearable.protocol;

public enum ResultCode {
    SUCCESS((byte) 0x01),
    FAILURE((byte) 0x02),
    NO_EXEC((byte) 0x03),
    SESSION_KEY_ERROR((byte) 0x04),
    CMD_ERROR((byte) 0x05),
    FORWARD_ERROR((byte) 0x06),
    NEGOTIATION_FAIL((byte) 0x07);

    public byte code;

    ResultCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static ResultCode fromCode(byte code) {
        for (ResultCode resultCode : values()) {
            if (resultCode.getCode() == code) {
                return resultCode;
            }
        }
        return null;
    }

}
