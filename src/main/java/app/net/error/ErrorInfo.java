/*
 * This is the common contract for the package's coded exceptions: a numeric code plus a one-line
 * describe() text.
 */
package app.net.error;

import java.io.Serializable;

public interface ErrorInfo extends ErrorCodes, Serializable {

    String describe();

    int getErrCode();
}
