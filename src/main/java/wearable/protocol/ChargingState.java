/*
 * Bit 2 (0x04) of the status byte: set means charging and clear means not. fromCode only matches
 * 0x04 or 0x00, so the byte must be masked first, as StatusCodec.parseChargingState does.
 */
package wearable.protocol;

public enum ChargingState {
    CHARGING((byte) 0b0000_0100),
    NOT_CHARGING((byte) 0b0000_0000);

    public byte code;

    ChargingState(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static ChargingState fromCode(byte code) {
        for (ChargingState chargingState : values()) {
            if (chargingState.getCode() == code) {
                return chargingState;
            }
        }
        return null;
    }
}
