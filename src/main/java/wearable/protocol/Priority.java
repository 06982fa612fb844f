/*
 * Two-bit priority levels from 0b00 to 0b11.
 */
package wearable.protocol;

/**
 * 优先级
 */

public enum Priority {
    DEFAULT((byte)0b00),
    LOW((byte)0b01),
    MEDIUM((byte)0b10),
    HIGH((byte)0b11);

    public byte code;

    Priority(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Unlike every other lookup in this package, an unknown code falls back to DEFAULT instead of
     * null, so 0x04 gives DEFAULT.
     */
    public static Priority fromCode(byte code) {
        for (Priority priority : Priority.values()) {
            if (priority.getCode() == code) {
                return priority;
            }
        }
        return DEFAULT;
    }

}
