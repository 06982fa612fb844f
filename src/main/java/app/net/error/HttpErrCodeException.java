/*
 * A TransferException for network-level failures that puts the cause's own message in front of the
 * standard message. TransferException.from creates it for connect, socket, timeout, protocol and
 * unknown-host errors, passing the call label as the details.
 */
package app.net.error;

import android.text.TextUtils;

import transfer.TransferStep;

public class HttpErrCodeException extends TransferException {

    private static final long serialVersionUID = 3410936099313815279L;
    
    public final String causeMessage;
    
    public HttpErrCodeException(int errCode, String callLabel, Throwable t, TransferStep newRequest) {
        super(errCode, callLabel, t, newRequest);
        this.causeMessage = t == null ? null : t.getMessage();
    }

    @Override
    public String getMessage() {
        // Example: a cause message "timeout" gives "timeout\nErrCode: 504400…". A null or empty
        // cause message leaves the inherited message unchanged.
        return TextUtils.isEmpty(causeMessage) ? super.getMessage() : causeMessage + "\n" + super.getMessage();
    }

    @Override
    public String describe() {
        String s = getClass().getName() + "(ErrCode: " + getErrCode() + ")";
        Throwable cause = getCause();
        if(cause != null) {
            s += " - [" + cause.getClass().getName();
            if(causeMessage != null)
                s += ": " + causeMessage;
            s += "]";
        }
        if(details != null && details.length() < 100)
            s += ": " + details;
        return s;
    }
    
}
