/*
 * Bit 0 of the status byte: 1 means in the box and 0 means not. fromCode expects the masked bit,
 * so an unmasked value such as 0x05 yields null.
 */
package wearable.protocol;

public enum BoxState {
    IN_BOX((byte) 0b0000_000_1),
    NOT_IN_BOX((byte) 0b0000_0000);

    public byte code;

    BoxState(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static BoxState fromCode(byte code) {
        for (BoxState boxState : values()) {
            if (boxState.getCode() == code) {
                return boxState;
            }
        }
        return null;
    }
}
