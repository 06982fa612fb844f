/*
 * Carries a numeric error code across a binder boundary inside a RemoteException message encoded
 * as JSON, and parses it back on the receiving side. A message that is null, or is not JSON with
 * an integer errorCode, yields a null code.
 */
package devicecredential2;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteExceptionInfo
{
	public static final String ERROR_CODE_KEY = "errorCode";
	/**
	 * Null when the exception message held no parsable code.
	 */
	public final Integer errorCode;
	public final RemoteException remoteException;

	public RemoteExceptionInfo(Integer errorCode, RemoteException remoteException)
	{
		this.errorCode = errorCode;
		this.remoteException = remoteException;
	}

	public static RemoteException toRemoteException(int errorCode)
	{
		JSONObject json = new JSONObject();
		try
		{
			// For errorCode 7 the message becomes {"errorCode":7}.
			json.put("errorCode", errorCode);
			return new RemoteException(json.toString());
		}
		catch (JSONException e)
		{
			// put with a constant non-null key and an int value does not fail, so the checked
			// exception is turned into an unchecked one.
			throw new IllegalStateException("should never happen");
		}
	}

	public static RemoteExceptionInfo fromRemoteException(RemoteException remoteException)
	{
		String message = remoteException.getMessage();
		if (message == null)
			return new RemoteExceptionInfo(null, remoteException);
		int errorCode;
		try
		{
			errorCode = new JSONObject(message).getInt("errorCode");
			return new RemoteExceptionInfo(errorCode, remoteException);
		}
		catch (JSONException e)
		{
		}
		// Message carries no error code: keep only the original exception
		return new RemoteExceptionInfo(null, remoteException);
	}
}
