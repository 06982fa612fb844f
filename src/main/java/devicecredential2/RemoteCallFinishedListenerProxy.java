/*
 * Client-side binder proxy for the finished-call listener. Each callback writes the descriptor
 * token and its arguments into a pooled Parcel and sends it under the matching transaction code,
 * with no reply parcel.
 */
package devicecredential2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteCallFinishedListenerProxy
	implements RemoteCallFinishedListener
{
	public final IBinder remote;

	public RemoteCallFinishedListenerProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return this.remote;
	}

	@Override
	public void onError(int result)
			throws RemoteException
	{
		Parcel data = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.xiaomi.security.devicecredential.ionremotecallfinishedlistener.v0");
			data.writeInt(result);
			// Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the listener and no
			// reply is read.
			this.remote.transact(3, data, null, 1);
			return;
		}
		finally
		{
			// Recycling in finally returns the Parcel to the pool even when writing or transact
			// throws.
			data.recycle();
		}
	}

	@Override
	public void onResult(int result, String value)
			throws RemoteException
	{
		Parcel data = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.xiaomi.security.devicecredential.ionremotecallfinishedlistener.v0");
			data.writeInt(result);
			data.writeString(value);
			this.remote.transact(1, data, null, 1);
			return;
		}
		finally
		{
			data.recycle();
		}
	}

	@Override
	public void onSignResult(int result, byte[] signed)
			throws RemoteException
	{
		Parcel data = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.xiaomi.security.devicecredential.ionremotecallfinishedlistener.v0");
			data.writeInt(result);
			data.writeByteArray(signed);
			this.remote.transact(2, data, null, 1);
			return;
		}
		finally
		{
			data.recycle();
		}
	}
}
