/*
 * A TransferException for an HTTP status, whose error code is CODE_503000 plus the status when the
 * status lies in 100..599.
 */
package app.net.error;

import android.text.TextUtils;

import transfer.TransferStep;

public class StatusCodeException extends TransferException {


    private static final long serialVersionUID = 6373467541984892922L;
    public final int statusCode;

    public StatusCodeException(int statusCode, String details,
            TransferStep request) {
        // Example: 404 gives error code 503404, while 42 or 700 is turned into 0 and gives plain
        // 503000. In every case, statusCode keeps the raw value.
        super(validateStatus(statusCode) + CODE_503000, details, request);
        this.statusCode = statusCode;
    }
    
    public static int validateStatus(int v) {
        return v < 100 || v > 599 ? 0 : v;
    }

    public int getStatusCode() {
        return statusCode;
    }


    @Override
    public String describe() {
        String s = getClass().getName() + "(ErrCode: " + getErrCode() + "): StatusCode: " + statusCode;
        // Details are cut to their first 500 characters here, while TransferException.describe
        // drops them entirely at 100 or more.
        String shortdetails = details != null && details.length() > 500 ? details.substring(0, 500) : details;
        if(!TextUtils.isEmpty(shortdetails)) {
            s += ", " + shortdetails;   
        }
        return s;
    }
    
}
