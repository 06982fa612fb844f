/*
 * Status codes 0 to 4: none, connecting, connected, failed and closed, retained only in source.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StatusCode {
    int STATUS_NONE = 0;
    int STATUS_CONNECTING = 1;
    int STATUS_CONNECTED = 2;
    int STATUS_FAILED = 3;
    int STATUS_CLOSED = 4;
}
