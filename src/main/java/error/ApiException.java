/*
 * An exception that carries its own message, an integer error code and an optional extra string.
 * toString builds a one-line summary from the cause, the code, the message and the extra.
 */
package error;

import android.text.TextUtils;

/**
 * API异常
 */
public class ApiException extends Exception {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from Throwable's message: the message constructors call super() without it, so
	 * getMessage() does not return it.
	 */
	public String message;
	public String extra;
	public int errorCode;
	
	public ApiException(String message) {
		super();
		this.message = message;
	}
	
	public ApiException(String message, int errorCode) {
		super();
		this.message = message;
		this.errorCode = errorCode;
	}

	public ApiException(Throwable e) {
		super(e);
	}
	
	public ApiException(Throwable e, String message) {
		super(e);
		this.message = message;
	}
	
	public ApiException(Throwable e, int errorCode) {
		super(e);
		this.errorCode = errorCode;
	}
	
	/**
	 * Falls back to toString() when message is null or empty.
	 */
	public String getDisplayMessage() {
		if(!TextUtils.isEmpty(message))
			return message;
		else
			return this.toString();
	}
	
	/**
	 * Get more details.
	 * 
	 * @return details, null if not set
	 */
	public String getExtra() {
		return extra;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	@Override
	public String toString() {
		String result = this.getClass().getSimpleName();
		Throwable cause = this.getCause();
		if(cause != null) {
			result += "["+cause.getClass().getSimpleName();
			if (cause.getMessage() != null) {
				result += ":"+cause.getMessage();
            }
			result += "]";
		}
		// Only positive codes are shown. For example, ApiException(cause, 3) with an IOException
		// cause whose message is "timeout" prints ApiException[IOException:timeout][3].
		if (errorCode > 0) {
            result += ("[" + this.errorCode + "]");
        }
		if (message != null) {
            result += (": " + message);
        }
		if (extra != null) {
            result += (", " + extra);
        }
		return result;
	}
}
