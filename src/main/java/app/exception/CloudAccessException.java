package app.exception;

import java.net.HttpURLConnection;

/**
 * A cloud request that the server refused or failed: statusCode (also in code) is the HTTP status
 * or the server's error code; retryTime is the delay in milliseconds that a 503 asks for through
 * its Retry-After header, or 0.
 */
public class CloudAccessException extends Exception {
    public int statusCode;
    public int code;
    public int retryTime;

    public CloudAccessException(int statusCode) {
        super("status code: " + statusCode);
        this.statusCode = statusCode;
        this.code = statusCode;
    }

    public CloudAccessException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.code = statusCode;
    }

    public CloudAccessException(String message) {
        super(message);
    }

    /**
     * Reads the retry delay of a 503 from the connection's Retry-After header (in seconds).
     */
    public CloudAccessException(int statusCode, HttpURLConnection conn) {
        this(statusCode);
        if (statusCode == 503 && conn != null) {
            try {
                String retryAfter = conn.getHeaderField("Retry-After");
                if (retryAfter != null) {
                    retryTime = Integer.parseInt(retryAfter.trim()) * 1000;
                }
            } catch (NumberFormatException e) {
                retryTime = 0;
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return getMessage();
    }

    /**
     * 401 and 403: the account's credentials were refused.
     */
    public static boolean isAuthFailure(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    /**
     * The statuses that callers handle themselves: bad request, auth failures, not acceptable and
     * server errors.
     */
    public static boolean isAccessError(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_BAD_REQUEST || isAuthFailure(statusCode)
                || statusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE || statusCode / 100 == 5;
    }

    public static boolean isErrorCode(int statusCode) {
        return isAccessError(statusCode);
    }
}
