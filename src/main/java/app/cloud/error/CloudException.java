/*
 * A checked exception that carries only a message and no error code.
 */
package app.cloud.error;

public class CloudException extends Exception {

    public CloudException(String message) {
        super(message);
    }
}
