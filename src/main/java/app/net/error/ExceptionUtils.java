/*
 * Classifies and reshapes throwables raised by network calls: it turns interrupt-related I/O
 * failures into InterruptedException, tests whether a failure is network-related, strips one
 * WrappedException layer, and converts a CallResult's error into a thrown exception.
 * rethrowIfInterrupted and toInterruptedException apply identical rules, one by throwing and one
 * by returning, so a change to one must be mirrored in the other. The global
 * NetConfig.ignoreInterrupts flag turns off the I/O-to-interrupt conversion in both, but a real
 * InterruptedException still passes through. TransferException.from relies on unwrap and
 * rethrowIfInterrupted before it maps a cause to a code.
 */
package app.net.error;

import java.io.InterruptedIOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ConnectionPendingException;

import javax.net.ssl.SSLException;

import app.net.config.NetConfig;
import app.net.result.CallResult;

import transfer.TransferStep;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ExceptionUtils {
    
    /**
     * Returns normally for null and non-interrupt throwables; the InterruptedException check comes
     * before the flag check so a genuine interrupt is never swallowed even when interrupts are
     * ignored.
     */
    public static void rethrowIfInterrupted(Throwable t) throws InterruptedException {
        if(t == null)
            return; 
        if(t instanceof InterruptedException)
            throw (InterruptedException)t;
        if(NetConfig.ignoreInterrupts)
            return;
        
        if(t instanceof ClosedByInterruptException) {
            throw (InterruptedException)new InterruptedException().initCause(t);
        }
        if(t instanceof InterruptedIOException) {
            // Both timeout types are InterruptedIOException subclasses but report an expired
            // timeout rather than a thread interrupt, so they must return here instead of reaching
            // the throw below.
            if((t instanceof ConnectTimeoutException) || (t instanceof SocketTimeoutException))
                return;
            throw (InterruptedException)new InterruptedException().initCause(t);
        }
    }
    
    /**
     * Returns null for null input, when interrupts are ignored, for timeouts and for every other
     * type.
     */
    public static InterruptedException toInterruptedException(Throwable t) {
        if(t == null)
            return null; 
        if(t instanceof InterruptedException)
            return (InterruptedException)t;
        if(NetConfig.ignoreInterrupts)
            return null;
        
        if(t instanceof ClosedByInterruptException) {
            return (InterruptedException)new InterruptedException().initCause(t);
        }
        if(t instanceof InterruptedIOException) {
            if((t instanceof ConnectTimeoutException) || (t instanceof SocketTimeoutException))
                return null;
            return (InterruptedException)new InterruptedException().initCause(t);
        }
        return null;
    }
    
    
    /**
     * @param t - the exception to check
     * @return whether the given exception is caused by network issues.
     */
    public static boolean isNetworkError(Throwable t) {
        if(t == null)
            return false; 
        // Only one level is unwrapped and only for ErrorInfo types; a TransferException that has a
        // cause is judged by that cause, not by itself.
        if(t instanceof ErrorInfo && t.getCause() != null)
            t = t.getCause();//Get wrapped cause if present
        
        return (t instanceof SocketException)
            || (t instanceof ConnectTimeoutException)
            || (t instanceof ConnectionPendingException)
            || (t instanceof SocketTimeoutException)
            || (t instanceof ConnectionClosedException)
            || (t instanceof HttpRetryException)
            || (t instanceof NoHttpResponseException)
            || (t instanceof ProtocolException)
            || (t instanceof ClientProtocolException)
            || (t instanceof SSLException)
            || (t instanceof UnknownHostException)
            || (t instanceof UnknownServiceException)
            || (t instanceof HttpException)
            || (t instanceof HttpErrCodeException)
            ;
    }
    
    public static boolean isWrapped(Throwable t) {
        return findWrapper(t) != null;
    }
    
    public static WrappedException findWrapper(Throwable t) {
        if(t == null)
            return null; 
        // Only t and its direct cause are checked; a wrapper deeper in the chain is not found, and
        // a null cause simply fails the instanceof test.
        for(Throwable c : new Throwable[] {t, t.getCause()}) {
            if(c instanceof WrappedException) {
                return (WrappedException)c;
            }
        }
        return null;
    }
    
    /**
     * A null result or one with no error returns normally; unchecked errors are rethrown as they
     * are, while checked ones are mapped with the result's label, which may itself throw
     * InterruptedException.
     */
    public static void throwIfError(CallResult result, TransferStep request) throws TransferException, InterruptedException {
        Throwable err = result == null ? null : result.getError();
        if(err != null) {
            if(err instanceof RuntimeException)
                throw (RuntimeException)err;
            throw TransferException.from(err, result.getLabel(), request);
        }
    }
    
    /**
     * For an IOException whose cause is a WrappedException with cause X, this returns X; with no
     * wrapper t comes back unchanged, and a wrapper with no cause yields null.
     */
    public static Throwable unwrap(Throwable t) {
        WrappedException wrapper = findWrapper(t);
        if(wrapper != null) {
            // The wrapper's cause is returned, not the wrapper itself.
            t = wrapper.getCause();
        }
        return t;
    }
}
