/*
 * An HTTP failure exception that can carry a status code; the code stays 0 unless the (statusCode,
 * responseString) constructor is used.
 */
package error;

/**
 * HTTP异常
 */
public class HttpException extends Exception {
	public int statusCode;

	public HttpException() {
        super();
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
    
    public HttpException(int statusCode, String responseString) {
        this(responseString);
        this.statusCode = statusCode;
    }
    
    /**
     * True for 400, 401, 403, 406 and every code from 500 to 599. For example, 503/100 is 5 and
     * gives true, while 404 and 429 give false.
     */
    public static boolean isFatalStatus(int statusCode) {
        // 判断是否是需要终止的HTTP状态
        return statusCode == 400 || statusCode == 401 || statusCode / 100 == 5 || statusCode == 406 || statusCode == 403;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
