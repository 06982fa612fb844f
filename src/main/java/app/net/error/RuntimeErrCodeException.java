/*
 * An unchecked counterpart of TransferException that carries an error code and optional details.
 * Its message is "ErrCode:<code>", followed by " details:<details>" when details are given. Its
 * cause passes through TransferException.wrapConnectCause, so an HttpHostConnectException is
 * stored as an HttpHostConnectFailure.
 */
package app.net.error;

/**
 * Runtime exception carrying an error code.
 */
public class RuntimeErrCodeException extends RuntimeException implements ErrorInfo {

    private static final long serialVersionUID = 4693852528580738850L;
    public final int errCode;
    public final String details;


    public RuntimeErrCodeException(int errCode) {
        this(errCode, null, null);
    }
    
    public RuntimeErrCodeException(int errCode, String details) {
        this(errCode, details, null);
    }
    
    /**
     * The cause's toString becomes the details, so a null cause gives neither details nor a cause.
     */
    public RuntimeErrCodeException(int errCode, Throwable cause) {
        this(errCode, cause == null ? null : cause.toString(), cause);
    }
    
    public RuntimeErrCodeException(int errCode, String details, Throwable cause) {
        super("ErrCode:" + errCode
                + (details == null ? "" : " details:" + details),
                TransferException.wrapConnectCause(cause));

        this.errCode = errCode;
        this.details = details;
    }


    @Override
    public String describe() {
        String s = getClass().getName() + "(ErrCode:" + errCode + ")";
        // Details of 100 characters or more are left out of this one-line text, though getMessage
        // still holds them in full.
        if(details != null && details.length() < 100)
            s += ": " + details;
        return s;
    }


    @Override
    public int getErrCode() {
        return errCode;
    }
    
}
