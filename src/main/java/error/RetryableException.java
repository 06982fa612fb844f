/*
 * An exception telling the caller that a request may be retried after a delay in milliseconds,
 * optionally with a retry count and a detail string. isRetryable picks out the network exception
 * types that fit that case.
 */
package error;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Indicates that a request to the back-end can be retried.
 * 可重试异常
 */
public class RetryableException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * 300000 ms.
	 */
	public static final int NETWORK_DEFAULT_RETRY_TIME = 5 * 60 * 1000; // 5分钟
	/**
	 * Its own message field; no constructor hands it to Exception, so getMessage() does not return
	 * it.
	 */
	public final String message;
	/**
	 * Always -1, because no constructor sets it.
	 */
	public final int code = -1;
	// Retry after
	public final long retryAfter;
	public String detail;
	/**
	 * Stays -1 unless the three-argument constructor supplies a count.
	 */
	public int retryCount = -1;

	public RetryableException(String message, long retryAfterMillis, int retryCount) {
		super();
		this.message = message;
		this.retryAfter = retryAfterMillis;
		this.retryCount = retryCount;
	}

	public RetryableException(String message, long retryAfterMillis) {
		super();
		this.message = message;
		this.retryAfter = retryAfterMillis;
	}

	public RetryableException(Throwable throwable, String message, long retryAfterMillis) {
		super(throwable);
		this.message = message;
		this.retryAfter = retryAfterMillis;
	}

	/**
	 * Checks only the given throwable's own type, not its cause chain, so a SocketTimeoutException
	 * wrapped in another exception yields false.
	 */
	public static boolean isRetryable(Throwable throwable) {
		return (throwable instanceof ConnectException
				|| throwable instanceof ConnectTimeoutException
				|| throwable instanceof SocketException
				|| throwable instanceof SocketTimeoutException
				|| throwable instanceof UnknownHostException || throwable instanceof SSLException);
	}

	/**
	 * Get how long in milliseconds should we wait before retrying the request.
	 * 
	 * @return retry after milliseconds
	 */
	public long getRetryAfter() {
		return retryAfter;
	}

	/**
	 * Get more details.
	 * 
	 * @return details, null if not available
	 */
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public int getRetryCount() {
	    return this.retryCount;
	}

	@Override
	public String toString() {
		String result = getClass().getSimpleName();
		if (detail != null) {
			result += ", " + detail;
		}
		if (message != null) {
			// Integer division drops the remainder, so 1500 ms shows as 1 second. Without a
			// message, the delay is left out entirely.
			result += ": " + message + ", retry after " + (retryAfter / 1000)
					+ " seconds";
		}
		return result;
	}
}
