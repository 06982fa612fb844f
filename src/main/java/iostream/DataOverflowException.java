/*
 * IOException subclass that IoUtils.copyLimited throws when the input exceeds its byte limit.
 */
package iostream;

import java.io.IOException;

public class DataOverflowException extends IOException {
    public DataOverflowException(String message) {
        super(message);
    }
}
