/*
 * Public mutable wrapper around one object, where asText and toString both return the wrapped
 * object's toString.
 */
package app.escape;

public class ValueWrapper {
    public Object value;

    public ValueWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Throws NullPointerException if value is null.
     */
    public String asText() {
        return value.toString();
    }
    
    @Override
    public String toString() {
        return value.toString();
    }
}
