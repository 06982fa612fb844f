package devicecredential2;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs a service error code with the RemoteException that carried it. The code travels as JSON in
 * the exception message.
 */
public class RemoteExceptionInfo
{
	public static final String ERROR_CODE_KEY = "errorCode";
	public final Integer errorCode;
	public final RemoteException remoteException;

	public RemoteExceptionInfo(Integer paramInteger, RemoteException paramRemoteException)
	{
		this.errorCode = paramInteger;
		this.remoteException = paramRemoteException;
	}

	/**
	 * Encodes the code as a JSON object under the errorCode key, so fromRemoteException can read
	 * it back.
	 */
	public static RemoteException toRemoteException(int paramInt)
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("errorCode", paramInt);
			return new RemoteException(localJSONObject.toString());
		}
		catch (JSONException localJSONException)
		{
			// put only fails on non-finite doubles, so an int never reaches this branch.
			throw new IllegalStateException("should never happen");
		}
	}

	/**
	 * errorCode is null when the message is not JSON or has no integer errorCode.
	 */
	public static RemoteExceptionInfo fromRemoteException(RemoteException paramRemoteException)
	{
		String str = paramRemoteException.getMessage();
		if (str == null)
			return new RemoteExceptionInfo(null, paramRemoteException);
		int i;
		try
		{
			i = new JSONObject(str).getInt("errorCode");
			return new RemoteExceptionInfo(i, paramRemoteException);
		}
		catch (JSONException localJSONException)
		{
		}
		// Message carries no error code: keep only the original exception
		return new RemoteExceptionInfo(null, paramRemoteException);
	}
}
