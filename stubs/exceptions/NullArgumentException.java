// Small replacement for exceptions.NullArgumentException of the renamed statistics library the
// app.stats classes were built on (outside code, no registry serves it under this name): thrown
// when a required argument is null. Unchecked, as copy() calls copyInto without declaring it.
package exceptions;

public class NullArgumentException extends IllegalArgumentException {
    public NullArgumentException() {
        super("null is not allowed");
    }
}
