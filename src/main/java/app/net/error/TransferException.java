/*
 * Checked exception that carries an integer error code, optional details text and the TransferStep
 * being processed, plus a from factory that maps any throwable onto a code. Every constructor
 * funnels into the four-argument one, which builds the message from code, details and request and
 * passes the cause through wrapConnectCause. from unwraps first, returns an existing
 * TransferException unchanged, dispatches E2eeExceptions as events, lets interrupts escape, then
 * picks the code of the first matching type, using HttpErrCodeException for socket and HTTP client
 * failures.
 */
package app.net.error;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;

import app.e2ee.E2eeException;

import event.EventDispatcher;

import transfer.TransferStep;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class TransferException extends Exception implements ErrorInfo {

    private static final long serialVersionUID = 7461260166746901326L;
    
    public final int errCode;
    public final String details;
    /**
     * May be null; when set, its string form is appended to the message.
     */
    public final TransferStep request;


    public TransferException(int errCode, TransferStep request) {
        this(errCode, null, null, request);
    }
    
    public TransferException(int errCode, String details, TransferStep request) {
        this(errCode, details, null, request);
    }
    
    public TransferException(int errCode, Throwable cause, TransferStep request) {
        // The cause's toString becomes the details text, so it appears in the message and, if
        // short, in describe.
        this(errCode, cause == null ? null : cause.toString(), cause, request);
    }
    
    public TransferException(int errCode, String details, Throwable cause, TransferStep request) {
        // With code 7 and null details and request the message is just "ErrCode: 7"; non-null
        // details and request are each added on their own line.
        super("ErrCode: " + errCode
                + (details == null ? "" : "\n" + details)
                + (request != null ? "\n" + request : ""), wrapConnectCause(cause));
        this.errCode = errCode;
        this.details = details;
        this.request = request;
    }

    /**
     * Only an HttpHostConnectException is replaced by an HttpHostConnectFailure; null and all
     * other causes are returned unchanged.
     */
    public static Throwable wrapConnectCause(Throwable cause) {
        if(cause == null)
            return cause;
        return cause instanceof HttpHostConnectException
                ? new HttpHostConnectFailure((HttpHostConnectException)cause) : cause;
    }
    
    /**
     * Check order matters: ConnectException is a SocketException and FileNotFoundException an
     * IOException, so each is tested before its parent; all the socket, timeout and host failures
     * are IOExceptions and must precede the generic IOException case. callLabel becomes the
     * details text.
     */
    public static TransferException from(Throwable t, String callLabel, TransferStep newRequest) throws InterruptedException {
        // Unwrap first, so the cause of a WrappedException found in t or its cause is the one
        // mapped.
        t = ExceptionUtils.unwrap(t);
        if(t instanceof TransferException)
            return (TransferException)t;
        boolean e2ee = (t instanceof E2eeException);
        // The event is dispatched before any mapping, whatever code the exception finally
        // receives.
        if(e2ee) {
            EventDispatcher e2eeEventDispatcher = EventDispatcher.getInstance();
            e2eeEventDispatcher.dispatch((E2eeException)t);
        }
        // Timeouts pass this check and reach their own codes below; with interrupts ignored, other
        // InterruptedIOExceptions fall through to the IOException code.
        ExceptionUtils.rethrowIfInterrupted(t);
        if(t instanceof ConnectException)
            return new HttpErrCodeException(CODE_504111, callLabel, t, newRequest);
        if(t instanceof SocketException)
            return new HttpErrCodeException(CODE_504000, callLabel, t, newRequest);
        if(t instanceof SocketTimeoutException)
            return new HttpErrCodeException(CODE_504400, callLabel, t, newRequest);
        if(t instanceof ConnectTimeoutException)
            return new HttpErrCodeException(CODE_504110, callLabel, t, newRequest);
        if(t instanceof ClientProtocolException)
            return new HttpErrCodeException(CODE_504500, callLabel, t, newRequest);
        if(t instanceof UnknownHostException)
            return new HttpErrCodeException(CODE_504501, callLabel, t, newRequest);
        if(t instanceof InvalidKeyException)
            return new TransferException(CODE_500009, callLabel, t, newRequest);
        if(t instanceof FileNotFoundException)
            return new TransferException(CODE_403001, callLabel, t, newRequest);
        if(t instanceof IOException)
            return new TransferException(CODE_403000, callLabel, t, newRequest);
        if(e2ee)    //Mark other remaining E2eeExceptions
            return new TransferException(CODE_500010, callLabel, t, newRequest);
        // Unchecked exceptions left unmatched are rethrown rather than wrapped, so only checked
        // throwables reach the catch-all code.
        if(t instanceof RuntimeException) {
            throw (RuntimeException)t;
        }
        return new TransferException(CODE_403999, callLabel, t, newRequest);        
    }

    public TransferStep getRequest() {
        return request;
    }


    @Override
    public String describe() {
        String s = getClass().getName() + "(ErrCode: " + errCode + ")";
        // Details are included only when under 100 characters; 150-character details leave only
        // the class name and code.
        if(details != null && details.length() < 100)
            s += ": " + details;
        return s;
    }


    @Override
    public int getErrCode() {
        return errCode;
    }
}
