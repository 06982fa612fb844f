/*
 * Checked exception for sync failures that carries an optional cause and an optional detail
 * string.
 */
package pdc;

/**
 *
 * PDC Client exception.
 *
 */
public class SyncException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/** Context of the exception. */
	public String detail;
	
	/** Constructor. */
	public SyncException() {
		super();
	}
	
	/** Constructor. */
	public SyncException(String detail) {
		super();
		this.detail = detail;
	}
	
	public SyncException(Throwable cause) {
		super(cause);
	}
	
	public String getDetail() {
		return detail;
	}
	
	@Override
	public String toString() {
		
		// Builds text such as SyncException[IOException:timeout],  bad token. The bracket part
		// appears only with a cause, its message only if non-null, and the detail only if set.
		String str = getClass().getSimpleName();
		Throwable cause = this.getCause();
		if (cause != null) {
			str = str + "["+cause.getClass().getSimpleName();
			if (cause.getMessage() != null)
				str = str + ":" + cause.getMessage();
			str = str + "]";
		}
		if (detail != null)
			str = str + ",  " + detail;
		return str;
	}
}
