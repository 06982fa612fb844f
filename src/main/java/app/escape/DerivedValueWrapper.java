/*
 * Subclass of ValueWrapper that adds nothing beyond passing the value up.
 */
package app.escape;

public class DerivedValueWrapper extends ValueWrapper {

    public DerivedValueWrapper(Object value) {
        super(value);
    }
}
