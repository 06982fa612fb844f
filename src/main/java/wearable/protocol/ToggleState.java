/*
 * On/off byte where ENABLE is 0x00 and DISABLE is 0x01. fromCode returns null for any other value.
 */
package wearable.protocol;

public enum  ToggleState {
    ENABLE( (byte) 0x00),
    DISABLE( (byte) 0x01);

    public byte code;

    ToggleState(byte code) {
        this.code = code;
    }


    public byte getCode() {
        return code;
    }

    public static ToggleState fromCode(byte code) {
        for (ToggleState toggleState : values()) {
            if (toggleState.getCode() == code) {
                return toggleState;
            }
        }
        return null;
    }
}
