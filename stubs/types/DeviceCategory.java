// Stand-in for types.DeviceCategory of a connectivity library the tree lacks (outside code): the
// kind of device behind a type code (1 phone, 2 tablet, 3 TV, 5 sound, 8 car; anything else is
// unknown).
package types;

public enum DeviceCategory {
    UNKNOWN(0),
    PHONE(1),
    PAD(2),
    TV(3),
    SOUND(5),
    CAR(8);

    private final int type;

    DeviceCategory(int type) {
        this.type = type;
    }

    public static DeviceCategory fromType(int type) {
        for (DeviceCategory category : values()) {
            if (category.type == type) {
                return category;
            }
        }
        return UNKNOWN;
    }
}
