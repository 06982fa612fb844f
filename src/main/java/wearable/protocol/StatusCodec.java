/*
 * Packs and unpacks a status byte that holds three flags: bit 0 for box, bit 1 for wearing and bit
 * 2 for charging.
 */
package wearable.protocol;

public class StatusCodec {

    /**
     * ORs the three disjoint bits together. For example, CHARGING, WEARING and NOT_IN_BOX give
     * 0x04|0x02|0x00 = 0x06.
     */
    public static byte packFlags(ChargingState chargingState, WearState wearState, BoxState boxState) {
        return (byte) (chargingState.getCode() | wearState.getCode() | boxState.getCode());
    }

    /**
     * Each parse masks a single bit and both results are defined, so none returns null. For
     * example, 0x06 parses to CHARGING, WEARING and NOT_IN_BOX.
     */
    public static ChargingState parseChargingState(byte status) {
        return ChargingState.fromCode((byte) (status & 0b000_00100));
    }

    public static BoxState parseBoxState(byte status) {
        return BoxState.fromCode((byte) (status & 0b000_0001));
    }

    public static WearState parseWearState(byte status) {
        return WearState.fromCode((byte) (status & 0b000_00010));
    }

}
