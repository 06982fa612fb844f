package property;

/**
 * One property of a device: service id, property id, value type and value.
 */
public class Property {
    private final int siid;
    private final int piid;
    private final PropertyType type;
    private final Object value;

    public Property(int siid, int piid, PropertyType type, Object value) {
        this.siid = siid;
        this.piid = piid;
        this.type = type;
        this.value = value;
    }

    public static Property create(int siid, int piid, PropertyType type, Object value) {
        return new Property(siid, piid, type, value);
    }

    public static boolean isNumeric(PropertyType type) {
        return type != null && type.isNumeric();
    }

    public int getSiid() {
        return siid;
    }

    public int getPiid() {
        return piid;
    }

    public PropertyType getType() {
        return type;
    }

    /** The type's code; a property of unknown type has none to send. */
    public int getTypeCode() {
        if (type == null) {
            throw new IllegalStateException("property " + piid + " has no known value type");
        }
        return type.getCode();
    }

    public Object getValue() {
        return value;
    }

    /** The value as a number; null when it is none. */
    public Number getNumericValue() {
        return value instanceof Number ? (Number) value : null;
    }
}
