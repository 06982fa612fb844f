/*
 * Mutable public holder for one object, whose toString defers to that object.
 */
package app.escape;

public class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
    
    @Override
    public String toString() {
        // Throws NullPointerException when value is null.
        return value.toString();
    }
}
