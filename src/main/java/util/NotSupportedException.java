/*
 * Checked exception carrying only a message, plus a shared message string.
 */
package util;

public class NotSupportedException extends Exception {

    public static String RUNTIME_NOT_SUPPORT_EXCEPTION = "not support";

    public NotSupportedException(String message) {
        super(message);
    }
}
