package property;

import java.util.HashMap;
import java.util.Map;

/**
 * Value type of a device property, by the 4-bit type code the property packets carry. The code
 * table of the protocol is not part of this tree, so no code is known: fromCode answers null (an
 * unknown type, whose value the packets leave out) and decode has nothing to decode.
 */
public final class PropertyType {
    private static final Map<Integer, PropertyType> TYPES = new HashMap<>();

    private final int code;
    private final String name;
    private final boolean numeric;

    private PropertyType(int code, String name, boolean numeric) {
        this.code = code;
        this.name = name;
        this.numeric = numeric;
    }

    /** The type with this code; null when the code is unknown. */
    public static PropertyType fromCode(int code) {
        return TYPES.get(code);
    }

    /** The value raw holds for type; null for an unknown type. */
    public static Object decode(PropertyType type, byte[] raw) {
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isNumeric() {
        return numeric;
    }
}
