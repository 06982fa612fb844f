/*
 * An authentication failure exception. Its toString adds a fixed failure phrase after the simple
 * class name, followed by the message when that message is non-empty.
 */
package error;

import android.text.TextUtils;

/**
 * 鉴权异常
 */
public class AuthException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public AuthException() {
		super();
	}
	
	public AuthException(String message) {
		super(message);
	}
	
	@Override
	public String toString() {
		if(!TextUtils.isEmpty(getMessage()))
			return this.getClass().getSimpleName() + ": 鉴权失败, "+getMessage();
		return this.getClass().getSimpleName() + ": 鉴权失败";
	}
	
}
