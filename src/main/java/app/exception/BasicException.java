/*
 * Plain checked exception with an optional detail message.
 */
package app.exception;

public class BasicException extends Exception {

    public BasicException() {
        super();
    }

    public BasicException(String detailMessage) {
        super(detailMessage);
    }
}
