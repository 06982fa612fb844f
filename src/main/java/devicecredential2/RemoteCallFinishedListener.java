/*
 * Declares the callback contract for reporting a finished remote call: a result code with a
 * string, a result code with signed bytes, or an error code. Each callback is a numbered binder
 * transaction under a fixed descriptor.
 */
package devicecredential2;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface RemoteCallFinishedListener extends IInterface
{
	public static final String DESCRIPTOR = "com.xiaomi.security.devicecredential.ionremotecallfinishedlistener.v0";
	public static final int TRANSACTION_ON_ERROR = 3;
	public static final int TRANSACTION_ON_RESULT = 1;
	public static final int TRANSACTION_ON_SIGN_RESULT = 2;

	public abstract void onError(int result)
			throws RemoteException;

	public abstract void onResult(int result, String value)
			throws RemoteException;

	public abstract void onSignResult(int result, byte[] signed)
			throws RemoteException;
}
