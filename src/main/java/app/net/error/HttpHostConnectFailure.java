package app.net.error;

import java.net.ConnectException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * A {@link ConnectException} carrying the message and cause of an
 * {@link HttpHostConnectException}.
 */
public class HttpHostConnectFailure extends ConnectException {

    private static final long serialVersionUID = 5881503577351939800L;

    public HttpHostConnectFailure(HttpHostConnectException cause) {
        // Takes the message, then adopts the cause's own cause, so no HttpHostConnectException
        // stays in the chain. initCause runs only for a non-null cause.
        super(cause.getMessage());
        
        Throwable causeCause = cause.getCause();
        if (causeCause != null) {
            this.initCause(causeCause);
        }
    }

}
