/*
 * Checked exception that carries only a detail message.
 */
package app.exception;

public class ValidationException extends Exception {

    public ValidationException(String detailMessage)  {
        super(detailMessage);
    }
}
