/*
 * Bit 1 (0x02) of the status byte: set means worn and clear means not. fromCode matches only 0x02
 * or 0x00, so StatusCodec masks the byte first.
 */
package wearable.protocol;

public enum WearState {
    WEARING((byte) 0b0000_0010),
    NOT_WEARING((byte) 0b0000_0000);

    public byte code;

    WearState(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }


    public static WearState fromCode(byte code) {
        for (WearState wearState : values()) {
            if (wearState.getCode() == code) {
                return wearState;
            }
        }
        return null;
    }
}
